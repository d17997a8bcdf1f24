package Z;

/**
 * The formula resources of a client: the localised names that functions refer to by resource id (MI.F). The
 * library ships none, so every id gives null; its functions have no resource id.
 */
class WZ {
    static WZ getResources(ZI.IC group) {
        return new WZ();
    }

    String getString(int id) {
        return null;
    }
}
