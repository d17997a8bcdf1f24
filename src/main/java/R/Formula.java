package R;

/** A formula of a book. */
public interface Formula {
    /** marks the formula, and what its tokens refer to, as used by the file being written */
    void setUsedIndexFlag();
}
