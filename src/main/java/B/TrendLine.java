/*
 * Holds a series trendline's settings in public fields with plain getters; nothing is computed
 * here, so the defaults below stand until a caller sets the fields.
 */
package B;

/** A trendline of a series. */
public class TrendLine extends ChartLine {
    public String m_sName;
    /** -1 linear, 0 polynomial, 1 exponential, 2 logarithmic, 3 power, 4 moving average */
    public short m_sType = -1;
    /**
     * The polynomial order, 2 until set.
     */
    public int m_nOrder = 2;
    /**
     * The moving-average period, 2 until set.
     */
    public int m_nPeriod = 2;
    public double m_dForecastForward, m_dForecastBackward;
    /**
     * Starts true; m_dIntercept holds a set intercept, 0 by default.
     */
    public boolean m_bAutoIntercept = true;
    public double m_dIntercept;
    public boolean m_bDisplayRSquared, m_bDisplayEquation;

    public String getName() { return m_sName; }
    public short getType() { return m_sType; }
    public int getOrder() { return m_nOrder; }
    public int getPeriod() { return m_nPeriod; }
    public double getForecastForward() { return m_dForecastForward; }
    public double getForecastBackward() { return m_dForecastBackward; }
    public boolean isAutoIntercept() { return m_bAutoIntercept; }
    public double getIntercept() { return m_dIntercept; }
    public boolean isDisplayRSquared() { return m_bDisplayRSquared; }
    public boolean isDisplayEquation() { return m_bDisplayEquation; }
}
