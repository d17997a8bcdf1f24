package Z;

/** A shared identifier of the product's own file type: a field, a grouping or a virtual name. */
class SharedIdentifier extends IndexedObject {
    final ZI.Identifier m_stName;

    SharedIdentifier(ZI.Identifier name) {
        m_stName = name;
    }

    public boolean equals(Object o) {
        return o instanceof SharedIdentifier && m_stName.toString().equalsIgnoreCase(((SharedIdentifier) o).m_stName.toString());
    }
}
