package ZI;

import java.util.ArrayList;

/** A small cache of locale objects, found by sub kind and locale. */
public class LocaleCache {
    private final ArrayList<LocaleObject> objects;

    public LocaleCache(int capacity) {
        objects = new ArrayList<LocaleObject>(capacity);
    }

    public LocaleObject get(int kind, int lcid) {
        for (LocaleObject obj : objects) {
            if (obj.getSubType() == kind && obj.getLocale() == lcid)
                return obj;
        }
        return null;
    }

    public void add(LocaleObject obj) {
        objects.add(obj);
    }
}
