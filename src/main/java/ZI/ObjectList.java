package ZI;

/** A list of objects of one class, in the order they were added. */
public class ObjectList {
    /** the class of the elements; may be null */
    protected final Class m_elementClass;
    protected Object[] m_items = new Object[8];
    protected int m_size;

    public ObjectList(Class elementClass) {
        m_elementClass = elementClass;
    }

    public int getSize() {
        return m_size;
    }

    public Object getObject(int index) {
        if (index < 0 || index >= m_size)
            throw new IndexOutOfBoundsException(index);
        return m_items[index];
    }

    public void add(Object item) {
        insert(m_size, item);
    }

    /** inserts the item at index, moving the later ones up */
    protected void insert(int index, Object item) {
        if (m_size == m_items.length)
            m_items = java.util.Arrays.copyOf(m_items, m_size * 2);
        System.arraycopy(m_items, index, m_items, index + 1, m_size - index);
        m_items[index] = item;
        m_size++;
    }
}
