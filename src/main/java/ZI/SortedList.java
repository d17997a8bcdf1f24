package ZI;

/** A list of SortedItem items kept in their compare order, found by binary search. */
public class SortedList extends ObjectList {
    public SortedList(Class elementClass) {
        super(elementClass);
    }

    /** the index of an item that compares equal to the probe, else -(insertion point) - 1 */
    public int findItem(ListItem probe) {
        return java.util.Arrays.binarySearch(m_items, 0, m_size, probe, (item, key) -> ((SortedItem) item).compare((ListItem) key, null));
    }

    public Object getObjectFast(int index) {
        return m_items[index];
    }

    public void addItem(ListItem item) {
        int index = findItem(item);
        insert(index < 0 ? -index - 1 : index, item);
    }
}
