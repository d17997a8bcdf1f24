package Z;

import java.util.HashMap;

/**
 * A function of the formula language: name, resource id of its localised name (F, negative for none), whether it
 * is volatile, number, argument range and result type. Making one registers it under its number. The library
 * has no function table of its own: a caller registers the functions it knows, and readFormula registers a
 * volatile placeholder for any other function it reads with an argument count.
 */
public class MI {
    private static final HashMap<Integer, MI> functions = new HashMap<Integer, MI>();
    final String m_name;
    final int F;
    final boolean m_volatile;

    public MI(String name, int resourceId, boolean isVolatile, int index, int minArgs, int maxArgs, short resultType) {
        m_name = name;
        F = resourceId;
        m_volatile = isVolatile;
        synchronized (functions) {
            functions.put(index, this);
        }
    }

    /** the function of that number, or null */
    public static MI getFunc(int index) {
        synchronized (functions) {
            return functions.get(index);
        }
    }

    /** the registered function of that name, ignoring case, as the lists of a locale name it; or null */
    static MI findAddin(NI lists, String name, ZI.IC group) {
        synchronized (functions) {
            for (MI function : functions.values())
                if (function.m_name.equalsIgnoreCase(name))
                    return function;
        }
        return null;
    }
}
