package Z;

/**
 * The formula builder of a client's books and its tables: supporting books (J), extern sheets (A), shared
 * fields (E), groupings (G), virtual names (H) and references (K), consolidation ranges (L), shared formulas
 * (M), and the books it knows (C). newFormulaRecords makes the formula records of a book's file.
 */
public class FormulaBuilder {
    final ZI.UIClient m_group;
    /** a BIFF5 EXTERNSHEET entry for the book itself is needed */
    boolean F;
    final IndexTable J = new IndexTable(SupBook.class);
    final IndexTable A = new IndexTable(ExternSheet.class);
    final IndexTable E = new IndexTable(SharedIdentifier.class);
    final IndexTable G = new IndexTable(SharedIdentifier.class);
    final IndexTable H = new IndexTable(SharedIdentifier.class);
    final IndexTable K = new IndexTable(VirtualRef.class);
    final IndexTable L = new IndexTable(ConsolidationRangeImpl.class);
    final FormulaTable M = new FormulaTable(this);
    public final BookList C = new BookList();
    private final TokenBuilder m_tokens = new TokenBuilder(this);

    public FormulaBuilder(ZI.UIClient group) {
        m_group = group;
    }

    /**
     * The formula records of a book's file of that type (1 and 4 BIFF5, 2 and 5 BIFF8, 3 the product's own), for
     * reading and writing; they are its consolidation ranges (R.ConsolidationRanges) too.
     */
    public R.FileFormulas newFormulaRecords(R.Workbook book, short fileType, boolean option) {
        for (IndexTable table : new IndexTable[] { J, A, E, G, H, K })
            table.setNewIndexToPlace();
        return new FormulaRecords(this, book, fileType, option);
    }

    TokenBuilder _getFormulaBuilder() {
        return m_tokens;
    }

    /** the supporting book of a book (of the add-ins, of a book known by name only), made when there is none */
    SupBook I(R.Workbook book, boolean addin, String name, R.Workbook current) {
        SupBook rc = new SupBook(this);
        rc.I = addin;
        rc.C = book;
        rc.setName(name);
        rc = (SupBook) J.makeNew(rc);
        rc.I(current);
        return rc;
    }

    SupBook I(R.Workbook book) {
        return I(book, false, null, book);
    }

    /** the extern sheet of those sheets of a supporting book, made when there is none */
    ExternSheet I(SupBook supBook, int first, int last) {
        return (ExternSheet) A.makeNew(new ExternSheet(supBook, first, last));
    }

    ExternSheet I(R.Workbook book, int first, int last, R.Workbook current) {
        return I(I(book, false, null, current), first, last);
    }

    ExternSheet I(int index) {
        return (ExternSheet) A.getObject(index);
    }

    int C() {
        return A.getSize();
    }

    SupBook getSupBook(int index) {
        return (SupBook) J.getObject(index);
    }

    int getSupBookCount() {
        return J.getSize();
    }

    int B() {
        return E.getSize();
    }

    SharedIdentifier Z(int index) {
        return (SharedIdentifier) E.getObject(index);
    }

    int getSharedGroupingCount() {
        return G.getSize();
    }

    SharedIdentifier getSharedGrouping(int index) {
        return (SharedIdentifier) G.getObject(index);
    }

    int D() {
        return H.getSize();
    }

    SharedIdentifier C(int index) {
        return (SharedIdentifier) H.getObject(index);
    }

    int F() {
        return K.getSize();
    }

    VirtualRef B(int index) {
        return (VirtualRef) K.getObject(index);
    }

    /** brings the sheets of the open books' supporting books up to date */
    void checkEverything() {
        for (int i = 0; i < J.getSize(); i++) {
            SupBook rc = getSupBook(i);
            if (rc.C != null)
                rc.I(rc.C);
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
