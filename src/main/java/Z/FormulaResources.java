package Z;

/**
 * The formula resources of a client: the localised names that functions refer to by resource id (FormulaFunction.resourceId). The
 * library ships none, so every id gives null; its functions have no resource id.
 */
class FormulaResources {
    static FormulaResources getResources(ZI.UIClient group) {
        return new FormulaResources();
    }

    String getString(int id) {
        return null;
    }
}
