package Z;

/** An extern sheet (XTI): sheets firstSheet to lastSheet of the supporting book (-2 for no sheet). */
class ExternSheet extends IndexedObject {
    final SupBook supBook;
    final int firstSheet;
    final int lastSheet;

    ExternSheet(SupBook supBook, int first, int last) {
        this.supBook = supBook;
        firstSheet = first;
        lastSheet = last;
    }

    /**
     * marks its sheets, or its book when it names none; references to an open book (in practice the book
     * written) need BIFF5's self entry (FormulaBuilder.selfEntryNeeded)
     */
    public void setUsedIndexFlag() {
        super.setUsedIndexFlag();
        if (firstSheet < 0)
            supBook.setUsedIndexFlag();
        for (int i = firstSheet; i >= 0 && i <= lastSheet; i++)
            supBook.getSupSheet(i).setUsedIndexFlag();
        supBook.m_builder.selfEntryNeeded |= supBook.book != null;
    }

    public boolean equals(Object o) {
        return o instanceof ExternSheet && ((ExternSheet) o).supBook == supBook && ((ExternSheet) o).firstSheet == firstSheet && ((ExternSheet) o).lastSheet == lastSheet;
    }
}
