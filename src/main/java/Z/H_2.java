package Z;

/**
 * The formula builder of a client's books and its tables: supporting books (J), extern sheets (A), shared
 * fields (E), groupings (G), virtual names (H) and references (K), consolidation ranges (L), shared formulas
 * (M), and the books it knows (C). newFormulaRecords makes the formula records of a book's file.
 */
public class H_2 {
    final ZI.IC m_group;
    /** a BIFF5 EXTERNSHEET entry for the book itself is needed */
    boolean F;
    final IndexTable J = new IndexTable(RC.class);
    final IndexTable A = new IndexTable(FI.class);
    final IndexTable E = new IndexTable(ZC.class);
    final IndexTable G = new IndexTable(ZC.class);
    final IndexTable H = new IndexTable(ZC.class);
    final IndexTable K = new IndexTable(CC.class);
    final IndexTable L = new IndexTable(M_2.class);
    final FormulaTable M = new FormulaTable(this);
    public final BookList C = new BookList();
    private final GI m_tokens = new GI(this);

    public H_2(ZI.IC group) {
        m_group = group;
    }

    /**
     * The formula records of a book's file of that type (1 and 4 BIFF5, 2 and 5 BIFF8, 3 the product's own), for
     * reading and writing; they are its consolidation ranges (R.BC) too.
     */
    public R.XZ newFormulaRecords(R.VI book, short fileType, boolean option) {
        for (IndexTable table : new IndexTable[] { J, A, E, G, H, K })
            table.setNewIndexToPlace();
        return new FormulaRecords(this, book, fileType, option);
    }

    GI _getFormulaBuilder() {
        return m_tokens;
    }

    /** the supporting book of a book (of the add-ins, of a book known by name only), made when there is none */
    RC I(R.VI book, boolean addin, String name, R.VI current) {
        RC rc = new RC(this);
        rc.I = addin;
        rc.C = book;
        rc.setName(name);
        rc = (RC) J.makeNew(rc);
        rc.I(current);
        return rc;
    }

    RC I(R.VI book) {
        return I(book, false, null, book);
    }

    /** the extern sheet of those sheets of a supporting book, made when there is none */
    FI I(RC supBook, int first, int last) {
        return (FI) A.makeNew(new FI(supBook, first, last));
    }

    FI Z(RC supBook, int first, int last) {
        return I(supBook, first, last);
    }

    FI I(R.VI book, int first, int last, R.VI current) {
        return I(I(book, false, null, current), first, last);
    }

    FI I(int index) {
        return (FI) A.getObject(index);
    }

    int C() {
        return A.getSize();
    }

    RC getSupBook(int index) {
        return (RC) J.getObject(index);
    }

    int getSupBookCount() {
        return J.getSize();
    }

    int B() {
        return E.getSize();
    }

    ZC Z(int index) {
        return (ZC) E.getObject(index);
    }

    int getSharedGroupingCount() {
        return G.getSize();
    }

    ZC getSharedGrouping(int index) {
        return (ZC) G.getObject(index);
    }

    int D() {
        return H.getSize();
    }

    ZC C(int index) {
        return (ZC) H.getObject(index);
    }

    int F() {
        return K.getSize();
    }

    CC B(int index) {
        return (CC) K.getObject(index);
    }

    /** brings the sheets of the open books' supporting books up to date */
    void checkEverything() {
        for (int i = 0; i < J.getSize(); i++) {
            RC rc = getSupBook(i);
            if (rc.C != null)
                rc.I(rc.C);
        }
    }

    void invalidateRecalc(R.VI book) {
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
