package ZI;

/**
 * A locale object: one instance per locale, kept by the client (IC) and by
 * the per-class caches (AB).
 */
public abstract class SB {

    /** the kind of locale object (a class id) */
    public abstract int getType();

    /** the sub kind inside that kind */
    public abstract int getSubType();

    /** the locale id the object serves */
    public abstract int getLocale();

    /** creates the locale objects of a class */
    protected static class I {
        public static SB createLocalizedInstance(Class c, int lcid) throws Exception {
            return (SB) c.getDeclaredConstructor().newInstance();
        }
    }
}
