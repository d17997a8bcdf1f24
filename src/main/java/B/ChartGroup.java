package B;

/**
 * A chart group: series of one chart type drawn on one axis group. Types: 0 column, 4 bar, 1 line (stock when
 * percent), 2 and 3 area, 6 pie, 7 doughnut, 10 pie or bar of pie, 8 scatter, 9 bubble.
 */
public class ChartGroup {
    public short m_sType;
    public AxisGroup m_axes;
    public Series[] m_series = new Series[0];
    public boolean m_b3D;
    public boolean m_bStacked, m_bPercent, m_bClustered, m_bVaryColors;
    public int m_nGapWidth = 150;
    public int m_nGapDepth = 150;
    /** the bar overlap, negated (-25 overlaps by 25%) */
    public int m_nBarGapRatio;
    public ChartLine m_stockDropLines = new ChartLine(), m_stockHighLowLines = new ChartLine(), m_seriesLines = new ChartLine();
    public boolean m_bUpDownBarsVisible;
    public UpDownBars m_stockUpBars = new UpDownBars(), m_stockDownBars = new UpDownBars();
    public int m_nStartAngle;
    public int m_nDoughnutPercent = 50;
    public int m_nBubbleSize = 100;
    /** of-pie: automatic split, bar of pie, how it splits (0 position, 1 value, 2 percent, 3 custom) and its values */
    public boolean m_bBOPPOPAutoSplit = true, m_bBOPPOPTypeBar;
    public short m_sBOPPOPSplitType;
    public int m_nBOPPOPSplitPosition = 2, m_nBOPPOPSplitPercent = 10;
    public double m_dBOPPOPSplitValue;
    /** the points that a custom split puts into the second pie */
    public java.util.BitSet m_customSplit = new java.util.BitSet();
    public int m_nBOPPOPSizePercent = 75;

    public ChartGroup(int type, AxisGroup axes) {
        m_sType = (short) type;
        m_axes = axes;
    }

    public short getType() { return m_sType; }
    public AxisGroup getAxes() { return m_axes; }
    public int getSeriesCount() { return m_series.length; }
    public Series getSeries(int i) { return m_series[i]; }
    public boolean do3Dimensional() { return m_b3D; }
    public boolean isStacked() { return m_bStacked; }
    public boolean isPercent() { return m_bPercent; }
    public boolean doPercent() { return m_bPercent; }
    public boolean isClustered() { return m_bClustered; }
    public boolean isVaryColors() { return m_bVaryColors; }
    public int getGapWidth() { return m_nGapWidth; }
    public int getGapDepth() { return m_nGapDepth; }
    public int getBarGapRatio() { return m_nBarGapRatio; }
    public ChartLine getStockDropLines() { return m_stockDropLines; }
    public ChartLine getStockHighLowLines() { return m_stockHighLowLines; }
    public ChartLine getSeriesLines() { return m_seriesLines; }
    public boolean isUpDownBarsVisible() { return m_bUpDownBarsVisible; }
    public UpDownBars getStockUpBars() { return m_stockUpBars; }
    public UpDownBars getStockDownBars() { return m_stockDownBars; }
    public int getStartAngle() { return m_nStartAngle; }
    public int getDoughnutPercent() { return m_nDoughnutPercent; }
    public int getBubbleSize() { return m_nBubbleSize; }
    public boolean isBOPPOPAutoSplit() { return m_bBOPPOPAutoSplit; }
    public boolean isBOPPOPTypeBar() { return m_bBOPPOPTypeBar; }
    public short getBOPPOPSplitType() { return m_sBOPPOPSplitType; }
    public int getBOPPOPSplitPosition() { return m_nBOPPOPSplitPosition; }
    public int getBOPPOPSplitPercent() { return m_nBOPPOPSplitPercent; }
    public double getBOPPOPSplitValue() { return m_dBOPPOPSplitValue; }
    public boolean isCustomSplit(int point) { return m_customSplit.get(point); }
    public int getBOPPOPSizePercent() { return m_nBOPPOPSizePercent; }
}
