package ZI;

/**
 * Locale ids. The low 16 bits name the language, the bits above it the
 * region; a locale without a region is not a regional one.
 */
public class LocaleId {
    private static final int DEFAULT_LOCALE = 1415342;

    public static int getDefault() {
        return DEFAULT_LOCALE;
    }

    public static boolean isKindOfRegionalLocale(int lcid) {
        return (lcid >>> 16) != 0;
    }
}
