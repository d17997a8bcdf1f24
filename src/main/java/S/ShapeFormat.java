package S;

/** The shape format of a chart element as the writer sees it: fill, line and shadow. */
public interface ShapeFormat {
    boolean isFillUsed();

    O.FillFormat getFill();

    boolean isLineUsed();

    O.LineFormat getPen();

    boolean isShadow();
}
