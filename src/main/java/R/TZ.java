package R;

/** A formula of a book. */
public interface TZ {
    /** marks the formula, and what its tokens refer to, as used by the file being written */
    void setUsedIndexFlag();
}
