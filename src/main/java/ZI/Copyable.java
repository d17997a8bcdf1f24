package ZI;

/** An object that can make a new instance of its kind and copy another into itself. */
public interface Copyable extends ListItem {
    Copyable newInstance(CopyContext context);

    void copy(ListItem from, CopyContext context);
}
