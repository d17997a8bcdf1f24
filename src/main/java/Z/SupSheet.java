package Z;

/** A sheet of a supporting book, by name (I). */
class SupSheet extends IndexedObject {
    final String I;

    SupSheet(FormulaBuilder builder, String name) {
        I = name;
    }

    public boolean equals(Object o) {
        return o instanceof SupSheet && I.equalsIgnoreCase(((SupSheet) o).I);
    }
}
