package ZI;

/** The context that a comparison of list items runs in. */
public interface CompareContext {
}
