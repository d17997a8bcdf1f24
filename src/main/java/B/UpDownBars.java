package B;

/** The format of the up or the down bars of a line chart. */
public class UpDownBars extends AreaFormat {
}
