package B;

/** A category scale: the value axis crosses between categories or at their midpoints. */
public class CategoryScale extends SeriesScale {
    { m_sType = 0; }

    public boolean m_bCrossBetween = true;

    public boolean isCrossBetween() { return m_bCrossBetween; }
}
