package Z;

/** A virtual reference: a grouping and a virtual name (shared identifiers), either may be null. */
class CC extends IndexedObject {
    final ZC m_grouping;
    final ZC m_name;

    CC(ZC grouping, ZC name, H_2 builder) {
        m_grouping = grouping;
        m_name = name;
    }

    public boolean equals(Object o) {
        return o instanceof CC && ((CC) o).m_grouping == m_grouping && ((CC) o).m_name == m_name;
    }

    /** marks its grouping and name too */
    public void setUsedIndexFlag() {
        super.setUsedIndexFlag();
        if (m_grouping != null)
            m_grouping.setUsedIndexFlag();
        if (m_name != null)
            m_name.setUsedIndexFlag();
    }
}
