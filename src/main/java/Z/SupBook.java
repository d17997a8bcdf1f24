package Z;

/**
 * A supporting book: this book or another book (C, or only its name when it is not open), or the add-ins (I);
 * its sheets (B) and extern names (D).
 */
class SupBook extends IndexedObject {
    final FormulaBuilder m_builder;
    boolean I;
    R.Workbook C;
    final IndexTable B = new IndexTable(SupSheet.class);
    final IndexTable D = new IndexTable(ExternName.class);
    private String m_name;

    SupBook(FormulaBuilder builder) {
        m_builder = builder;
    }

    void setName(String name) {
        m_name = name;
    }

    /** the name of the open book, else the name the links gave */
    String getName() {
        return C != null ? C.m_name : m_name;
    }

    boolean isURL() {
        return getName().indexOf("://") > 0;
    }

    SupSheet getSupSheet(int index) {
        return (SupSheet) B.getObject(index);
    }

    int getSupSheetCount() {
        return B.getSize();
    }

    ExternName C(int index) {
        return (ExternName) D.getObject(index);
    }

    /** the number of extern names */
    int I() {
        return D.getSize();
    }

    /** the number of the sheet of that name, added when the book has none */
    int I(String sheetName) {
        return B.makeNewIndex(new SupSheet(m_builder, sheetName));
    }

    /** when this is the book's own supporting book, adds the book's sheets that it lacks */
    void I(R.Workbook book) {
        for (int i = 0; C == book && i < book.getSheetCount(); i++)
            I(book.getSheet(i).getName());
    }

    /** its place as its index, and theirs for its sheets and extern names */
    void place(int index) {
        super.place(index);
        B.setNewIndexToPlace();
        D.setNewIndexToPlace();
    }

    /** no index and no mark, for its sheets and extern names too */
    void unuse() {
        super.unuse();
        B.setNewIndexToUnused();
        D.setNewIndexToUnused();
    }

    /** the add-ins, the same open book, or the same name */
    public boolean equals(Object o) {
        SupBook rc = (SupBook) o;
        return rc.I == I && (I || (C != null || rc.C != null ? C == rc.C : m_name.equalsIgnoreCase(rc.m_name)));
    }
}
