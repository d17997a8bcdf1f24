package B;

/** The format of the up or the down bars of a line chart. */
public class ZB extends P_2 {
}
