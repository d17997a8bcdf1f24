package Z;

/** The books a builder knows, found by name (R.Workbook.m_name) when links name them. */
public class BookList extends ZI.ObjectList {
    public BookList() {
        super(R.Workbook.class);
    }

    /** the book of that name, ignoring case, or null */
    public R.Workbook findBook(String name) {
        for (int i = 0; i < m_size; i++) {
            R.Workbook book = (R.Workbook) m_items[i];
            if (name.equalsIgnoreCase(book.m_name))
                return book;
        }
        return null;
    }
}
