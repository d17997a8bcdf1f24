package B;

/** A category scale: the value axis crosses between categories or at their midpoints. */
public class X_2 extends UD {
    { m_sType = 0; }

    public boolean m_bCrossBetween = true;

    public boolean isCrossBetween() { return m_bCrossBetween; }
}
