package ZI;

/** A list of GD items kept in their compare order, found by binary search. */
public class GJ extends S_2 {
    public GJ(Class elementClass) {
        super(elementClass);
    }

    /** the index of an item that compares equal to the probe, else -(insertion point) - 1 */
    public int findItem(X_2 probe) {
        return java.util.Arrays.binarySearch(m_items, 0, m_size, probe, (item, key) -> ((GD) item).compare((X_2) key, null));
    }

    public Object getObjectFast(int index) {
        return m_items[index];
    }

    public void addItem(X_2 item) {
        int index = findItem(item);
        insert(index < 0 ? -index - 1 : index, item);
    }
}
