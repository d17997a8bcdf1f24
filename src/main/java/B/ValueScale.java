package B;

import ZI.SXException;

/**
 * A value scale: logarithmic or not, its limits and units (each automatic or set) and its display unit. The limits
 * are declared to throw the product's error, which the writer catches; these plain values never throw it.
 */
public class ValueScale extends Scale {
    { m_sType = 1; }

    public boolean m_bLogarithmic;
    public boolean m_bAutoMaximum = true, m_bAutoMinimum = true, m_bAutoMajorUnit = true, m_bAutoMinorUnit = true;
    public double m_dMaximum, m_dMinimum, m_dMajorUnit, m_dMinorUnit;
    /** 0 none, -1 custom (displayUnitValue), 1 hundreds to 9 trillions */
    public int displayUnit;
    public double displayUnitValue;

    public boolean isLogarithmic() { return m_bLogarithmic; }
    public boolean isAutoMaximum() { return m_bAutoMaximum; }
    public double getMaximum() throws SXException { return m_dMaximum; }
    public boolean isAutoMinimum() { return m_bAutoMinimum; }
    public double getMinimum() throws SXException { return m_dMinimum; }
    public boolean isAutoMajorUnit() { return m_bAutoMajorUnit; }
    public double getMajorUnit() { return m_dMajorUnit; }
    public boolean isAutoMinorUnit() { return m_bAutoMinorUnit; }
    public double getMinorUnit() { return m_dMinorUnit; }
}
