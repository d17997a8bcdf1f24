package ZI;

import java.util.Arrays;

/** A typed object list whose size and entries may also be set directly. */
public class SizedList extends ObjectList {
    public SizedList(Class elementClass) {
        super(elementClass);
    }

    /** grows the list with null entries, or cuts it, to size entries */
    public void setSize(int size, boolean keep) {
        while (m_size < size)
            add(null);
        Arrays.fill(m_items, size, m_size, null);
        m_size = size;
    }

    public void setObject(int index, Object item) {
        m_items[index] = item;
    }

    public void clear() {
        setSize(0, false);
    }
}
