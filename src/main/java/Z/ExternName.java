package Z;

/** An extern name of a supporting book: its name (Z_3), its add-in function (D), a flag, a number and formula. */
class ExternName extends IndexedObject {
    boolean I;
    FormulaFunction D;
    String Z_3;
    int F;
    /** its formula, or null */
    R.Formula B;

    ExternName(FormulaBuilder builder) {
    }

    public boolean equals(Object o) {
        return o instanceof ExternName && Z_3.equalsIgnoreCase(((ExternName) o).Z_3);
    }
}
