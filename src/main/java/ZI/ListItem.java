package ZI;

/** An item that the product's object lists keep and compare. */
public interface ListItem {
}
