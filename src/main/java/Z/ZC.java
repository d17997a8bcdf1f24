package Z;

/** A shared identifier of the product's own file type: a field, a grouping or a virtual name. */
class ZC extends IndexedObject {
    final ZI.IS m_stName;

    ZC(ZI.IS name) {
        m_stName = name;
    }

    public boolean equals(Object o) {
        return o instanceof ZC && m_stName.toString().equalsIgnoreCase(((ZC) o).m_stName.toString());
    }
}
