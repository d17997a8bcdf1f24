package ZI;

/**
 * Base of the resource classes: a locale object of one class id whose
 * resource codes carry their kind in the top byte.
 */
public abstract class LocaleResources extends LocaleObject {

    /** resource classes of the spreadsheet features */
    public interface FeatureClassGroup {
    }

    /** resource classes of the user interface */
    public interface UIClassGroup {
    }

    private static int lastClassId;

    public int m_lcidUI;
    private final int classId;

    protected LocaleResources(int classId) {
        this.classId = classId;
    }

    /** hands out a new class id */
    protected static synchronized int newClassId() {
        return ++lastClassId;
    }

    /** the index of a resource code of the given kind, negative for a code of another kind */
    protected int getResourceIndex(int code, int kind) {
        return (code & 0xFF000000) == kind ? code & 0x00FFFFFF : -1;
    }

    public int getType() {
        return classId;
    }

    public int getSubType() {
        return 0;
    }

    public int getLocale() {
        return m_lcidUI;
    }
}
