package Z;

/** An extern sheet (XTI): sheets Z to C of the supporting book I (-2 for no sheet). */
class ExternSheet extends IndexedObject {
    final SupBook I;
    final int Z;
    final int C;

    ExternSheet(SupBook supBook, int first, int last) {
        I = supBook;
        Z = first;
        C = last;
    }

    /**
     * marks its sheets, or its book when it names none; references to an open book (in practice the book
     * written) need BIFF5's self entry (FormulaBuilder.F)
     */
    public void setUsedIndexFlag() {
        super.setUsedIndexFlag();
        if (Z < 0)
            I.setUsedIndexFlag();
        for (int i = Z; i >= 0 && i <= C; i++)
            I.getSupSheet(i).setUsedIndexFlag();
        I.m_builder.F |= I.C != null;
    }

    public boolean equals(Object o) {
        return o instanceof ExternSheet && ((ExternSheet) o).I == I && ((ExternSheet) o).Z == Z && ((ExternSheet) o).C == C;
    }
}
