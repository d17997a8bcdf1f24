package ZI;

/** The context of a copy (NB). */
public interface SI {
}
