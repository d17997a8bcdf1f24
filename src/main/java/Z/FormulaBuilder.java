package Z;

/**
 * The formula builder of a client's books and its tables: supporting books, extern sheets, shared fields,
 * groupings, virtual names and references, consolidation ranges, shared formulas, and the books it knows.
 * newFormulaRecords makes the formula records of a book's file.
 */
public class FormulaBuilder {
    final ZI.UIClient m_group;
    /** a BIFF5 EXTERNSHEET entry for the book itself is needed */
    boolean selfEntryNeeded;
    final IndexTable supBooks = new IndexTable(SupBook.class);
    final IndexTable externSheets = new IndexTable(ExternSheet.class);
    final IndexTable sharedFields = new IndexTable(SharedIdentifier.class);
    final IndexTable sharedGroupings = new IndexTable(SharedIdentifier.class);
    final IndexTable sharedVNames = new IndexTable(SharedIdentifier.class);
    final IndexTable sharedVRefs = new IndexTable(VirtualRef.class);
    final IndexTable consolidationRanges = new IndexTable(ConsolidationRangeImpl.class);
    final FormulaTable sharedFormulas = new FormulaTable(this);
    public final BookList books = new BookList();
    private final TokenBuilder m_tokens = new TokenBuilder(this);

    public FormulaBuilder(ZI.UIClient group) {
        m_group = group;
    }

    /**
     * The formula records of a book's file of that type (1 and 4 BIFF5, 2 and 5 BIFF8, 3 the product's own), for
     * reading and writing; they are its consolidation ranges (R.ConsolidationRanges) too.
     */
    public R.FileFormulas newFormulaRecords(R.Workbook book, short fileType, boolean option) {
        for (IndexTable table : new IndexTable[] { supBooks, externSheets, sharedFields, sharedGroupings, sharedVNames, sharedVRefs })
            table.setNewIndexToPlace();
        return new FormulaRecords(this, book, fileType, option);
    }

    TokenBuilder getTokenBuilder() {
        return m_tokens;
    }

    /** the supporting book of a book (of the add-ins, of a book known by name only), made when there is none */
    SupBook makeSupBook(R.Workbook book, boolean addin, String name, R.Workbook current) {
        SupBook supBook = new SupBook(this);
        supBook.addin = addin;
        supBook.book = book;
        supBook.setName(name);
        supBook = (SupBook) supBooks.makeNew(supBook);
        supBook.addBookSheets(current);
        return supBook;
    }

    SupBook makeSupBook(R.Workbook book) {
        return makeSupBook(book, false, null, book);
    }

    /** the extern sheet of those sheets of a supporting book, made when there is none */
    ExternSheet makeExternSheet(SupBook supBook, int first, int last) {
        return (ExternSheet) externSheets.makeNew(new ExternSheet(supBook, first, last));
    }

    ExternSheet makeExternSheet(R.Workbook book, int first, int last, R.Workbook current) {
        return makeExternSheet(makeSupBook(book, false, null, current), first, last);
    }

    ExternSheet getExternSheet(int index) {
        return (ExternSheet) externSheets.getObject(index);
    }

    int getExternSheetCount() {
        return externSheets.getSize();
    }

    SupBook getSupBook(int index) {
        return (SupBook) supBooks.getObject(index);
    }

    int getSupBookCount() {
        return supBooks.getSize();
    }

    int getSharedFieldCount() {
        return sharedFields.getSize();
    }

    SharedIdentifier getSharedField(int index) {
        return (SharedIdentifier) sharedFields.getObject(index);
    }

    int getSharedGroupingCount() {
        return sharedGroupings.getSize();
    }

    SharedIdentifier getSharedGrouping(int index) {
        return (SharedIdentifier) sharedGroupings.getObject(index);
    }

    int getSharedVNameCount() {
        return sharedVNames.getSize();
    }

    SharedIdentifier getSharedVName(int index) {
        return (SharedIdentifier) sharedVNames.getObject(index);
    }

    int getSharedVRefCount() {
        return sharedVRefs.getSize();
    }

    VirtualRef getSharedVRef(int index) {
        return (VirtualRef) sharedVRefs.getObject(index);
    }

    /** brings the sheets of the open books' supporting books up to date */
    void checkEverything() {
        for (int i = 0; i < supBooks.getSize(); i++) {
            SupBook supBook = getSupBook(i);
            if (supBook.book != null)
                supBook.addBookSheets(supBook.book);
        }
    }

    void invalidateRecalc(R.Workbook book) {
        book.m_bNeedsRecalc = true;
    }

    // the builder keeps nothing made from its tables, so a change to them invalidates nothing

    void invalidateSharedFields() {
    }

    void invalidateSharedGroupings() {
    }

    void invalidateSharedVirtualNames() {
    }

    void invalidateSupBooks() {
    }
}
