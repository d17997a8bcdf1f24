package R;

/** The consolidation ranges of a book's file: read, resolved against the book, written. */
public interface BC {
    /** the range of a DCONREF (81), DCONNAME (82) or DCONBIN (437) record, null for another record */
    QZ readConsolidationRange(II_2 in, boolean option) throws ZI.RC, java.io.IOException;

    void writeConsolidationRange(CI_2 out, QZ range) throws Exception;

    void finishGlobals() throws ZI.RC;

    void finishSheet(XH sheet) throws ZI.RC;
}
