package S;

/** The shape format of a chart element as the writer sees it: fill, line and shadow. */
public interface MC {
    boolean isFillUsed();

    O.OZ getFill();

    boolean isLineUsed();

    O.PZ getPen();

    boolean isShadow();
}
