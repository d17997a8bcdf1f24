package Z;

/** A sheet of a supporting book, by name. */
class SupSheet extends IndexedObject {
    final String name;

    SupSheet(FormulaBuilder builder, String name) {
        this.name = name;
    }

    public boolean equals(Object o) {
        return o instanceof SupSheet && name.equalsIgnoreCase(((SupSheet) o).name);
    }
}
