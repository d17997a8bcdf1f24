package R;

/**
 * The formula records of a book's file of one type: formula token streams, the formula table, and the link
 * tables and shared identifiers their tokens refer to.
 */
public interface FileFormulas extends ZI.Copyable {
    /** reads a token stream: postfixLength bytes of tokens at offset, then the extra data up to totalLength */
    Formula readFormula(byte[] data, int offset, int postfixLength, int totalLength, Sheet sheet, int row, int col, int flags);

    /** writes a formula into getPostfix(); returns 0, or 1 (2) where tokens were unsupported (dropped) */
    int prepareFormula(Formula formula, int row, int col, int flags, int writeFlags);

    byte[] getPostfix();

    int getPostfixSize();

    int getTotalSize();

    int getEndPos();

    boolean hadUnsupportedFeature();

    int getAttributes();

    /** reads the formula table record (63475) */
    void readFormulas(RecordReader in) throws Exception;

    Formula getFormulaFromIndex(int index, int flags);

    void writeFormulas(RecordWriter out) throws Exception;

    void readSupBook(boolean isLocal, boolean isAddin, String name, String[] sheetNames);

    void readExternSheet(int size, int index, int supBookIndex, int firstSheet, int lastSheet);

    void readExternSheet(Sheet sheet, int supSheet, ExternSheetEntry entry);

    void readExternName(String name, boolean flag, int index);

    Sheet getSheetFromOldIndex(int index);

    int getExternSheetIndex(Sheet sheet);

    void readSharedField(String s);

    void readSharedGrouping(String s);

    void readSharedVName(String s);

    void readSharedVRef(int grouping, int name);

    void setIndexesForWriting(Sheet sheet, boolean all);

    void prepareAllTablesForWrite();

    void startSheet(Sheet sheet);

    void writeSupBooks(RecordWriter out) throws Exception;

    void writeExternSheets(Sheet sheet, RecordWriter out) throws Exception;

    void writeSharedFields(RecordWriter out) throws Exception;

    void writeSharedGroupings(RecordWriter out) throws Exception;

    void writeSharedVNames(RecordWriter out) throws Exception;

    void writeSharedVRefs(RecordWriter out) throws Exception;
}
