package Z;

/** The function-name lists of a locale. The functions keep one name (FormulaFunction) for every locale. */
class FunctionLists {
    final int m_locale;

    private FunctionLists(int locale) {
        m_locale = locale;
    }

    static FunctionLists getFuncLists(ZI.UIClient group, int locale) {
        return new FunctionLists(locale);
    }
}
