package O;

/** A character buffer that a record writer fills and writes as one string. */
public class RecordText extends ZI.TextBuffer {
    /** empties the buffer and starts it with c */
    public void init(char c) {
        clear();
        append(c);
    }
}
