package Z;

/**
 * An object that a table of the builder numbers: its index (in the file read, then in the builder's table, then
 * in the file written; -1 for none) and the mark that the file being written uses it.
 */
class IndexedObject {
    private int m_index = -1;
    private boolean m_used;

    public void setLegacyNewIndex(int index) {
        m_index = index;
    }

    public int getLegacyNewIndex() {
        return m_index;
    }

    public boolean isLegacyNewIndexDefined() {
        return m_index >= 0;
    }

    public boolean isUsedIndexFlag() {
        return m_used;
    }

    public void setUsedIndexFlag() {
        m_used = true;
    }

    /** its place in the builder's table as its index, as a file being read takes it */
    void place(int index) {
        m_index = index;
    }

    /** no index and no mark */
    void unuse() {
        m_index = -1;
        m_used = false;
    }
}
