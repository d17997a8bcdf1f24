package Z;

/** An extern name of a supporting book: its name (Z_3), its add-in function (D), a flag, a number and formula. */
class DI_2 extends IndexedObject {
    boolean I;
    MI D;
    String Z_3;
    int F;
    /** its formula, or null */
    R.TZ B;

    DI_2(H_2 builder) {
    }

    public boolean equals(Object o) {
        return o instanceof DI_2 && Z_3.equalsIgnoreCase(((DI_2) o).Z_3);
    }
}
