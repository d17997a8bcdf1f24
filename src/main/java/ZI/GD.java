package ZI;

/** Base of the items that a GJ keeps in order. */
public abstract class GD implements X_2 {
    /** negative, zero or positive as this item comes before, with or after the other */
    public abstract int compare(X_2 other, V_2 context);
}
