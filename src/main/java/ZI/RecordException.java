package ZI;

/** A record that cannot be read. */
public class RecordException extends Exception {
}
