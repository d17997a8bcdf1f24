package Z;

/** A table of the builder: objects kept once each (by equals), numbered by their place when added. */
class IndexTable extends ZI.ObjectList {
    IndexTable(Class elementClass) {
        super(elementClass);
    }

    /** the place of the object equal to x, x being added when there is none */
    int makeNewIndex(Object x) {
        for (int i = 0; i < m_size; i++) {
            if (m_items[i].equals(x))
                return i;
        }
        add(x);
        ((IndexedObject) x).setLegacyNewIndex(m_size - 1);
        return m_size - 1;
    }

    /** the object equal to x, or x itself, added */
    Object makeNew(Object x) {
        return getObject(makeNewIndex(x));
    }

    /** numbers the objects by their places again, which the last write numbered anew */
    void setNewIndexToPlace() {
        for (int i = 0; i < m_size; i++)
            ((IndexedObject) m_items[i]).place(i);
    }

    void setNewIndexToUnused() {
        for (int i = 0; i < m_size; i++)
            ((IndexedObject) m_items[i]).unuse();
    }

    /** numbers the used objects, taking the first forced ones as used; returns how many were numbered */
    int setNewUsedIndexes(int forced) {
        int count = 0;
        for (int i = 0; i < m_size; i++) {
            IndexedObject o = (IndexedObject) m_items[i];
            o.setLegacyNewIndex(i < forced || o.isUsedIndexFlag() ? count++ : -1);
        }
        return count;
    }
}
