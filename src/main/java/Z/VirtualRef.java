package Z;

/** A virtual reference: a grouping and a virtual name (shared identifiers), either may be null. */
class VirtualRef extends IndexedObject {
    final SharedIdentifier m_grouping;
    final SharedIdentifier m_name;

    VirtualRef(SharedIdentifier grouping, SharedIdentifier name, FormulaBuilder builder) {
        m_grouping = grouping;
        m_name = name;
    }

    public boolean equals(Object o) {
        return o instanceof VirtualRef && ((VirtualRef) o).m_grouping == m_grouping && ((VirtualRef) o).m_name == m_name;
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
