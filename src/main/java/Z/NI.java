package Z;

/** The function-name lists of a locale. The functions keep one name (MI) for every locale. */
class NI {
    final int m_locale;

    private NI(int locale) {
        m_locale = locale;
    }

    static NI getFuncLists(ZI.IC group, int locale) {
        return new NI(locale);
    }
}
