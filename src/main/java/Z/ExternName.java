package Z;

/** An extern name of a supporting book: its name, its add-in function, a flag, a number and formula. */
class ExternName extends IndexedObject {
    boolean flag;
    FormulaFunction addin;
    String name;
    int number;
    /** its formula, or null */
    R.Formula formula;

    ExternName(FormulaBuilder builder) {
    }

    public boolean equals(Object o) {
        return o instanceof ExternName && name.equalsIgnoreCase(((ExternName) o).name);
    }
}
