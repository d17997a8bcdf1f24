package ZI;

/** An object that can make a new instance of its kind and copy another into itself. */
public interface NB extends X_2 {
    NB newInstance(SI si);

    void copy(X_2 from, SI si);
}
