package Z;

/** The books a builder knows, found by name (R.VI.m_name) when links name them. */
public class BookList extends ZI.S_2 {
    public BookList() {
        super(R.VI.class);
    }

    /** the book of that name, ignoring case, or null */
    public R.VI findBook(String name) {
        for (int i = 0; i < m_size; i++) {
            R.VI book = (R.VI) m_items[i];
            if (name.equalsIgnoreCase(book.m_name))
                return book;
        }
        return null;
    }
}
