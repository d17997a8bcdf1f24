package ZI;

/**
 * A locale object: one instance per locale, kept by the client (UIClient) and by
 * the per-class caches (LocaleCache).
 */
public abstract class LocaleObject {

    /** the kind of locale object (a class id) */
    public abstract int getType();

    /** the sub kind inside that kind */
    public abstract int getSubType();

    /** the locale id the object serves */
    public abstract int getLocale();

    /** creates the locale objects of a class */
    protected static class InstanceFactory {
        public static LocaleObject createLocalizedInstance(Class c, int lcid) throws Exception {
            return (LocaleObject) c.getDeclaredConstructor().newInstance();
        }
    }
}
