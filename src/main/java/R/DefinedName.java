package R;

/** A defined name of a book: its number and its sheet (null for a name of the whole book). */
public class DefinedName {
    public int m_index;
    public Sheet m_sheet;
}
