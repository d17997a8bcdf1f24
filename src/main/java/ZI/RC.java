package ZI;

/** A record that cannot be read. */
public class RC extends Exception {
}
