package ZI;

/** Base of the items that a SortedList keeps in order. */
public abstract class SortedItem implements ListItem {
    /** negative, zero or positive as this item comes before, with or after the other */
    public abstract int compare(ListItem other, CompareContext context);
}
