package B;

/** A series scale, and the base of the category scale: label offset (-1 for none) and how often labels and ticks fall. */
public class SeriesScale extends Scale {
    { m_sType = 3; }

    public int m_nOffset = 100;
    public int m_nTickLabelFrequency = 1;
    public int m_nTickFrequency = 1;

    public int getOffset() { return m_nOffset; }
    public int getTickLabelFrequency() { return m_nTickLabelFrequency; }
    public int getTickFrequency() { return m_nTickFrequency; }
}
