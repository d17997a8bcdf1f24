package R;

/** The consolidation ranges of a book's file: read, resolved against the book, written. */
public interface ConsolidationRanges {
    /** the range of a DCONREF (81), DCONNAME (82) or DCONBIN (437) record, null for another record */
    ConsolidationRange readConsolidationRange(RecordReader in, boolean option) throws ZI.RecordException, java.io.IOException;

    void writeConsolidationRange(RecordWriter out, ConsolidationRange range) throws Exception;

    void finishGlobals() throws ZI.RecordException;

    void finishSheet(Sheet sheet) throws ZI.RecordException;
}
