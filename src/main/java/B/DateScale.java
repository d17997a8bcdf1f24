package B;

/** A date scale: a value scale over date serials whose major unit counts days (0-4), months (5, 6) or years (7). */
public class DateScale extends ValueScale {
    { m_sType = 2; }

    public int m_nMajorUnitInterval = 1;
    public int m_nMajorUnitType;

    public int getMajorUnitInterval() { return m_nMajorUnitInterval; }
    public int getMajorUnitType() { return m_nMajorUnitType; }
}
