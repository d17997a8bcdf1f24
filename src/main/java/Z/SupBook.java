package Z;

/**
 * A supporting book: this book or another book (or only its name when it is not open), or the add-ins;
 * its sheets and extern names.
 */
class SupBook extends IndexedObject {
    final FormulaBuilder m_builder;
    boolean addin;
    R.Workbook book;
    final IndexTable sheets = new IndexTable(SupSheet.class);
    final IndexTable externNames = new IndexTable(ExternName.class);
    private String m_name;

    SupBook(FormulaBuilder builder) {
        m_builder = builder;
    }

    void setName(String name) {
        m_name = name;
    }

    /** the name of the open book, else the name the links gave */
    String getName() {
        return book != null ? book.m_name : m_name;
    }

    boolean isURL() {
        return getName().indexOf("://") > 0;
    }

    SupSheet getSupSheet(int index) {
        return (SupSheet) sheets.getObject(index);
    }

    int getSupSheetCount() {
        return sheets.getSize();
    }

    ExternName getExternName(int index) {
        return (ExternName) externNames.getObject(index);
    }

    /** the number of extern names */
    int getExternNameCount() {
        return externNames.getSize();
    }

    /** the number of the sheet of that name, added when the book has none */
    int makeSheetIndex(String sheetName) {
        return sheets.makeNewIndex(new SupSheet(m_builder, sheetName));
    }

    /** when this is the book's own supporting book, adds the book's sheets that it lacks */
    void addBookSheets(R.Workbook book) {
        for (int i = 0; this.book == book && i < book.getSheetCount(); i++)
            makeSheetIndex(book.getSheet(i).getName());
    }

    /** its place as its index, and theirs for its sheets and extern names */
    void place(int index) {
        super.place(index);
        sheets.setNewIndexToPlace();
        externNames.setNewIndexToPlace();
    }

    /** no index and no mark, for its sheets and extern names too */
    void unuse() {
        super.unuse();
        sheets.setNewIndexToUnused();
        externNames.setNewIndexToUnused();
    }

    /** the add-ins, the same open book, or the same name */
    public boolean equals(Object o) {
        SupBook other = (SupBook) o;
        return other.addin == addin && (addin || (book != null || other.book != null ? book == other.book : m_name.equalsIgnoreCase(other.m_name)));
    }
}
