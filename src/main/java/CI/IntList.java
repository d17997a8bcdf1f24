package CI;

import java.util.Arrays;

/**
 * A list of ints, kept in ascending order or in the order added, optionally with a count for each
 * value.
 */
public class IntList {
    private int[] m_values;
    /** the counts, or null when the list does not count */
    private int[] m_counts;
    private int m_size;
    private boolean m_sorted;
    private final boolean m_duplicates;

    /**
     * @param init the values to start with (copied), or null
     * @param sorted keep the values in ascending order and find them by binary search
     * @param duplicates a sorted list adds a value again even when it is there, instead of counting it
     * @param counting keep a count for each value
     */
    public IntList(int[] init, boolean sorted, boolean duplicates, boolean counting) {
        m_values = init == null ? new int[16] : init.clone();
        m_size = init == null ? 0 : init.length;
        m_duplicates = duplicates;
        if (counting) {
            m_counts = new int[m_values.length];
            Arrays.fill(m_counts, 0, m_size, 1);
        }
        setSorted(sorted);
    }

    /** adds the value and returns its index; a sorted list without duplicates counts a value it has */
    public int add(int value) {
        int index = m_size;
        if (m_sorted) {
            index = find(value);
            if (index >= 0 && !m_duplicates) {
                if (m_counts != null)
                    ++m_counts[index];
                return index;
            }
            if (index < 0)
                index = -index - 1;
        }
        if (m_size == m_values.length) {
            m_values = Arrays.copyOf(m_values, m_size * 2 + 16);
            if (m_counts != null)
                m_counts = Arrays.copyOf(m_counts, m_values.length);
        }
        System.arraycopy(m_values, index, m_values, index + 1, m_size - index);
        m_values[index] = value;
        if (m_counts != null) {
            System.arraycopy(m_counts, index, m_counts, index + 1, m_size - index);
            m_counts[index] = 1;
        }
        ++m_size;
        return index;
    }

    /** the index of the value, or a negative number when it is not there */
    public int find(int value) {
        if (m_sorted)
            return Arrays.binarySearch(m_values, 0, m_size, value);
        for (int i = 0; i < m_size; ++i) {
            if (m_values[i] == value)
                return i;
        }
        return -1;
    }

    public int get(int index) {
        return m_values[index];
    }

    /** overwrites the value at index as it is, without sorting */
    public void put(int index, int value) {
        m_values[index] = value;
    }

    public int getSize() {
        return m_size;
    }

    public int getFrequency(int index) {
        return m_counts[index];
    }

    public void setFrequency(int index, int count) {
        m_counts[index] = count;
    }

    public void increaseFrequency(int index) {
        ++m_counts[index];
    }

    public void removePos(int index) {
        System.arraycopy(m_values, index + 1, m_values, index, m_size - index - 1);
        if (m_counts != null)
            System.arraycopy(m_counts, index + 1, m_counts, index, m_size - index - 1);
        --m_size;
    }

    /** turning sorting on sorts the values, each with its count; turning it off keeps their order */
    public void setSorted(boolean sorted) {
        if (sorted && !m_sorted) {
            long[] pairs = new long[m_size];
            for (int i = 0; i < m_size; ++i)
                pairs[i] = (long) m_values[i] << 32 | (m_counts == null ? 0 : m_counts[i] & 0xFFFFFFFFL);
            Arrays.sort(pairs);
            for (int i = 0; i < m_size; ++i) {
                m_values[i] = (int) (pairs[i] >> 32);
                if (m_counts != null)
                    m_counts[i] = (int) pairs[i];
            }
        }
        m_sorted = sorted;
    }

    /** the values in list order, exactly getSize() of them */
    public int[] getArray() {
        return Arrays.copyOf(m_values, m_size);
    }

    /** frees the room kept for values to come */
    public void shrink() {
        m_values = Arrays.copyOf(m_values, m_size);
        if (m_counts != null)
            m_counts = Arrays.copyOf(m_counts, m_size);
    }
}
