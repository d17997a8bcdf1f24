package Z;

/** A sheet of a supporting book, by name (I). */
class TC extends IndexedObject {
    final String I;

    TC(H_2 builder, String name) {
        I = name;
    }

    public boolean equals(Object o) {
        return o instanceof TC && I.equalsIgnoreCase(((TC) o).I);
    }
}
