package Z;

/** An extern sheet (XTI): sheets Z to C of the supporting book I (-2 for no sheet). */
class FI extends IndexedObject {
    final RC I;
    final int Z;
    final int C;

    FI(RC supBook, int first, int last) {
        I = supBook;
        Z = first;
        C = last;
    }

    public boolean equals(Object o) {
        return o instanceof FI && ((FI) o).I == I && ((FI) o).Z == Z && ((FI) o).C == C;
    }
}
