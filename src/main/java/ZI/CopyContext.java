package ZI;

/** The context of a copy (Copyable). */
public interface CopyContext {
}
