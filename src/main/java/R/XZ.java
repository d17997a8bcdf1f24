package R;

/**
 * The formula records of a book's file of one type: formula token streams, the formula table, and the link
 * tables and shared identifiers their tokens refer to.
 */
public interface XZ extends ZI.NB {
    /** reads a token stream: postfixLength bytes of tokens at offset, then the extra data up to totalLength */
    TZ readFormula(byte[] data, int offset, int postfixLength, int totalLength, XH sheet, int row, int col, int flags);

    /** writes a formula into getPostfix(); returns 0, or 1 (2) where tokens were unsupported (dropped) */
    int prepareFormula(TZ formula, int row, int col, int flags, int writeFlags);

    byte[] getPostfix();

    int getPostfixSize();

    int getTotalSize();

    int getEndPos();

    boolean hadUnsupportedFeature();

    int getAttributes();

    /** reads the formula table record (63475) */
    void readFormulas(II_2 in) throws Exception;

    TZ getFormulaFromIndex(int index, int flags);

    void writeFormulas(CI_2 out) throws Exception;

    void readSupBook(boolean isLocal, boolean isAddin, String name, String[] sheetNames);

    void readExternSheet(int size, int index, int supBookIndex, int firstSheet, int lastSheet);

    void readExternSheet(XH sheet, int supSheet, NA entry);

    void readExternName(String name, boolean flag, int index);

    XH getSheetFromOldIndex(int index);

    int getExternSheetIndex(XH sheet);

    void readSharedField(String s);

    void readSharedGrouping(String s);

    void readSharedVName(String s);

    void readSharedVRef(int grouping, int name);

    void setIndexesForWriting(XH sheet, boolean all);

    void prepareAllTablesForWrite();

    void startSheet(XH sheet);

    void writeSupBooks(CI_2 out) throws Exception;

    void writeExternSheets(XH sheet, CI_2 out) throws Exception;

    void writeSharedFields(CI_2 out) throws Exception;

    void writeSharedGroupings(CI_2 out) throws Exception;

    void writeSharedVNames(CI_2 out) throws Exception;

    void writeSharedVRefs(CI_2 out) throws Exception;
}
