package B;

/** The format of the floor or the walls of a 3-D chart. */
public class WallFormat extends AreaFormat {
}
