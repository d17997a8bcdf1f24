package ZI;

import java.util.ArrayList;

/** A small cache of locale objects, found by sub kind and locale. */
public class AB {
    private final ArrayList<SB> objects;

    public AB(int capacity) {
        objects = new ArrayList<SB>(capacity);
    }

    public SB get(int kind, int lcid) {
        for (SB obj : objects) {
            if (obj.getSubType() == kind && obj.getLocale() == lcid)
                return obj;
        }
        return null;
    }

    public void add(SB obj) {
        objects.add(obj);
    }
}
