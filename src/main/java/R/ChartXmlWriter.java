/*
 * Turns a chart frame into DrawingML chart markup, a c:chartSpace document, by appending strings
 * to a StringWriter. SerializeChart is the only public entry point. It finds the workbook and data
 * source from the frame, calls update and prepareForFile, stores the frame, and then writes the
 * chart, print settings, text and shape properties, pivot extensions and user shapes in a fixed
 * order. From writeChart, control descends through the plot area, chart groups, series, data
 * points, labels, trend lines, error bars and axes, and most writers emit one element and delegate
 * its children. The fields book, dataSource and chartFrame are set by SerializeChart and read by
 * the nested writers, so those writers rely on SerializeChart having run first on the same
 * instance.
 */
package R;

import B.TrendLine;
import B.FillLineFormat;
import B.ErrorBar;
import B.Axis;
import B.DateScale;
import B.Location;
import B.Title;
import B.Scale;
import B.TextItem;
import B.ValueScale;
import B.AreaFormat;
import B.DataPoint;
import B.Plot;
import B.DataSource;

import S.ShapeFormat;

import java.io.StringWriter;

public class ChartXmlWriter
{
    /**
     * Set by SerializeChart before any markup is written; getColorHex reads its palette to turn
     * colour indices into RGB values.
     */
    private ChartFrame                chartFrame;
    /**
     * Data source of the frame being written. It is cast to BookDataSource for series references,
     * literal values and data types, and to TitledDataSource for the chart title check.
     */
    private DataSource                dataSource;
    /**
     * Workbook of the sheet that holds the chart's drawing; it is handed to each TextBodyWriter.
     */
    private Workbook                book;

    /**
     * Indexed by data label position minus one: position 1 gives outEnd, 3 gives ctr and 9 gives
     * bestFit. Position 0 writes no dLblPos at all.
     */
    private static String[] dLblPosNames = {
                "outEnd", "inEnd", "ctr", "inBase",
                "t","b","l","r","bestFit"};

    /**
     * Axis selectors used by getAxisId, writeAxis and getAxPos. writeCrosses also compares an axis
     * type with AXIS_X - 1, which is 0.
     */
    static int AXIS_X = 1;
    static int AXIS_Y = 2;
    static int AXIS_Z = 3;

    protected static double DEFAULT_LIMIT = 60000.00;

    /**Serialize the chart data to a string writer.
     */
    public void SerializeChart(StringWriter s, ChartFrame frm)
    {
        // The sheet is found through the drawing client of the frame's drawing, and its book is
        // kept for writing text bodies.
        book = Sheet.fromDrawingClient(frm.m_dg.getClient()).getBook();
        dataSource = frm.getDataSource();
        ((BookDataSource) dataSource).update();
        // prepareForFile is called on the chart before any of its parts are read.
        frm.getChart().prepareForFile();

        // This must be set before writeChart runs, because every colour written through
        // getColorHex is resolved with this frame's palette.
        chartFrame = frm;

        s.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        s.write(

                "<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" "
                + "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" " 
                + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">"
               
                );
        
        // A style of 0 writes no c:style element; any other value is written as given.
        int nStyle = frm.getStyle();
        if(nStyle != 0)
            s.write("<c:style val=\"" + nStyle + "\" />");

        // The pivot source is written before the chart element; both the stored text and the
        // generated name element are written when present.
        writePivotSource(frm, s);

        writeChart(frm, s);

        writePrintSettings(frm.getChart().getPrintInfo(), s);

        // The chart's m_label supplies both the chart-wide text properties and the outer
        // background shape properties.
        writeTextProperties(frm.getChart().m_label, s);

        writeFormatSpPr(frm.getChart().m_label, s);

        writePivotExtensions(frm, s);

        // user shapes are written after the extensions
        writeUserShapes(frm, s);
        s.write("</c:chartSpace>");

    }

    private void writeUserShapes(ChartFrame frm, StringWriter s)
    {
        // Only the presence of a user-shape relationship is checked; the element always refers to
        // rId1.
        if (frm.getChart().getUserShapeRel() != null)
        {
            s.write("<c:userShapes r:id=\"rId1\"/>");
        }
    }

    private void writePivotSource(ChartFrame frm, StringWriter s)
    {
        // Stored pivot source text, if any, is written verbatim ahead of the generated pivotSource
        // element.
        String txt = frm.getChart().getPivotSourceText();

        if (txt != null)
        {
            s.write(txt);
        }

        V.PivotTable lPivotSource = frm.getChart().getPivotSource();

        Sheet sheet = Sheet.fromDrawingClient(frm.m_dg.getClient());

        if (lPivotSource != null)
        {
            // The name joins a [0] prefix, the sheet name, an exclamation mark and the pivot table
            // name; for sheet Sales and pivot Totals it becomes [0]Sales!Totals, which is then
            // XML-encoded.
            String sPivotSource = "[0]" + sheet.getName() + "!"
                    + lPivotSource.getName();
            s.write("<c:pivotSource><c:name>" + XmlText.encodeXML(sPivotSource)
                    + "</c:name></c:pivotSource>");
        }
    }

    private void writePivotExtensions(ChartFrame frm, StringWriter s)
    {
        // The fixed extension block is written only for charts with a pivot source, and nothing is
        // written otherwise.
        if (frm.getChart().getPivotSource() != null)
            s.write("<c:extLst><c:ext uri=\"{781A3756-C4B2-4CAC-9D66-4F8BD8637D16}\" "
                    + "xmlns:c14=\"http://schemas.microsoft.com/office/drawing/2007/8/2/chart\">"
                    + "<c14:pivotOptions><c14:dropZoneFilter val=\"1\" /><c14:dropZoneCategories val=\"1\" />"
                    + "<c14:dropZoneData val=\"1\" /><c14:dropZoneSeries val=\"1\" />"
                    + "<c14:dropZonesVisible val=\"1\" /></c14:pivotOptions></c:ext></c:extLst>");
    }

    private void writePivotFormats(ChartFrame frm, StringWriter s)
    {
        // Stored pivot formats text is written verbatim as the first child of c:chart.
        String txt = frm.getChart().getPivotFmtsText();
        if (txt != null)
            s.write(txt);
    }

    private void writePrintSettings(B.PrintInfo pi, StringWriter s)
    {
        // Margins are written before page setup inside printSettings.
        s.write("<c:printSettings>");

        writePageMargins(pi, s);

        writePageSetup(pi, s);

        s.write("</c:printSettings>");
    }

    private void writePageMargins(B.PrintInfo pi, StringWriter s)
    {
        // All six margins are always written, each in the default string form of the value the
        // print info returns.
        s.write("<c:pageMargins ");
        s.write("b=\"" + pi.getBottomMargin() + "\" ");
        s.write("l=\"" + pi.getLeftMargin() + "\" ");
        s.write("r=\"" + pi.getRightMargin() + "\" ");
        s.write("t=\"" + pi.getTopMargin() + "\" ");
        s.write("header=\"" + pi.getHeaderMargin() + "\" ");
        s.write("footer=\"" + pi.getFooterMargin() + "\" ");
        s.write("/>");
    }

    private void writePageSetup(B.PrintInfo pi, StringWriter s)
    {
        s.write("<c:pageSetup ");

        // Each pageSetup attribute is written only when it differs from the baseline: letter
        // paper, first page 1, landscape, colour, automatic numbering, no resolution and one copy.
        // For example, portrait with two copies and 300 horizontal dpi writes orientation,
        // horizontalDpi and copies only.
        short ps = pi.getPaperSize();
        if (ps != B.PrintInfo.kPaperLetter)
            s.write("paperSize=\"" + ps + "\" ");

        int msn = pi.getStartPageNumber();
        if (msn > 1)
            s.write("firstPageNumber=\"" + msn + "\" ");

        if (!pi.isLandscape())
            s.write("orientation=\"portrait\" ");

        if (pi.isNoColor())
            s.write("blackAndWhite=\"1\" ");

        // useFirstPageNumber is set whenever automatic page numbering is off, whether or not
        // firstPageNumber was written.
        if (!pi.isAutoPageNumbering())
            s.write("useFirstPageNumber=\"1\" ");

        // Resolutions are read straight from fields; zero or negative values leave the attribute
        // out.
        short nRes = pi.m_sRes;
        if (nRes > 0)
            s.write("horizontalDpi=\"" + nRes + "\" ");

        nRes = pi.m_sVRes;
        if (nRes > 0)
            s.write("verticalDpi=\"" + nRes + "\" ");

        int nCopies = pi.getNumCopies();
        if (nCopies > 1)
            s.write("copies=\"" + nCopies + "\" ");

        s.write("/>");
    }

    private void writeChart(ChartFrame frm, StringWriter s)
    {
        s.write("<c:chart>");

        writePivotFormats(frm, s);

        // title goes under chart, not under plotarea
        Title ct = frm.getChart().getTitle();
        // writeTitle writes nothing for an invisible title.
        writeTitle(ct, s);

        // autoTitleDeleted depends on the data source title, not on the chart Title object: a null
        // or empty data source title writes it.
        if (ZI.TextUtil.isNullOrEmpty(((TitledDataSource) dataSource).getTitle(), false))
            s.write("<c:autoTitleDeleted val=\"1\"/>");

        // Only charts whose model is three-dimensional get view3D, floor and walls. The back and
        // side walls are both formatted from the plot's single walls format.
        if (frm.getChartModel().do3Dimensional())
        {
            // 3d stuff only if 3-D
            // floor, walls at top level
            writeView3D(frm.getChart().getPlot().getThreed(), s);

            s.write("<c:floor>");
            writeElevationSpPr(frm.getChart().getPlot().getFloor(), s);
            s.write("</c:floor>");

            s.write("<c:backWall>");
            writeElevationSpPr(frm.getChart().getPlot().getWalls(), s);
            s.write("</c:backWall>");

            s.write("<c:sideWall>");
            writeElevationSpPr(frm.getChart().getPlot().getWalls(), s);
            s.write("</c:sideWall>");
        }

        // The plot area, legend, plotVisOnly and dispBlanksAs follow the 3-D elements in this
        // order.
        writePlotArea(frm.getChart().getPlot(), s);

        writeLegend(frm.getChart().getLegend(), s);

        if (frm.getChartModel().isPlotVisibleValuesOnly())
            s.write("<c:plotVisOnly val=\"1\"/>");

        // Empty-value types 0, 1 and 2 become gap, zero and span through getBlanksAs.
        s.write("<c:dispBlanksAs val=\""
                        + getBlanksAs(frm.getChartModel()
                                .getPlotEmptyValuesType()) + "\"/>");

        s.write("</c:chart>");
    }

    /**
     * Maps the model's empty-value type to the dispBlanksAs keyword; other values return null.
     */
    private String getBlanksAs(int v)
    {
        switch (v)
        {
            case 0:
                return "gap";

            case 1:
                return "zero";

            case 2:
                return "span";

            default:
                return null;
        }
    }

    private void writeTitle(Title tr, StringWriter s)
    {
        // An invisible title writes nothing, so callers can pass chart and axis titles without
        // checking them first.
        if (!tr.isVisible())
            return;

        s.write("<c:title>");

        // Layout, rich text and spPr are written in this order inside c:title.
        writeLayout(tr, s);

        writeRichText(tr, s);

        writeFormatSpPr(tr, s);

        s.write("</c:title>");

    }

    private void writePlotArea(Plot pr, StringWriter s)
    {
        s.write("<c:plotArea>");

        writeLayout(pr.m_label, s);

        // write the groups first
        int gc = pr.getPlotGroups(false).getSize();
        // pie-type groups have no axes
        boolean hasAxes = true;

        // The group type selects the writer: 0 and 4 are bar groups (0 with columns, 4 with
        // horizontal bars), 1 is line, 2 and 3 are area, 6 is pie, 7 is doughnut, 10 is of-pie, 8
        // is scatter and 9 is bubble. Any other type writes nothing.
        for (int g = 0; g < gc; g++)
        {
            B.ChartGroup gr = (B.ChartGroup) pr.getPlotGroups(false).getObject(g);

            switch (gr.getType())
            {
                case 0:
                case 4:
                    writeBarChart(gr, s, gr.getType() == 0);
                    break;

                case 1:
                    writeLineChart(gr, s);
                    break;

                case 2:
                case 3:
                    writeAreaChart(gr, s);
                    break;

                case 6:
                    // A single pie, doughnut or of-pie group sets hasAxes to false for the whole
                    // plot area, whatever other groups are present.
                    hasAxes = false;
                    writePieChart(gr, s);
                    break;

                case 7:
                    hasAxes = false;
                    writeDoughnutChart(gr, s);
                    break;

                case 10:
                    hasAxes = false;
                    writeOfPieChart(gr, s);
                    break;

                case 8:
                    writeScatterChart(gr, s);
                    break;

                case 9:
                    writeBubbleChart(gr, s);
                    break;
            }
        }

        if (hasAxes)
        {
            // Axis group 0 is written whenever axes are on; group 1 is added only when the plot
            // reports more than one axis group.
            writeAxes(pr.getAxesImpl(0), s);
            if (pr.getAxesCount() > 1)
                writeAxes(pr.getAxesImpl(1), s);
        }

        // The plot area's spPr is written only when its backdrop format is not the default.
        if (!pr.m_label.isDefaultBackDropFormat(true))
            writeFormatSpPr(pr.m_label, s);

        s.write("</c:plotArea>");

    }

    /**
     * Writes c:layout for a text item, with a manualLayout child only when its position or size is
     * not automatic; a fully automatic item gives an empty layout element.
     */
    private void writeLayout(TextItem iv, StringWriter s)
    {
        s.write("<c:layout>");

        // checkLocation is read before getLocation is called; when it was false, clearLocation
        // runs after the markup has been written.
        boolean bHasLayout = iv.checkLocation();
        
        Location.RWLocation loc = iv.getLocation().getRWLocation();

        // write out the 'manual' layout for labels, legends,titles,etc
        boolean bWriteLayout = !loc.isAutoLocation() || !loc.isAutoSize();

        if (bWriteLayout)
        {
            s.write("<c:manualLayout>");

            // An offset location writes only the x and y offsets, with no modes, target or size.
            // Otherwise the position is written in edge mode, and width and height follow only
            // when the size is manual. For example, a manual position with an automatic size gives
            // xMode, yMode, x and y but no w or h.
            if (loc.usesOffset())
            {
                s.write("<c:x val=\"" + loc.getXOffset() + "\"/>");
                s.write("<c:y val=\"" + loc.getYOffset() + "\"/>");
            }
            else
            {
                // layoutTarget inner is considered only for locations that do not use offsets.
                if (loc.isInner())
                    s.write("<c:layoutTarget val=\"inner\"/>");

                if(!loc.isAutoLocation() || !loc.isAutoSize())
                {
                    s.write("<c:xMode val=\"edge\"/>");
                    s.write("<c:yMode val=\"edge\"/>");
                    s.write("<c:x val=\"" + loc.getX() + "\"/>");
                    s.write("<c:y val=\"" + loc.getY() + "\"/>");
                }

                if(!loc.isAutoSize())
                {
                    s.write("<c:w val=\"" + loc.getWidth() + "\"/>");
                    s.write("<c:h val=\"" + loc.getHeight() + "\"/>");
                }
            }
          
            s.write("</c:manualLayout>");
        }

        if (!bHasLayout)
            iv.clearLocation();

        s.write("</c:layout>");

    }

    /**
     * Scatter groups always use the lineMarker style; the series and then the axis ids follow.
     */
    private void writeScatterChart(B.ChartGroup r, StringWriter s)
    {
        s.write("<c:scatterChart>");

        s.write("<c:scatterStyle val=\"lineMarker\"/>");

        // varyColors
        writeVaryColors(r, s);

        // list of series
        writeSeriesList(r, s);
     
        writeAxIds(r, s);

        s.write("</c:scatterChart>");

    }

    /**
     * Doughnut groups write no axis ids; the start angle and hole size come straight from the
     * group.
     */
    private void writeDoughnutChart(B.ChartGroup r, StringWriter s)
    {
        s.write("<c:doughnutChart>");
        writeVaryColors(r, s);
        writeSeriesList(r, s);

        s.write("<c:firstSliceAng val=\"" + r.getStartAngle() + "\"/>");
        s.write("<c:holeSize val=\"" + r.getDoughnutPercent() + "\"/>");

        s.write("</c:doughnutChart>");

    }

    /**
     * Bubble groups always write showNegBubbles as 1; bubbleScale comes from the group's bubble
     * size.
     */
    private void writeBubbleChart(B.ChartGroup r, StringWriter s)
    {
        s.write("<c:bubbleChart>");
        writeVaryColors(r, s);
        writeSeriesList(r, s);
        s.write("<c:bubbleScale val=\"" + r.getBubbleSize() + "\"/>");
        s.write("<c:showNegBubbles val=\"1\"/>");
        writeAxIds(r, s);
        s.write("</c:bubbleChart>");
    }

    private void writeOfPieChart(B.ChartGroup r, StringWriter s)
    {
        // With automatic splitting, the split type is written as auto and no split position or
        // custom split follows.
        boolean bAuto = r.isBOPPOPAutoSplit();
        s.write("<c:ofPieChart>");
        // of Pie type
        s.write("<c:ofPieType val=\""
                + (r.isBOPPOPTypeBar() ? "bar" : "pie") + "\"></c:ofPieType>");
        writeVaryColors(r, s);
        writeSeriesList(r, s);

        writeGapWidth(r, s);

        // Split types 0, 1, 2 and 3 map to pos, val, percent and cust. The first three each take
        // splitPos from a different getter, and type 3 lists custom split points instead.
        short nSplitType = r.getBOPPOPSplitType();
        s.write("<c:splitType val=\""
                + (bAuto ? "auto" : getSplitTypeName(nSplitType))
                + "\"></c:splitType>");
        if (!bAuto)
        {
            switch (nSplitType)
            {
                case 2:
                    s.write("<c:splitPos val=\""
                            + r.getBOPPOPSplitPercent()
                            + "\"></c:splitPos>");
                    break;

                case 0:
                    s.write("<c:splitPos val=\""
                            + r.getBOPPOPSplitPosition()
                            + "\"></c:splitPos>");
                    break;

                case 1:
                    s.write("<c:splitPos val=\""
                            + r.getBOPPOPSplitValue()
                            + "\"></c:splitPos>");
                    break;

                case 3:
                    s.write("<c:custSplit>");
                    // Custom split points are listed by index over the first series' data points.
                    // For a first series of 5 points where isCustomSplit is true for 3 and 4,
                    // secondPiePt 3 and 4 are written.
                    int pcount = r.getSeries(0).getDataPointCount();
                    for (int i = 0; i < pcount; i++)
                    {
                        if (r.isCustomSplit(i))
                        {
                            s.write("<c:secondPiePt val=\"" + i
                                    + "\"></c:secondPiePt>");
                        }
                    }
                    s.write("</c:custSplit>");
                    break;
            }
        }

        // secondPieSize and the series lines are written whether or not splitting is automatic.
        s.write("<c:secondPieSize val=\"" + r.getBOPPOPSizePercent()
                + "\"></c:secondPieSize>");

        writeOptionalLines("c:serLines", r.getSeriesLines(), s);

        s.write("</c:ofPieChart>");
    }

    /**
     * Maps split types 0 to 3 to their keywords; other values return null.
     */
    private String getSplitTypeName(int v)
    {
        switch (v)
        {
            case 0:
                return "pos";

            case 1:
                return "val";

            case 2:
                return "percent";

            case 3:
                return "cust";

            default:
                return null;
        }
    }

    private void writePieChart(B.ChartGroup r, StringWriter s)
    {
        // 3-D pie groups use pie3DChart and leave out firstSliceAng; 2-D pies write the start
        // angle after the series.
        boolean th = r.do3Dimensional();

        s.write(th ? "<c:pie3DChart>" : "<c:pieChart>");
        writeVaryColors(r, s);
        writeSeriesList(r, s);
        if (!th)
            s.write("<c:firstSliceAng val=\"" + r.getStartAngle()
                            + "\"></c:firstSliceAng>");

        s.write(th ? "</c:pie3DChart>" : "</c:pieChart>");

    }

    /**
     * Writes line groups. When doPercent returns true the group is written as a stockChart;
     * otherwise it is a lineChart or a line3DChart, chosen by dimensionality.
     */
    private void writeLineChart(B.ChartGroup r, StringWriter s)
    {
        boolean th = r.do3Dimensional();
        boolean stk = r.doPercent();

        s
                .write(stk ? "<c:stockChart>" : th ? "<c:line3DChart>"
                        : "<c:lineChart>");

        // Stock charts skip grouping and varyColors, and only 2-D non-stock line charts write
        // marker 1.
        if (!stk)
            writeGrouping(r, s);

        if (!stk)
            writeVaryColors(r, s);
        writeSeriesList(r, s);

        if (!th && !stk)
            s.write("<c:marker val=\"1\"></c:marker>");

        // Drop lines are written for every kind of line group whenever they are visible.
        writeOptionalLines("c:dropLines", r.getStockDropLines(), s);

        if (th)
            s.write("<c:gapDepth val=\"" + r.getGapDepth()
                    + "\"></c:gapDepth>");

        // High-low lines are written only for 2-D groups; writeUpDownBars also returns early for
        // 3-D groups.
        if (!r.do3Dimensional())
            writeOptionalLines("c:hiLowLines", r.getStockHighLowLines(), s);

        writeUpDownBars(r, s);

        writeAxIds(r, s);

        s
                .write(stk ? "</c:stockChart>" : th ? "</c:line3DChart>"
                        : "</c:lineChart>");

    }

    /**
     * Area groups share writeGrouping with line groups, so their grouping is never clustered.
     */
    private void writeAreaChart(B.ChartGroup r, StringWriter s)
    {
        boolean th = r.do3Dimensional();
        s.write(th ? "<c:area3DChart>" : "<c:areaChart>");

        writeGrouping(r, s);

        writeVaryColors(r, s);

        writeSeriesList(r, s);

        writeOptionalLines("c:dropLines", r.getStockDropLines(), s);

        if (th)
            s
                    .write("<c:gapDepth val=\"" + r.getGapDepth()
                            + "\"></c:gapDepth>");

        writeAxIds(r, s);

        s
                .write(th ? "</c:area3DChart>"
                        : "</c:areaChart>");

    }

    private void writeBarChart(B.ChartGroup r, StringWriter s, boolean bar)
    {
        boolean th = r.do3Dimensional();

        s
                .write(th ? "<c:bar3DChart>"
                        : "<c:barChart>");

        // The bar flag is true for group type 0, which gives barDir col; type 4 gives bar.
        s.write((bar ? "<c:barDir val=\"col\"" 
                : "<c:barDir val=\"bar\"")+" />");

        String sPat;
        // Stacked groups get percentStacked or stacked according to isPercent; unstacked groups
        // get clustered or standard according to isClustered.
        if (r.isStacked())
            sPat = r.isPercent() ? "percentStacked" : "stacked";
        else
            sPat = r.isClustered() ? "clustered" : "standard";

        s.write("<c:grouping val=\"" + sPat + "\" />");

        writeVaryColors(r, s);
        writeSeriesList(r, s);

        writeGapWidth(r, s);

        if (th)
            s.write("<c:gapDepth val=\"" + r.getGapDepth()
                    + "\"></c:gapDepth>");

        // The overlap value is the bar gap ratio negated, so a ratio of 25 writes overlap -25; a
        // ratio of 0 writes nothing.
        int pp = r.getBarGapRatio();
        if (pp != 0)
            s.write("<c:overlap val=\"" + (-pp)
                            + "\"></c:overlap>");

        // Series lines come after the overlap and before the axis ids.
        writeOptionalLines("c:serLines", r.getSeriesLines(), s);

        // Write Axis IDs
        writeAxIds(r, s);

        if (th)
            s.write("</c:bar3DChart>");
        else
            s.write("</c:barChart>");

    }

    private void writeVaryColors(B.ChartGroup r, StringWriter s)
    {
        // The element is written only when isVaryColors is true; false writes nothing.
        if (r.isVaryColors())
            s.write("<c:varyColors val=\"1\"></c:varyColors>");
    }

    private void writeGapWidth(B.ChartGroup r, StringWriter s)
    {
        // A gap width of 150 is not written; any other value, such as 300, writes gapWidth val
        // 300.
        int g = r.getGapWidth();
        if (g != 150)
            s.write("<c:gapWidth val=\"" + g + "\"></c:gapWidth>");
    }

    /**
     * Writes each series of the group in index order through writeSeries.
     */
    private void writeSeriesList(B.ChartGroup r, StringWriter s)
    {
        int sc = r.getSeriesCount();

        for (int i = 0; i < sc; i++)
        {
            B.Series sr = r.getSeries(i);
            writeSeries(sr, s);

        }
    }

    private void writeSeries(B.Series sd, StringWriter s)
    {
        // The series type decides which optional child is written and whether the x/y or the
        // category/value reference names are used.
        short t = sd.getType();

        // Children of c:ser are written in one fixed order: idx, order, tx, the type-specific
        // child, dPt, dLbls, trend lines, y then x error bars, references, shape and finally spPr.
        s.write("<c:ser>");

        s.write("<c:idx val=\"" + sd.getIndex() + "\"/>");
        s.write("<c:order val=\"" + sd.getDisplayOrder() + "\"/>");

        // Series title
        String sRef = ((BookDataSource) dataSource).getSeries(sd.getIndex()).getPart(0).getReference(true);
        // Part 0 of the series in the data source supplies the title reference; the name is a
        // fallback.
        String sName = ((BookDataSource) dataSource).getSeries(sd.getIndex()).getName();

        // if either series reference or series name are given, write series
        // title tag.
        if (ZI.TextUtil.isNotNullOrEmpty(sRef, false) || ZI.TextUtil.isNotNullOrEmpty(sName, false))
        {
            s.write("<c:tx>");
            // A null reference writes the XML-encoded name as a literal c:v; any non-null
            // reference is written as a strRef instead of the name.
            if (sRef == null)
            {
                s.write("<c:v>");
                s.write(XmlText.encodeXML(sName));
                s.write("</c:v>");
            }
            else
            {
                writeStrRef(sRef, s);
            }

            s.write("</c:tx>");
        }

        // Types 0, 4 and 9 may write invertIfNegative, 1 and 8 a non-default marker, and 6 and 7 a
        // non-default explosion. Other types write none of these.
        switch (t)
        {
            case 0:
            case 4:
            case 9:
                if(sd.isInvertNegative())
                    s.write("<c:invertIfNegative val=\"1\"></c:invertIfNegative>");
                break;

            case 1:
            case 8:
                if (!sd.isDefaultMarker())
                {
                    // The marker is looked up with the series index.
                    writeMarker(sd.m_marker, s, sd.getIndex());
                }
                break;

            case 6:
            case 7:
                if(!sd.isDefaultExplosion())
                {
                    s.write("<c:explosion val=\""+sd.getExplosion()+"\"></c:explosion>");
                }
                break; 
        }

        // dPt
        writeDataPoints(sd, s);

        // dLbls
        writeDataLabels(sd, s);

        // trendlines
        int tl = sd.getTrendLineCount();

        // Every trend line of the series is written, in index order.
        for (int i = 0; i < tl; i++)
            writeTrendline(sd.getTrendLineImpl(i), s);

        // errBar
        writeErrBars(sd.getErrorBarsImpl(2), sd.getErrorBarsImpl(3),
                "y", s);
        // The y bars, from slots 2 and 3, are written just before this call. The x bars use slots
        // 0 and 1, and in each pair the first slot is passed as plus and the second as minus.
        writeErrBars(sd.getErrorBarsImpl(0), sd.getErrorBarsImpl(1),
                "x", s);

        // write series ref
        writeSeriesRef(sd, t == 8
                || t == 9 ? "c:xVal" : "c:cat", 
                2,
                ((BookDataSource) dataSource).getDataType(0,
                        2), s);

        // Part 2 feeds categories or x values, and part 1 feeds values or y values. Scatter and
        // bubble types, 8 and 9, use xVal and yVal, and the others use cat and val. The data type
        // is queried with 0 and the part number, not with this series' index.
        writeSeriesRef(sd, t == 8
                || t == 9 ? "c:yVal" : "c:val",
                1,
                ((BookDataSource) dataSource).getDataType(0,
                        1), s);

        // Only bubble series, type 9, write bubble sizes, taken from part 3.
        if (t == 9)
            writeSeriesRef(sd, "c:bubbleSize",
                    3,
                    ((BookDataSource) dataSource).getDataType(0,
                            3), s);

        // Both flags set writes cone, cylinder alone writes cylinder, pyramid alone writes
        // pyramid, and neither flag writes no shape element.
        boolean cyl = sd.isCylinder();
        boolean cone = sd.isPyramid();

        if (cyl || cone)
        {
            String val = null;
            if (cyl && cone)
                val = "cone";
            else if (cyl)
                val = "cylinder";
            else
                val = "pyramid";

            s.write("<c:shape val=\""+val+"\"></c:shape>");
        }

        // series background goes last
        writeElevationSpPr(sd.getBackDrop(), s);

        s.write("</c:ser>");

    }

    /**
     * Wraps an XML-encoded formula in strRef with no cached values.
     */
    private void writeStrRef(String sRef, StringWriter s)
    {
        s.write("<c:strRef>");
        s.write("<c:f>" + XmlText.encodeXML(sRef) + "</c:f>");
        s.write("</c:strRef>");
    }

    /**
     * Writes nothing for an automatic marker. A marker of style 0 writes symbol none with no size
     * or spPr; other styles add a size and, when not default, an spPr.
     */
    private void writeMarker(B.Marker m, StringWriter s, int index)
    {
        // The marker settings are taken for the given series index.
        B.Marker.RWMarkerImpl mw = m.getRWMarker(index);

        if (!mw.isAuto())
        {
            s.write("<c:marker>");
            // style
            s.write("<c:symbol val=\""
                            + getMarkerSymbol(mw.getStyle()) + "\"/>");

            if (mw.getStyle() != 0)
            {
                s.write("<c:size val=\""+mw.getSize()+"\"/>");

                if (!mw.isDefaultFormat())
                {
                    writeSpPr(mw, s);
                }
            }

            s.write("</c:marker>");
        }

    }

    /**
     * Maps a marker style to its symbol keyword: 3 and 10 both give triangle, 7 and 11 both give
     * dash, and unknown values return null.
     */
    private String getMarkerSymbol(int nType)
    {
        switch (nType)
        {
            case 0:
                return "none";

            case 1:
                return "square";

            case 2:
                return "diamond";

            case 3:
            case 10:
                return "triangle";

            case 4:
                return "x";

            case 5:
                return "star";

            case 6:
                return "dot";

            case 7:
            case 11:
                return "dash";

            case 8:
                return "circle";

            case 9:
                return "plus";

            default:
                return null;

        }
    }

    /**
     * Writes a dPt only for points that have a backdrop and something to record.
     */
    private void writeDataPoints(B.Series sd, StringWriter s)
    {
        int pc = sd.getDataPointCount();

        for (int i = 0; i < pc; i++)
        {
            DataPoint dp = sd.getDataPoint(i);

            if (dp.hasBackDrop())
            {
                // The point's fill and line are wrapped in a FillLineFormat so that
                // isDefaultFormat can be asked. A point with default formatting and no explosion,
                // invert flag or marker is skipped.
                FillLineFormat bd = new FillLineFormat(null, dp.getBackDropImpl().getFill(), dp.getBackDropImpl()
                        .getLineStyle());

                if (!dp.hasExplosion() && !dp.hasInvertNegative()
                        && !dp.hasMarker() && bd.isDefaultFormat())
                    continue;

                s.write("<c:dPt>");
                // idx is the point's position in the series, the same index that writeDataLabel
                // uses.
                s.write("<c:idx val=\"" + i + "\"/>");

                if (dp.hasInvertNegative())
                    s.write("<c:invertIfNegative val=\""+(dp.isInvertNegative()? 1 : 0)+"\"/>");

                // Point markers are resolved with the series index, as in writeSeries.
                if (dp.hasMarker())
                    writeMarker(dp.getMarker(), s, sd.getIndex());

                if (dp.hasExplosion())
                    s.write("<c:explosion val=\"" + dp.getExplosion()
                                    + "\"/>");

                // spPr goes last and is written even for a default format once the point has not
                // been skipped.
                writeElevationSpPr(dp.getBackDropImpl(), s);

                s.write("</c:dPt>");
            }

        }

    }

    /**
     * Writes c:dLbls when the series label style is nonzero or any point has its own label or
     * style; otherwise it writes nothing.
     */
    private void writeDataLabels(B.Series sd, StringWriter s)
    {
        B.DataLabel dl = sd.getDataLabel();

        // Style type 0 means there are no series-wide labels; the point scan below runs only in
        // that case.
        int nStyle = dl.getStyleImpl().m_sType;

        boolean any = nStyle != 0;
        int pcount = sd.getDataPointCount();

        if (!any)
            for (int i = 0; i < pcount; i++)
            {
                DataPoint dp = sd.getDataPointImpl(i);
                if (dp.m_dataLabel.hasLabel() || dp.m_dataLabel.hasStyle())
                {
                    any = true;
                    break;
                }
            }

        if (!any)
            return;

        s.write("<c:dLbls>");

        // Per-point dLbl elements come first; writeDataLabel returns at once for points without a
        // label or style.
        for (int i = 0; i < pcount; i++)
        {
            writeDataLabel(sd, i, s);
        }

        // A nonzero series style writes the shared flags and, when they are visible, the leader
        // lines; a zero style writes delete after the per-point entries.
        if (dl.getStyleImpl().m_sType != 0)
        {
            writeDataLabelFlags(dl, s);

            // showLeaderLines is written before the leaderLines element that carries their format.
            if (dl.getLeaderLines().isVisible())
            {
                s.write("<c:showLeaderLines val=\"1\"></c:showLeaderLines>");
                writeOptionalLines("c:leaderLines", dl.getLeaderLines(), s);
            }
        }
        else
            writeDelete(s);

        s.write("</c:dLbls>");

    }

    /**
     * Writes the element named by tag with the line's spPr when the line is visible; an invisible
     * line writes nothing.
     */
    private void writeOptionalLines(String tag, B.ChartLine fl, StringWriter s)
    {
        if (!fl.isVisible())
            return;

        s.write("<" + tag + ">");

        writeSpPr(fl.getRWLine(), s);

        s.write("</" + tag + ">");

    }

    /**
     * Writes one dLbl for a point that has a label or style. The layout is written only when the
     * point has a label, and the rich text only when that label's style is not automatic text; the
     * flags always follow.
     */
    private void writeDataLabel(B.Series sd, int idx, StringWriter s)
    {
        DataPoint dp = sd.getDataPointImpl(idx);

        boolean th = dp.m_dataLabel.hasLabel()
                        || dp.m_dataLabel.hasStyle();
        if (!th)
            return;

        s.write("<c:dLbl>");

        s.write("<c:idx val=\"" + idx + "\"></c:idx>");

        // write the manual layout
        if (dp.m_dataLabel.hasLabel())
        {
            // add the layout
            writeLayout(dp.m_dataLabel.getLabelImpl(), s);
            if (!dp.m_dataLabel.getStyleImpl().isAutoText())
                writeRichText(dp.m_dataLabel.getLabelImpl(), s);
        }

        writeDataLabelFlags(dp.m_dataLabel, s);

        s.write("</c:dLbl>");
    }

    /**
     * Writes numFmt, dLblPos, the show flags, the separator and txPr for a label, in that order.
     */
    private void writeDataLabelFlags(B.DataLabel dl, StringWriter s)
    {
        if (dl.hasLabel())
            writeNumFormat(dl.getLabelImpl(), s);

        // position tag
        short dp = dl.getStyleImpl().getPosition();
        // Position 0 means none; a nonzero position indexes dLblPosNames at position minus one.
        if (dp != 0)
            s.write("<c:dLblPos val=\""
                            + dLblPosNames[dp-1] + "\"/>");

        // flags
        if (dl.hasLabel() || dl.hasStyle())
        {
            // m_sType is a bit set: 1 for series name, 2 for category name, 4 for value, 8 for
            // percent and 0x10 for bubble size. A value of 12 writes showVal and showPercent.
            int st = dl.getStyleImpl().m_sType;
            if ((st & 1) != 0)
                s.write("<c:showSerName val=\"1\"></c:showSerName>");

            if ((st & 2) != 0)
                s.write("<c:showCatName val=\"1\"></c:showCatName>");

            if ((st & 4) != 0)
                s.write("<c:showVal val=\"1\"></c:showVal>");

            if ((st & 8) != 0)
                s.write("<c:showPercent val=\"1\"></c:showPercent>");

            if ((st & 0x10) != 0)
                s
                        .write("<c:showBubbleSize val=\"1\"></c:showBubbleSize>");

            // must be after the show
            String sep = dl.getStyleImpl().m_separator;

            // When st is exactly 10, category name plus percent, a newline separator is not
            // written; for any other st a comma is not written. Any other separator, such as a
            // semicolon, is written as given.
            if (sep != null)
            {
                // a newline or comma separator is the default and is not written
                boolean def;
                if (st == 10)
                {
                    def = "\n".equals(sep);
                }
                else
                {
                    def = ",".equals(sep);
                }

                if (!def)
                    s.write("<c:separator>" + sep
                                    + "</c:separator>");
            }

        }
        // txPr is written only when the label has a label item.
        if (dl.hasLabel())
            writeTextProperties(dl.getLabelImpl(), s);
    }

    /**
     * Writes numFmt only for a value format that is not the default.
     */
    private void writeNumFormat(TextItem iv, StringWriter s)
    {
        if (!iv.isDefaultValueFormat())
        {
            s.write("<c:numFmt ");

            ZI.NumberFormat mf = iv.m_valueFormat;
            ZI.TextBuffer sb = new ZI.TextBuffer();
            ZI.UIClient tw = iv.getGroup();
            // The format code is made by unparsing the number format with the item's group and
            // that group's basic locale info, then it is XML-encoded.
            mf.unparse(tw, tw.getBasicLocaleInfo(), sb);
            s.write("formatCode=\""+XmlText.encodeXML(sb.toString())+"\" ");
            // sourceLinked is 1 when the value format is linked and 0 otherwise.
            s.write("sourceLinked=\"" + (iv.m_bValueFormatLinked ? "1" : "0")+"\"");

            s.write("/>");
        }

    }

    private void writeDelete(StringWriter s)
    {
        s.write("<c:delete val=\"1\"/>");
    }

    /**
     * Writes the axis ids a chart group refers to. They come from getAxisId, the same source
     * writeAxis uses for axId and crossAx, so the group and axis elements match.
     */
    private void writeAxIds(B.ChartGroup r, StringWriter s)
    {
        B.AxisGroup axgr = r.getAxes();

        s.write("<c:axId val=\"" + getAxisId(axgr, AXIS_X) + "\"/>");
        s.write("<c:axId val=\"" + getAxisId(axgr, AXIS_Y) + "\"/>");

        // The Z id is added only for 3-D groups.
        if (r.do3Dimensional())
            s.write("<c:axId val=\"" + getAxisId(axgr, AXIS_Z) + "\"/>");
    }

    /**
     * Axis ids are the hash codes of the axis objects, except the X axis of a non-primary group,
     * which always gets 1; writeAxis writes delete for id 1. An unknown selector returns -1.
     */
    private int getAxisId(B.AxisGroup b, int ax)
    {
        if (ax == AXIS_X)
            return b.isPrimary() ? b.getXAxisImpl().hashCode() : 1;
        if (ax == AXIS_Y)
            return b.getYAxisImpl().hashCode();
        if (ax == AXIS_Z)
            return b.getZAxisImpl().hashCode();
        return -1;
    }

    /**
     * Maps trend line type -1 to linear, and 0 to 4 to poly, exp, log, power and movingAvg; other
     * values give an empty string.
     */
    private String getTrendlineTypeName(int tt)
    {
        switch (tt)
        {
            case -1:
                return "linear";

            case 0:
                return "poly";

            case 1:
                return "exp";

            case 2:
                return "log";

            case 3:
                return "power";

            case 4:
                return "movingAvg";

            default:
                return "";

        }
    }

    private void writeTrendline(TrendLine tl, StringWriter s)
    {
        s.write("<c:trendline>");
        
        s.write("<c:name>"+XmlText.encodeXML(String.valueOf(tl.getName()))+"</c:name>");

        // trendlineType
        short trt = tl.getType();
        s.write("<c:trendlineType val=\""
                        + getTrendlineTypeName(trt) + "\"/>");

        // some type specific information
        switch (trt)
        {
            // Polynomial lines, type 0, add their order, and moving averages, type 4, add their
            // period; other types add neither.
            case 0:
                s.write("<c:order val=\"" + tl.getOrder() + "\"/>");
                break;

            case 4:
                s.write("<c:period val=\"" + tl.getPeriod()
                                + "\"/>");
                break;
        }

        // Forecast periods of 0.0 are left out; a forward value of 2.5 writes forward val 2.5.
        double db = tl.getForecastForward();
        if (db != 0.0)
            s.write("<c:forward val=\"" + db + "\"/>");

        db = tl.getForecastBackward();
        if (db != 0.0)
            s.write("<c:backward val=\"" + db + "\"/>");

        // write the intercept
        if (trt == 1
                || trt == -1
                || trt == 0)
            if (!tl.isAutoIntercept())
                s.write("<c:intercept val=\"" + tl.getIntercept()
                                + "\"/>");

        // dispRSqr and dispEq follow the intercept, which is written only for exp, linear and poly
        // lines whose intercept is not automatic.
        if (tl.isDisplayRSquared())
            s.write("<c:dispRSqr val=\"1\"/>");

        if (tl.isDisplayEquation())
            s.write("<c:dispEq val=\"1\"/>");

        // The trend line's own line format becomes its spPr.
        writeSpPr(tl.getRWLine(), s);

        s.write("</c:trendline>");
    }

    /**
     * Maps error value sources 1 to 3 to percentage, fixedVal and stdDev; other values return
     * null.
     */
    private String getErrValTypeName(int vt)
    {
        switch (vt)
        {
            case 1:
                return "percentage";

            case 2:
                return "fixedVal";

            case 3:
                return "stdDev";

            default:
                return null;
        }
    }

    /**
     * Writes one errBars element for a direction when either bar is visible, and nothing when
     * neither is.
     */
    private void writeErrBars(ErrorBar plus, ErrorBar minus,
            String sDir, StringWriter s)
    {
        boolean p = plus.isVisible();
        boolean m = minus.isVisible();

        if (!p && !m)
            return;

        s.write("<c:errBars>");

        s.write("<c:errDir val=\"" + sDir + "\"></c:errDir>");
        // errBarType is both when both bars show; otherwise it is plus or minus for the one
        // visible bar.
        s.write("<c:errBarType val=\""
                        + (p && m ? "both" : p ? "plus" : "minus")
                        + "\"></c:errBarType>");

        // The value type, end cap and value come from the plus bar when it is visible and from the
        // minus bar otherwise; with both visible, the minus bar's settings are not written.
        ErrorBar eb = p ? plus : minus;

        s.write("<c:errValType val=\""
                        + getErrValTypeName(eb.getSource())
                        + "\"></c:errValType>");

        // noEndCap
        if (!eb.isTeeTop())
            s.write("<c:noEndCap val=\"1\"></c:noEndCap>");

        s.write("<c:val val=\"" + eb.getValue()
                        + "\"></c:val>");

        // spPr comes from the same bar as the value settings.
        if (p)
            writeSpPr(plus.getRWLine(), s);
        else
            writeSpPr(minus.getRWLine(), s);

        s.write("</c:errBars>");

    }

    /**
     * Writes one reference element for a series part, preferring literal values from the data
     * source over a cell reference.
     */
    private void writeSeriesRef(B.Series sd, String element,
            int nSeriesPart, String sType, StringWriter s)
    {

        int index = sd.getIndex();

        // If the data source has a value array for the part, literal values are written and the
        // reference is not used.
        if (writeLiteralValues(sd, element, index, nSeriesPart, sType, s))
            return;

        String sRef = ((BookDataSource) dataSource).getSeries(index).getPart(
                nSeriesPart).getReference(true);

        // With no literal values and no reference string, the element is left out entirely.
        if (sRef == null)
            return;

        s.write("<" + element + ">");

        // A multi-level formula takes precedence over the data type; otherwise a type of text, in
        // any case, gives strRef and anything else gives numRef.
        boolean multi = ((BookDataSource) dataSource).isMultiLevelFormula(
                index, nSeriesPart);
        
        if (multi)
        {
           writeMultiLevelRef(sRef, s);
        }
        else if (sType.equalsIgnoreCase("text"))
            writeStrRef(sRef, s);
        else
        	writeNumRef(sRef, s);


        s.write("</" + element + ">");

    }

    
    private void writeMultiLevelRef(String sRef, StringWriter s)
    {
            s.write("<c:multiLvlStrRef>");
            s.write("<c:f>" + XmlText.encodeXML(sRef) + "</c:f>");
            s.write("</c:multiLvlStrRef>");
    }

    /**
     * numRef carries the formula and an empty numCache.
     */
    private void writeNumRef(String sRef, StringWriter s)
    {
            
            s.write("<c:numRef>");
            s.write("<c:f>" + XmlText.encodeXML(sRef) + "</c:f>");
            s.write("<c:numCache/>");
            s.write("</c:numRef>");

    }

    /**
     * Writes the part's values inline from the data source's value array and returns true, or
     * returns false when there is no array.
     */
    private boolean writeLiteralValues(B.Series sd, String element,
            int index, int sp, String sType, StringWriter s)
    {
        ZI.ValueArray arr = ((BookDataSource) dataSource).getValueArray(
                index, sp);
        if (arr == null)
            return false;

        // write a special literal tag here
        s.write("<" + element + ">");
        // A type of numeric, in any case, gives numLit; any other type gives strLit.
        String v = sType.equalsIgnoreCase("numeric") ? "c:numLit"
                : "c:strLit";
        s.write("<" + v + ">");

        // ptCount is the array's column count, while points come only from row 0; indexes past the
        // length of row 0 are skipped but still counted. With 5 columns and a first row of 3
        // values, ptCount is 5 and points 0 to 2 are written.
        int count = arr.getColCount();

        s.write("<c:ptCount val=\"" + count + "\"></c:ptCount>");

        for (int i = 0; i < count; i++)
        {
            // skip points beyond the first row of the value array
            if (i >= arr.m_rows[0].length)
                continue;

            s.write("<c:pt ");
            s.write("idx=\"" + i + "");
            
            s.write( "\">");
            s.write("<c:v>");
            ZI.CellValue val = arr.m_rows[0][i];

            // Numbers are written with String.valueOf; text values are formatted with the data
            // source's group and XML-encoded; any other type leaves c:v empty.
            if (sType.equalsIgnoreCase("numeric"))
            {
                s.write(String.valueOf(val.getNumber()));
            }
            else if (sType.equalsIgnoreCase("text"))
            {
                ZI.TextBuffer sb = new ZI.TextBuffer();
                val.getText(sb, ((BookDataSource) dataSource)
                        .getGroup());
                s.write(XmlText.encodeXML(sb.toString()));
            }

            s.write("</c:v>");

            s.write("</c:pt>");

        }

        // write the ending closing tag
        s.write("</" + v + ">");
        s.write("</" + element + ">");

        return true;
    }

    /**
     * Maps legend placements 0 to 4 to b, tr, t, r and l; other values return null.
     */
    private String getLegendPosition(int placement)
    {
        switch (placement)
        {
            case 0:
                return "b";

            case 1:
                return "tr";

            case 2:
                return "t";

            case 3:
                return "r";

            case 4:
                return "l";

            default:
                return null;
        }
    }

    private void writeLegend(B.Legend leg, StringWriter s)
    {
        // An invisible legend writes nothing.
        if (!leg.isVisible())
            return;

        s.write("<c:legend>");
        s.write("<c:legendPos val=\""
                        + getLegendPosition(leg.getPlacement())
                        + "\"></c:legendPos>");

        // Legend entries are written before the legend's layout, text properties and shape
        // properties.
        int ct = leg.getItemCount();
        for (int i = 0; i < ct; i++)
            writeLegendEntry(leg.getItemImpl(i), i, s);

        
        writeLayout(leg, s); // manual layout first
        writeTextProperties(leg, s);
        writeFormatSpPr(leg, s);
        s.write("</c:legend>");
    }

    /**
     * Writes a legendEntry only for an entry that is hidden or has its own label. Hidden entries
     * get delete and labelled ones get txPr, and an entry can get both.
     */
    private void writeLegendEntry(B.LegendEntry lz, int idx, StringWriter s)
    {
        boolean s0 = lz.isVisible();
        boolean s1 = lz.hasLabel();

        if (!s0 || s1)
        {
            s.write("<c:legendEntry>");
            s.write("<c:idx val=\"" + idx + "\"></c:idx>");

            if (!s0)
                writeDelete(s);

            if (s1)
            {
                writeTextProperties(lz.getLabelImpl(), s);
            }

            s.write("</c:legendEntry>");

        }

    }

    /**
     * Combines an area format's fill and line style into a FillLineFormat so the shared spPr
     * writer can handle it.
     */
    protected void writeElevationSpPr(AreaFormat format, StringWriter s)
    {
        FillLineFormat shapeFormat = new FillLineFormat(null, format.getFill(), format.getLineStyle());
        writeSpPr(shapeFormat, s);
    }

    // write background format
    protected void writeFormatSpPr(TextItem item, StringWriter s)
    {
        // The item's fill and line style form the background spPr; this serves the chart, titles,
        // the legend and the plot area.
        FillLineFormat shapeFormat = new FillLineFormat(null, item.getFill(), item.getLineStyle());
        writeSpPr(shapeFormat, s);
    }

    // general shared attributes (fill, pen...),
    // for drawing part of the chart
    // attributes applied to graphic elements
    protected void writeSpPr(ShapeFormat mw, StringWriter s)
    {
        // spPr is always written, even when empty; fill, line and shadow are added in that order
        // when used.
        s.write("<c:spPr>");
        
        if (mw.isFillUsed())
        {
            writeFill(mw.getFill(), s);
        }
        if (mw.isLineUsed())
        {
            writeLine(mw.getPen(), s);
        }
        writeShadow(mw, s);
        s.write("</c:spPr>");

    }

    /**
     * Writes a fixed black outer shadow effect when the format has a shadow, with constant
     * distance, direction and alignment.
     */
    private void writeShadow(ShapeFormat mw, StringWriter s)
    {
        if(!mw.isShadow())
            return;
        
        s.write( "<a:effectLst><a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"br\">\n"
                        + "<a:srgbClr val=\"000000\" />\n"
                        + "</a:outerShdw>\n"
                        + "</a:effectLst>");

    }

    // attributes applied to surfaces, like fill, etc.
    private void writeFill(O.FillFormat fl, StringWriter s)
    {
        // An automatic fill writes nothing. Solid is checked before pattern, a transparent fill
        // writes noFill only when it is not a gradient, and any other fill writes nothing.
        if (fl.isAuto())
            return;

        if (fl.isSolid())
        {
            writeFillOz(fl, s);
        }
        else if (fl.isPattern())
        {
            writePattFill(fl, s);
        }
        else if (!fl.isGradient() && fl.isTransparent())
            writeNoFill(s);
    }

    private void writeNoFill(StringWriter s)
    {
        s.write("<a:noFill/>");
    }

    /**
     * Writes the fill's gradient string verbatim when it has one; otherwise writes a solid fill in
     * the foreground colour.
     */
    protected void writeFillOz(O.FillFormat fl,
            StringWriter s)
    {
        String gradStr= fl.getGradientString();
        if(gradStr != null)
        {
        	s.write(gradStr);
        	return;
        }
        writeSolidFill(fl.getForegroundColor(), s);
    }

    /**
     * The colour argument is a palette index, resolved by getColorHex.
     */
    protected void writeSolidFill(int c, StringWriter s)
    {
        s.write("<a:solidFill>");
        s.write("<a:srgbClr val=\"" + getColorHex(c)
                        + "\"/>");
        s.write("</a:solidFill>");

    }

    /**
     * Wraps a palette colour in the given tag as srgbClr; pattern fills use it for their
     * foreground and background.
     */
    private void writeColorTag(String sClrTag, int clr,
            StringWriter s)
    {
        s.write("<" + sClrTag + ">");
        s
                .write("<a:srgbClr val=\"" + getColorHex(clr)
                        + "\"/>");
        s.write("</" + sClrTag + ">");
    }

    // access the color from the palette
    private String getColorHex(int n)
    {
        // The palette of the frame stored by SerializeChart turns the index into an RGB value,
        // which appendHex writes as six hex digits.
        int nColor = chartFrame.getPalette().getRGB(n);
        ZI.TextBuffer sb = new ZI.TextBuffer();
        sb.appendHex(nColor, 6);
        return sb.toString();
    }

    /**
     * Writes a preset pattern fill, then its foreground and background colours.
     */
    private void writePattFill(O.FillFormat fill, StringWriter s)
    {

        s.write("<a:pattFill prst=\"");
        s.write(getPatternName(fill.getPattern()) + "\">");

        writeColorTag("a:fgClr", fill.getForegroundColor(), s);
        writeColorTag("a:bgClr", fill.getBackgroundColor(), s);

        s.write("</a:pattFill>");
    }

    // maps a pattern index to its DrawingML preset name
    private String getPatternName(int p)
    {
        // Pattern indices 0 to 47 map to preset names; other values return null.
        switch(p)
        {

            case 0:
                return "pct5";
            case 1:
                return "pct50";
            case 2:
                return "ltDnDiag";
            case 3:
                return "vert";
            case 4:
                return "dashDnDiag";
            case 5:
                return "zigZag";
            case 6:
                return "divot";
            case 7:
                return "smGrid";
            case 8:
                return "pct10";
            case 9:
                return "pct60";
            case 10:
                return "ltUpDiag";
            case 11:
                return "horz";
            case 12:
                return "dashUpDiag";
            case 13:
                return "wave";
            case 14:
                return "dotGrid";
            case 15:
                return "lgGrid";
            case 16:
                return "pct20";
            case 17:
                return "pct70";
            case 18:
                return "dkDnDiag";
            case 19:
                return "narVert";
            case 20:
                return "dashHorz";
            case 21:
                return "diagBrick";
            case 22:
                return "dotDmnd";
            case 23:
                return "smCheck";
            case 24:
                return "pct25";
            case 25:
                return "pct75";
            case 26:
                return "dkUpDiag";
            case 27:
                return "narHorz";
            case 28:
                return "dashVert";
            case 29:
                return "horzBrick";
            case 30:
                return "shingle";
            case 31:
                return "lgCheck";
            case 32:
                return "pct30";
            case 33:
                return "pct80";
            case 34:
                return "wdDnDiag";
            case 35:
                return "dkVert";
            case 36:
                return "smConfetti";
            case 37:
                return "weave";
            case 38:
                return "trellis";
            case 39:
                return "openDmnd";
            case 40:
                return "pct40";
            case 41:
                return "pct90";
            case 42:
                return "wdUpDiag";
            case 43:
                return "dkHorz";
            case 44:
                return "lgConfetti";
            case 45:
                return "plaid";
            case 46:
                return "sphere";
            case 47:
                return "solidDmnd";
            default:
                return null;

        }
    }

    /**
     * Writes a:ln for a non-automatic line: the width when nonzero, then noFill for a transparent
     * line, or otherwise a solid fill and, unless solid, a dash preset.
     */
    private void writeLine(O.LineFormat ln, StringWriter s)
    {
        if (ln.isAuto())
            return;

        s.write("<a:ln ");

        // A width of 0 leaves out the w attribute; a width of 12700 writes w 12700.
        int stroke = ln.getWidthEMUs();

        if (stroke != 0)
            s.write("w=\"" + stroke + "\"");

        s.write(">");
        
        if(ln.isTransparent())
            writeNoFill(s);
        else
        {
            if(!ln.isAuto())
            {
                writeSolidFill(ln.getColor(), s);
            }
            
            // Dash style 1, solid, is not written; style 4 writes prstDash dash.
            short dash = (short) ln.getStyle();
            // solid is the default and is not written
            if (dash != 1)
            {
                s.write("<a:prstDash val=\""
                                + getDashName(dash) + "\"></a:prstDash>");
            }
        }

        s.write("</a:ln>");

    }

    /**
     * Maps dash styles 1 to 9 to preset names; other values return null.
     */
    private String getDashName(int e)
    {
        switch (e)
        {
            case 1:
                return "solid";

            case 2:
                return "dot";

            case 3:
                return "sysDash";

            case 4:
                return "dash";

            case 5:
                return "dashDot";

            case 6:
                return "lgDash";

            case 7:
                return "lgDashDot";

            case 8:
                return "lgDashDotDot";

            case 9:
                return "sysDashDotDot";

        }
        return null;
    }
    

    // Write both X & Y
	 private void writeAxes(B.AxisGroup b,StringWriter s)
	 {
		// Primary groups write X, Y and, when used, Z paired with Y. Other groups write Y before
		// X. A ZI.SXException from any axis stops the remaining axes of this group; it is printed and
		// serialization carries on.
		try {
			if (b.isPrimary())
			{

				// Each axis is passed the axis it crosses: X with Y, and Y with X.
				writeAxis(b, AXIS_X, AXIS_Y, s);
				writeAxis(b, AXIS_Y, AXIS_X, s);

				if (b.usesZAxis())
					writeAxis(b, AXIS_Z, AXIS_Y, s);
			}
			else
			{
				writeAxis(b, AXIS_Y, AXIS_X, s);
				writeAxis(b, AXIS_X, AXIS_Y, s);
			}
		}
		catch (ZI.SXException ace)
		{
			ace.printStackTrace();
		}

	 }

    /**
     * Writes one axis element, choosing catAx, valAx, dateAx or serAx from the scale type, and
     * fills it from this axis and its paired axis.
     */
    private void writeAxis(B.AxisGroup b, int type,
            int pair, StringWriter s) throws ZI.SXException
    {
        Axis axis = null;
        if (type == AXIS_Y)
            axis = b.getYAxisImpl();
        else if (type == AXIS_Z)
            axis = b.getZAxisImpl();
        else
            axis = b.getXAxisImpl();

        Axis ax2 = null;

        // The pair is the Y axis when Y is asked for; any other pair selector gives the X axis.
        if (pair == AXIS_Y)
            ax2 = b.getYAxisImpl();
        else
            ax2 = b.getXAxisImpl();

        Scale sc = axis.getScale();

        String tag = null;

        // Scale type 1 gives valAx, 2 gives dateAx, 3 gives serAx, and anything else gives catAx.
        short str = axis.getScale().getType();

        switch (str)
        {
            case 2:
                tag = "c:dateAx";
                break;

            case 1:
                tag = "c:valAx";
                break;

            case 3:
                tag = "c:serAx";
                break;

            default:
                tag = "c:catAx";
                break;

        }

        s.write("<" + tag + ">");
        // axis starts
        // write the ID
        int aid = getAxisId(b, type);
        // The id comes from getAxisId, so it matches the axId entries of the chart groups.
        s.write("<c:axId val=\"" + aid + "\"/>");

        s.write("<c:scaling>");

        // Category and series scales write only the orientation; value and date scales also add
        // their manual limits.
        switch (str)
        {
            case 0:
            case 3:
                writeOrientation(sc, s);
                break;

            case 1:
                writeValueScaling(axis.getValueScaleImpl(), s);
                break;

            case 2:
                writeTimeScaling(axis.getTimeScaleImpl(), s);
                break;
        }

        // After scaling, delete is written for id 1, the X axis of a non-primary group, or for any
        // invisible axis.
        s.write("</c:scaling>");

        // if secondary signal the attribute delete
        if (aid == 1)
            writeDelete( s);
                else if(!axis.isVisible())
                    writeDelete(s);

        // axis position
        s.write("<c:axPos val=\"" + getAxPos(b, type)
                        + "\"/>");

        // Major and minor grid lines, then the title and number format, follow axPos.
        writeOptionalLines("c:majorGridlines", axis
                .getMajorGrid(), s);

        writeOptionalLines("c:minorGridlines", axis
                .getMinorGrid(), s);

        // axis labels, title
        writeTitle(axis.getTitle(), s);

        // WRITE FORMAT
        writeNumFormat(axis.getLabels(), s);

        // Tick marks are written only for non-default styles, while tickLblPos is always written.
        if (!axis.getMajorTick().isDefaultStyle())
            s.write("<c:majorTickMark val=\""
                            + getTickMark(axis.getMajorTick()
                                    .getStyle()) + "\"/>");

        if (!axis.getMinorTick().isDefaultStyle())
            s.write("<c:minorTickMark val=\""
                            + getTickMark(axis.getMinorTick()
                                    .getStyle()) + "\"/>");

        // tickLabel position
        s.write("<c:tickLblPos val=\""
                        + getTickLabelPos(axis.getMajorTick()
                                .getLabelPosition()) + "\"/>");

        // crossAxis
        s.write("<c:crossAx val=\"" + getAxisId(b, pair)
                        + "\"/>");

        // The crossing settings are read from the paired axis, not from this one.
        writeCrosses(ax2, b.isPrimary(), s);

        // Value axes write their manual units and display units; other axes write auto 1 and their
        // own spacing.
        if (str == 1) //value axis
        {
            ValueScale scale = axis.getValueScaleImpl();
            if (!scale.isAutoMajorUnit())
                s.write("<c:majorUnit val=\""
                                + scale.getMajorUnit() + "\"/>");

            if (!scale.isAutoMinorUnit())
                s.write("<c:minorUnit val=\""
                                + scale.getMinorUnit() + "\"/>");

            // Display unit 0 writes nothing, -1 writes custUnit from displayUnitValue, and any
            // other value writes a built-in unit; for example, 3 writes tenThousands.
            if (scale.displayUnit != 0)
                if (scale.displayUnit == -1)

                    s
                            .write("<c:dispUnits><c:custUnit val=\""
                                    + scale.displayUnitValue
                                    + "\" /></c:dispUnits>");
                else
                {
                    String sUnit = getBuiltInUnit(scale.displayUnit);
                    s
                            .write("<c:dispUnits><c:builtInUnit val=\""
                                    + sUnit
                                    + "\" /></c:dispUnits>");
                }
        }
        else
        {
            s.write("<c:auto val=\"1\"/>");

            if (str == 0) // category axis
            {
                // A label offset of -1 is left out.
                int nSkip = axis.getSeriesScale().getOffset();
                if (nSkip != -1)
                    s.write("<c:lblOffset val=\"" + nSkip
                            + "\"/>");
            }

            if (str == 2) // time scale
            {
                DateScale st = axis.getTimeScaleImpl();

                // A date axis writes its major unit and time unit only when the major unit is
                // manual.
                if (!st.isAutoMajorUnit())
                {
                    int spacing = st.getMajorUnitInterval();
                    s.write("<c:majorUnit val=\"" + spacing
                                    + "\"></c:majorUnit>");
                    String tm = getTimeUnit(st.getMajorUnitType());

                    s.write("<c:majorTimeUnit val=\"" + tm
                                    + "\"></c:majorTimeUnit>");
                }

            }
            else if (str == 0
                    || str == 3)
            {
                // Category and series axes always write the tick label skip and the tick mark
                // skip.
                B.SeriesScale ss = axis.getSeriesScale();
                int tc = ss.getTickLabelFrequency();

                s.write("<c:tickLblSkip val=\"" + tc
                                + "\"/>");

                int tm = ss.getTickFrequency();
                s.write("<c:tickMarkSkip val=\"" + tm
                        + "\"/>");
            }
        }

        // The text properties of the axis labels and the axis line come last.
        writeTextProperties(axis.getLabels(), s);

        writeSpPr(axis.getRWLine(), s);

        s.write("</" + tag + ">");
        // axis ends
    }

    /**
     * Maps display units 1 to 9 to built-in unit names; other values return null.
     */
    private String getBuiltInUnit(int dispuTnit)
    {
        switch(dispuTnit)
        {
            case 1:
                return "hundreds";
            case 2:
                return "thousands";
            case 3:
                return "tenThousands";
            case 4:
                return "hundredThousands";
            case 5:
                return "millions";
            case 6:
                return "tenMillions";
            case 7:
                return "hundredMillions";
            case 8:
                return "billions";
            case 9:
                return "trillions";
                        
        }
        return null;
    }

    /**
     * Unit types 0 to 4 map to days, 5 and 6 to months, and 7 to years; others return null.
     */
    private String getTimeUnit(int ti)
    {
        switch (ti)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return "days";

            case 5:
            case 6:
                return "months";

            case 7:
                return "years";
        }

        return null;
    }

    /**
     * Reverse order writes maxMin; otherwise minMax is written.
     */
    private void writeOrientation(Scale s, StringWriter r)
    {
        r.write("<c:orientation val=\""
                + (s.isReverseOrder() ? "maxMin" : "minMax") + "\"/>");
    }

    /**
     * Writes logBase 10 for logarithmic scales before the orientation, then the manual max and
     * min. An SXException is printed, and the remaining elements are then not written.
     */
    private void writeValueScaling(ValueScale s, StringWriter r)
    {
        try
        {
            // this has to go first if it exists
            if (s.isLogarithmic())
                r.write("<c:logBase val=\"10\"/>");

            writeOrientation(s, r);

            if (!s.isAutoMaximum())
                r.write("<c:max val=\"" + s.getMaximum()
                        + "\"/>");

            if (!s.isAutoMinimum())
                r.write("<c:min val=\"" + s.getMinimum()
                        + "\"/>");

        }
        catch (ZI.SXException se)
        {
            se.printStackTrace();
        }
    }

    /**
     * Writes the orientation and the manual max and min for a date scale; an SXException is
     * printed and ends the scaling there.
     */
    private void writeTimeScaling(DateScale s, StringWriter r)
    {
        try
        {

            writeOrientation(s, r);

            if (!s.isAutoMaximum())
                r.write("<c:max val=\"" + s.getMaximum()
                                + "\"></c:max>");

            if (!s.isAutoMinimum())
                r.write("<c:min val=\"" + s.getMinimum()
                                + "\"></c:min>");
        }
        catch (ZI.SXException se)
        {
            se.printStackTrace();
        }
    }

    /**
     * Maps tick label positions 0 to 3 to none, low, high and nextTo; others return null.
     */
    private String getTickLabelPos(int lb)
    {
        switch (lb)
        {
            case 0:
                return "none";

            case 1:
                return "low";

            case 2:
                return "high";

            case 3:
                return "nextTo";

            default:
                return null;
        }
    }

    /**
     * Maps tick mark styles 0 to 3 to none, in, out and cross; others return null.
     */
    private String getTickMark(int tm)
    {
        switch (tm)
        {
            case 0:
                return "none";

            case 1:
                return "in";

            case 2:
                return "out";

            case 3:
                return "cross";

            default:
                return null;
        }
    }

    /**
     * A Y axis goes left or right when vertical, and bottom or top when not, by primary or
     * secondary group. X and Z axes go left when the group's X axis is vertical and bottom
     * otherwise.
     */
    private String getAxPos(B.AxisGroup b, int ax)
    {
        if (ax == AXIS_Y)
        {
            boolean th = b.isPrimary();
            return b.getYAxisImpl().isVertical() ? (th ? "l" : "r")
                    : (th ? "b" : "t");
        }
        else
        {
            return b.getXAxisImpl().isVertical() ? "l" : "b";
        }

    }

    /**
     * Writes the crossing point and, for category scales, crossBetween, using the axis passed in,
     * which writeAxis supplies as the paired axis.
     */
    private void writeCrosses(Axis a, boolean primary, StringWriter xml)
            throws ZI.SXException
    {
        Scale sc = a.getScale();
        String val = getCrossesValue(sc);
        // An axis of type 0 in a non-primary group always crosses at max. Other axes use
        // getCrossesValue, and when that returns null, crossesAt with the scale's intersection
        // value.
        if (a.getType() == AXIS_X - 1 && !primary)
        {
            xml.write("<c:crosses val=\"max\"></c:crosses>");
        }
        else
        {
            if (val != null)
            {
                xml.write("<c:crosses val=\"" + val
                                + "\"></c:crosses>");
            }
            else
            {
                xml.write("<c:crossesAt val=\""
                        + sc.getIntersection() + "\"></c:crossesAt>");
            }
        }

        // crossBetween is written only when the scale type is 0; it is between or midCat according
        // to the category scale.
        if (sc.getType() == 0)
        {
            B.CategoryScale cs = a.getCategoryScaleImpl();
            xml.write("<c:crossBetween val=\""
                            + (cs.isCrossBetween() ? "between" : "midCat")
                            + "\"></c:crossBetween>");
        }

    }

    /**
     * Checks cross-at-max first, then min, then automatic intersection; the first flag set wins,
     * and when none is set the result is null.
     */
    private String getCrossesValue(Scale s)
    {
        if (s.isCrossMax())
            return "max";

        if (s.m_bCrossMin)
            return "min";

        if (s.m_bAutoIntersection)
            return "autoZero";

        return null;
    }
    
   
    /**
     * Rich text goes in tx/rich, while writeTextProperties wraps the same body in txPr.
     */
    private void writeRichText(TextItem d, StringWriter s)
    {
        s.write("<c:tx>");
        s.write("<c:rich>");
        writeTextBody(d, s);
        s.write("</c:rich>");
        s.write("</c:tx>");
    }

    private void writeTextProperties(TextItem d, StringWriter s)
	{
		s.write("<c:txPr>");
		writeTextBody(d, s);
		s.write("</c:txPr>");
	}
    
	private void writeTextBody(TextItem d, StringWriter s)
	{
		// writes the paragraphs and their runs
		TextBodyWriter pgWriter = new TextBodyWriter(book, this);
		// A new TextBodyWriter is made for every text item, with the workbook and this writer.
		pgWriter.writeTextContainer(d, s);
	}

    /**
     * Stacked gives percentStacked or stacked, and anything else gives standard; clustered is
     * never written here.
     */
    private void writeGrouping(B.ChartGroup r, StringWriter s)
    {
        String g;
        if (r.isStacked())
            g = r.isPercent() ? "percentStacked" : "stacked";
        else
            g = "standard";

        s.write("<c:grouping val=\"" + g + "\"/>");
    }

    private void writeView3D(B.View3D v, StringWriter s)
    {
        s.write("<c:view3D>");

        // Elevation 15, rotation 20 and height ratio 100 are left out. The depth ratio is left out
        // only when it is 100 and doUsePerspective is true. When doUsePerspective is true, rAngAx
        // 1 is written; otherwise perspective gets the distance.
        boolean p = v.doUsePerspective();

        // default rotations
        int defEl = 15;
        int defRot = 20;
        int defHeight = 100;

        int tmp = v.getElevation();
        if (tmp != defEl)
            s.write("<c:rotX val=\"" + tmp + "\"></c:rotX>");

        tmp = v.getHeightRatio();
        if (tmp != defHeight)
            s
                    .write("<c:hPercent val=\"" + tmp
                            + "\"></c:hPercent>");

        tmp = v.getRotation();
        if (tmp != defRot)
            s.write("<c:rotY val=\"" + tmp + "\"></c:rotY>");

        tmp = v.getDepthRatio();
        if (tmp != defHeight || !p)
            s.write("<c:depthPercent val=\"" + tmp
                            + "\"></c:depthPercent>");

        if (p)
            s.write("<c:rAngAx val=\"1\"></c:rAngAx>");
        else
            s.write("<c:perspective val=\"" + v.getDistance()
                            + "\"></c:perspective>");

        s.write("</c:view3D>");
    }

    /**
     * Up/down bars are written only for 2-D groups whose bars are visible, with a fixed gap width
     * of 150 followed by the up and down bars.
     */
    private void writeUpDownBars(B.ChartGroup th, StringWriter s)
    {
        if (th.do3Dimensional() || !th.isUpDownBarsVisible())
            return;

        s.write("<c:upDownBars>");

        // gap width is always fixed
        s.write("<c:gapWidth val=\"150\"></c:gapWidth>");
        writeUpBars(th, s);
        writeDownBars(th, s);

        s.write("</c:upDownBars>");
    }

    private void writeUpBars(B.ChartGroup r, StringWriter s)
    {
        // writeUpDownBars checks visibility before calling this, so the assertion does not fire
        // from that call; both bar writers keep the same precondition.
        if (!r.isUpDownBarsVisible())
        {
            throw new AssertionError();
        }
        s.write("<c:upBars>");
        writeElevationSpPr(r.getStockUpBars(), s);
        s.write("</c:upBars>");
    }

    private void writeDownBars(B.ChartGroup r, StringWriter s)
    {
        if (!r.isUpDownBarsVisible())
        {
            throw new AssertionError();
        }
        s.write("<c:downBars>");
        writeElevationSpPr(r.getStockDownBars(), s);
        s.write("</c:downBars>");
    }

}
