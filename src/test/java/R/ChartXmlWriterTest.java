/*
 * Builds in-memory charts on a one-sheet workbook, serializes them with ChartXmlWriter into chart
 * XML and checks the parsed elements and attributes. The chart helper attaches one ChartGroup to
 * the primary axis group and points each series at SeriesData ranges on Sheet1 through the shared
 * BookDataSource. Each test then changes group, series, axis or frame fields and calls write
 * again, so every later assertion block relies on the state left by the earlier ones. Parsing with
 * a namespace-aware DOM builder makes ill-formed output fail the test, and lookups use prefixed
 * tag names such as c:ser.
 */
package R;

import static org.junit.Assert.*;

import B.TrendLine;
import B.AxisGroup;
import B.ErrorBar;
import B.DateScale;
import B.Location;
import B.TextItem;
import B.ValueScale;
import B.Series;
import B.DataPoint;
import B.ChartGroup;
import B.LegendEntry;
import ZI.ValueArray;
import ZI.NumberFormat;
import ZI.UIClient;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChartXmlWriterTest {
    /**
     * JUnit creates a new instance of the class for each test method, so every test starts with
     * its own workbook, Sheet1 and data source.
     */
    private final Workbook book = new Workbook(new UIClient(1033));
    private final Sheet sheet = book.addSheet("Sheet1");
    private final BookDataSource data = new BookDataSource(book);

    /** a chart with one group of the type on the primary axes; series i reads column i+1 of Sheet1 (name in row 1, values in rows 2-5) and categories in A */
    private ChartFrame chart(int type, int seriesCount) {
        ChartFrame f = new ChartFrame(sheet, data);
        // Index 0 of m_axes is the primary axis group, so every group built here plots on the
        // primary axes.
        ChartGroup g = new ChartGroup(type, f.m_chart.m_plot.m_axes[0]);
        g.m_series = new Series[seriesCount];
        // Replacing data.m_series drops any earlier series data, and index i of g.m_series pairs
        // with index i here.
        data.m_series = new SeriesData[seriesCount];
        for (int i = 0; i < seriesCount; i++) {
            g.m_series[i] = new Series(type, i);
            SeriesData s = data.m_series[i] = new SeriesData();
            // Coordinates are zero-based row, column, row, column: for i = 0 part 0 is
            // Sheet1!$B$1, part 2 (1,0,4,0) is $A$2:$A$5 and part 3 (1,5,4,5) is $F$2:$F$5, as
            // later assertions show.
            s.m_parts[0] = new SeriesData(sheet, 0, i + 1, 0, i + 1);
            s.m_parts[1] = new SeriesData(sheet, 1, i + 1, 4, i + 1);
            s.m_parts[2] = new SeriesData(sheet, 1, 0, 4, 0);
            s.m_parts[3] = new SeriesData(sheet, 1, 5, 4, 5);
        }
        f.m_chart.m_plot.m_groups.add(g);
        return f;
    }

    private static ChartGroup group(ChartFrame f) {
        // Always returns the group added by chart(), even after a test adds a second group.
        return (ChartGroup) f.m_chart.m_plot.m_groups.getObject(0);
    }

    /** writes the chart and parses it; the parse fails where the XML is not well-formed */
    private static Element write(ChartFrame f) throws Exception {
        StringWriter s = new StringWriter();
        // Writing into a StringWriter keeps the whole XML as text so it can be parsed back.
        new ChartXmlWriter().SerializeChart(s, f);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness DOM nodes report a null local name, which would break
        // getLocalName and getAttributeNS in the tests.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(s.toString()))).getDocumentElement();
    }

    private static Element first(Element e, String tag) {
        // getElementsByTagName matches the prefixed name literally and searches all descendants in
        // document order, so the match may be deeply nested; item(0) is null where there is none.
        return (Element) e.getElementsByTagName(tag).item(0);
    }

    /** the val attribute of the first such element, null where there is none */
    private static String val(Element e, String tag) {
        Element x = first(e, tag);
        // getAttribute gives an empty string, not null, where the element exists without a val
        // attribute.
        return x == null ? null : x.getAttribute("val");
    }

    private static int count(Element e, String tag) {
        // Counts every descendant with that name, not only direct children.
        return e.getElementsByTagName(tag).getLength();
    }

    private static String[] vals(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        String[] v = new String[l.getLength()];
        for (int i = 0; i < v.length; i++)
            v[i] = ((Element) l.item(i)).getAttribute("val");
        return v;
    }

    /**
     * Type 0 with two series produces a barChart; the second half of the test changes the same
     * group to check horizontal and percent-stacked output.
     */
    @Test
    public void clusteredColumnChartWithTitleLegendAndAxes() throws Exception {
        ChartFrame f = chart(0, 2);
        f.m_nStyle = 2;
        f.m_chart.m_title.m_bVisible = true;
        f.m_chart.m_title.m_sText = "Sales & costs";
        f.m_chart.m_legend.m_bVisible = true;
        // The assertions show placement 3 written as legendPos "r".
        f.m_chart.m_legend.m_nPlacement = 3;
        // The hidden entry should be written with a c:delete, while the entry with its own label
        // is written with only its index, so both indices 0 and 1 appear but only one delete.
        LegendEntry hidden = new LegendEntry(), own = new LegendEntry();
        hidden.m_bVisible = false;
        own.m_label = new TextItem();
        f.m_chart.m_legend.m_items = new LegendEntry[] { hidden, own };
        // With a data title set, no autoTitleDeleted is written; clearing it further down makes
        // the writer emit autoTitleDeleted with val 1.
        data.m_sTitle = "Sales";
        ChartGroup g = group(f);
        g.m_bClustered = true;
        g.m_nGapWidth = 80;
        // The ratio's sign is flipped on output: -100 is expected as overlap 100.
        g.m_nBarGapRatio = -100;
        g.m_seriesLines.m_bVisible = true;
        Element c = write(f);
        assertEquals("chartSpace", c.getLocalName());
        assertEquals("2", val(c, "c:style"));
        assertEquals("Sales & costs", first(first(c, "c:title"), "a:t").getTextContent());
        assertEquals(0, count(c, "c:autoTitleDeleted"));
        Element bar = first(c, "c:barChart");
        assertEquals("col", val(bar, "c:barDir"));
        assertEquals("clustered", val(bar, "c:grouping"));
        assertEquals("80", val(bar, "c:gapWidth"));
        assertEquals("100", val(bar, "c:overlap"));
        assertEquals(1, count(bar, "c:serLines"));
        assertEquals(2, count(bar, "c:ser"));
        String[] ids = vals(bar, "c:axId");
        // The axis ids listed inside barChart must equal those declared on catAx and valAx, in
        // that order, and the category axis must cross the value axis by id.
        assertArrayEquals(ids, new String[] { val(first(c, "c:catAx"), "c:axId"), val(first(c, "c:valAx"), "c:axId") });
        assertEquals(ids[1], val(first(c, "c:catAx"), "c:crossAx"));
        Element legend = first(c, "c:legend");
        assertEquals("r", val(legend, "c:legendPos"));
        assertArrayEquals(new String[] { "0", "1" }, vals(legend, "c:idx"));
        assertEquals(1, count(legend, "c:delete"));

        // The assertions below show type 4 written as barDir "bar". With stacked and percent both
        // set, grouping becomes percentStacked. Gap width 150 and ratio 0 write neither gapWidth
        // nor overlap.
        g.m_sType = 4;
        g.m_bStacked = g.m_bPercent = true;
        g.m_nGapWidth = 150;
        g.m_nBarGapRatio = 0;
        data.m_sTitle = null;
        // Here bar holds the whole chartSpace, so the lookups search the entire document.
        bar = write(f);
        assertEquals("bar", val(bar, "c:barDir"));
        assertEquals("percentStacked", val(bar, "c:grouping"));
        assertEquals(0, count(bar, "c:gapWidth") + count(bar, "c:overlap"));
        assertEquals("1", val(bar, "c:autoTitleDeleted"));
    }

    @Test
    public void lineChartsIn2DAnd3DAndStock() throws Exception {
        ChartFrame f = chart(1, 1);
        ChartGroup g = group(f);
        g.m_stockHighLowLines.m_bVisible = true;
        g.m_stockDropLines.m_bVisible = true;
        g.m_bUpDownBarsVisible = true;
        Element c = write(f);
        Element line = first(c, "c:lineChart");
        assertEquals("standard", val(line, "c:grouping"));
        assertEquals("1", val(line, "c:marker"));
        assertEquals(2, count(line, "c:hiLowLines") + count(line, "c:dropLines"));
        Element bars = first(line, "c:upDownBars");
        // No gap width was set on the up/down bars, yet 150 is expected.
        assertEquals("150", val(bars, "c:gapWidth"));
        assertEquals(2, count(bars, "c:upBars") + count(bars, "c:downBars"));

        // In 3D the chart becomes line3DChart with gapDepth and a view3D. Hi-low lines, up/down
        // bars and markers are not written.
        g.m_b3D = true;
        g.m_nGapDepth = 200;
        c = write(f);
        line = first(c, "c:line3DChart");
        assertEquals("200", val(line, "c:gapDepth"));
        assertEquals(0, count(line, "c:hiLowLines") + count(line, "c:upDownBars") + count(line, "c:marker"));
        assertEquals(1, count(c, "c:view3D"));

        g.m_b3D = false;
        // The stock lines and up/down bars set earlier stay on; with m_bPercent on a 2D line group
        // the writer chooses stockChart. That element keeps upDownBars but has no grouping or
        // marker.
        g.m_bPercent = true;
        Element stock = first(write(f), "c:stockChart");
        assertEquals(0, count(stock, "c:grouping") + count(stock, "c:marker"));
        assertEquals(1, count(stock, "c:upDownBars"));
    }

    @Test
    public void areaPieAndDoughnutCharts() throws Exception {
        // Type 2 is an area chart; stacked maps to grouping "stacked" and it keeps both axis ids.
        ChartFrame f = chart(2, 1);
        ChartGroup g = group(f);
        g.m_bStacked = true;
        g.m_bVaryColors = true;
        Element area = first(write(f), "c:areaChart");
        assertEquals("stacked", val(area, "c:grouping"));
        assertEquals("1", val(area, "c:varyColors"));
        assertEquals(2, count(area, "c:axId"));

        // Group and series are both switched to type 6 so the pie is written with the series' own
        // explosion. A pie chart has no axes, so no axId, catAx or valAx appears anywhere.
        g.m_sType = 6;
        g.m_series[0].m_sType = 6;
        g.m_series[0].m_nExplosion = 25;
        g.m_nStartAngle = 90;
        Element c = write(f);
        Element pie = first(c, "c:pieChart");
        assertEquals("90", val(pie, "c:firstSliceAng"));
        assertEquals("25", val(pie, "c:explosion"));
        assertEquals(0, count(pie, "c:axId") + count(c, "c:catAx") + count(c, "c:valAx"));

        g.m_b3D = true;
        // The 3D pie drops firstSliceAng even though the start angle is still 90.
        assertEquals(0, count(first(write(f), "c:pie3DChart"), "c:firstSliceAng"));

        g.m_b3D = false;
        // Type 7 reuses the start angle of 90 from above and adds holeSize from
        // m_nDoughnutPercent.
        g.m_sType = 7;
        g.m_nDoughnutPercent = 60;
        Element doughnut = first(write(f), "c:doughnutChart");
        assertEquals("90", val(doughnut, "c:firstSliceAng"));
        assertEquals("60", val(doughnut, "c:holeSize"));
    }

    @Test
    public void ofPieSplitsByEachType() throws Exception {
        // Type 10 gives an ofPieChart; by default it has auto split with no splitPos and a second
        // pie size of 75.
        ChartFrame f = chart(10, 1);
        ChartGroup g = group(f);
        g.m_series[0].m_points = new DataPoint[] { new DataPoint(), new DataPoint(), new DataPoint() };
        // The bar flag selects ofPieType "bar" rather than a second pie.
        g.m_bBOPPOPTypeBar = true;
        Element pie = first(write(f), "c:ofPieChart");
        assertEquals("bar", val(pie, "c:ofPieType"));
        assertEquals("auto", val(pie, "c:splitType"));
        assertEquals(0, count(pie, "c:splitPos"));
        assertEquals("75", val(pie, "c:secondPieSize"));

        g.m_bBOPPOPAutoSplit = false;
        g.m_nBOPPOPSplitPosition = 3;
        g.m_dBOPPOPSplitValue = 2.5;
        g.m_nBOPPOPSplitPercent = 20;
        // Split types 0, 1 and 2 map to pos, val and percent, each taking its own field as
        // splitPos. For example, type 1 writes splitType "val" with splitPos "2.5" from
        // m_dBOPPOPSplitValue.
        String[][] expected = { { "pos", "3" }, { "val", "2.5" }, { "percent", "20" } };
        for (int type = 0; type < 3; type++) {
            g.m_sBOPPOPSplitType = (short) type;
            pie = write(f);
            assertArrayEquals(expected[type], new String[] { val(pie, "c:splitType"), val(pie, "c:splitPos") });
        }

        // Type 3 is a custom split. Each set bit of m_customSplit, here 0 and 2, becomes a
        // secondPiePt inside custSplit, and no splitPos is written.
        g.m_sBOPPOPSplitType = 3;
        g.m_customSplit.set(0);
        g.m_customSplit.set(2);
        pie = write(f);
        assertEquals("cust", val(pie, "c:splitType"));
        assertArrayEquals(new String[] { "0", "2" }, vals(first(pie, "c:custSplit"), "c:secondPiePt"));
        assertEquals(0, count(pie, "c:splitPos"));
    }

    @Test
    public void scatterAndBubbleCharts() throws Exception {
        // Type 8 is a scatter chart: categories (part 2, column A) become xVal, values become
        // yVal, and no cat or bubbleSize is written.
        ChartFrame f = chart(8, 1);
        Series s = group(f).m_series[0];
        s.m_marker = new B.Marker();
        // The assertions show marker style 2 written as symbol "diamond" together with
        // scatterStyle "lineMarker".
        s.m_marker.m_nStyle = 2;
        s.m_marker.m_nSize = 7;
        Element scatter = first(write(f), "c:scatterChart");
        assertEquals("lineMarker", val(scatter, "c:scatterStyle"));
        assertEquals("diamond", val(scatter, "c:symbol"));
        assertEquals("7", val(scatter, "c:size"));
        assertEquals("Sheet1!$A$2:$A$5", first(first(scatter, "c:xVal"), "c:f").getTextContent());
        assertEquals(1, count(scatter, "c:yVal"));
        assertEquals(0, count(scatter, "c:cat") + count(scatter, "c:bubbleSize"));

        // Type 9 turns the chart into bubbles, with bubbleSize read from part 3, column F. With
        // invert-negative set, both showNegBubbles and invertIfNegative are expected to be 1.
        // Markers are not written.
        group(f).m_sType = s.m_sType = 9;
        group(f).m_nBubbleSize = 50;
        s.m_bInvertNegative = true;
        Element bubble = first(write(f), "c:bubbleChart");
        assertEquals("Sheet1!$F$2:$F$5", first(first(bubble, "c:bubbleSize"), "c:f").getTextContent());
        assertEquals("50", val(bubble, "c:bubbleScale"));
        assertEquals("1", val(bubble, "c:showNegBubbles"));
        assertEquals("1", val(bubble, "c:invertIfNegative"));
        assertEquals(0, count(bubble, "c:marker"));
    }

    @Test
    public void valueCategoryDateAndSecondaryAxes() throws Exception {
        ChartFrame f = chart(1, 1);
        AxisGroup axes = f.m_chart.m_plot.m_axes[0];
        ValueScale v = (ValueScale) axes.m_yAxis.m_scale;
        v.m_bLogarithmic = true;
        // Only scale fields whose auto flags are off are written. Doubles appear in Java's
        // toString form, so 1000 becomes "1000.0", while logBase is "10".
        v.m_bAutoMaximum = v.m_bAutoMinimum = v.m_bAutoMajorUnit = false;
        v.m_dMaximum = 1000;
        v.m_dMinimum = 10;
        v.m_dMajorUnit = 10;
        // Display unit 2 is expected as builtInUnit "thousands".
        v.displayUnit = 2;
        B.CategoryScale cat = (B.CategoryScale) axes.m_xAxis.m_scale;
        cat.m_nOffset = 50;
        cat.m_nTickLabelFrequency = 2;
        cat.m_nTickFrequency = 3;
        // Turning off cross-between on the category scale writes crossBetween "midCat" on the
        // value axis, not on the category axis.
        cat.m_bCrossBetween = false;
        cat.m_bReverseOrder = true;
        // Major tick style 1 is expected as "in"; the minor tick mark is left out.
        axes.m_xAxis.m_majorTick.m_nStyle = 1;
        axes.m_yAxis.m_majorGrid.m_bVisible = true;
        Element c = write(f);
        Element val = first(c, "c:valAx");
        assertEquals("10", val(val, "c:logBase"));
        assertEquals("1000.0", val(val, "c:max"));
        assertEquals("10.0", val(val, "c:min"));
        assertEquals("10.0", val(val, "c:majorUnit"));
        assertEquals("thousands", val(val, "c:builtInUnit"));
        assertEquals("midCat", val(val, "c:crossBetween"));
        assertEquals(1, count(val, "c:majorGridlines"));
        Element catAx = first(c, "c:catAx");
        assertEquals("maxMin", val(catAx, "c:orientation"));
        assertEquals("50", val(catAx, "c:lblOffset"));
        assertEquals("2", val(catAx, "c:tickLblSkip"));
        assertEquals("3", val(catAx, "c:tickMarkSkip"));
        assertEquals("in", val(catAx, "c:majorTickMark"));
        assertEquals(0, count(catAx, "c:minorTickMark"));

        // A display unit of -1 switches to a custom unit, written as custUnit "250.0".
        v.displayUnit = -1;
        v.displayUnitValue = 250;
        DateScale date = new DateScale();
        date.m_bAutoMajorUnit = false;
        // Unit type 5 is expected as majorTimeUnit "months". The major unit comes out as 1 even
        // though no value was set for it.
        date.m_nMajorUnitType = 5;
        axes.m_xAxis.m_scale = date;
        c = write(f);
        assertEquals("250.0", val(first(c, "c:valAx"), "c:custUnit"));
        Element dateAx = first(c, "c:dateAx");
        assertEquals("1", val(dateAx, "c:majorUnit"));
        assertEquals("months", val(dateAx, "c:majorTimeUnit"));

        // The category scale is restored so the secondary group is checked against a plain
        // category axis.
        axes.m_xAxis.m_scale = cat;
        AxisGroup second = new AxisGroup();
        second.m_bPrimary = false;
        f.m_chart.m_plot.m_axes = new AxisGroup[] { axes, second };
        // A second line group on the secondary axes makes the writer emit a second catAx and
        // valAx. The secondary category axis gets id 1 and is deleted. The secondary value axis
        // sits on the right, crosses at max and crosses axis 1.
        ChartGroup g2 = new ChartGroup(1, second);
        f.m_chart.m_plot.m_groups.add(g2);
        c = write(f);
        assertEquals(2, count(c, "c:catAx"));
        Element secondX = (Element) c.getElementsByTagName("c:catAx").item(1);
        assertEquals("1", val(secondX, "c:axId"));
        assertEquals("1", val(secondX, "c:delete"));
        Element secondY = (Element) c.getElementsByTagName("c:valAx").item(1);
        assertEquals("r", val(secondY, "c:axPos"));
        assertEquals("max", val(secondY, "c:crosses"));
        assertEquals("1", val(secondY, "c:crossAx"));
    }

    @Test
    public void seriesAsReferencesLiteralsAndMultiLevelReferences() throws Exception {
        ChartFrame f = chart(0, 2);
        // The sheet name contains an apostrophe and an ampersand, so it must be quoted with the
        // apostrophe doubled. Zero-based column 27 becomes AB: A to Z cover 0 to 25 and AA is 26.
        Sheet other = book.addSheet("Bob's R&D");
        SeriesData s = data.m_series[0];
        s.m_parts[1] = new SeriesData(other, 1, 27, 4, 27);
        // Categories spanning two columns, 0 and 1, are written as multiLvlStrRef over $A$2:$B$5.
        s.m_parts[2] = new SeriesData(sheet, 1, 0, 4, 1);
        ValueArray numbers = new ValueArray();
        numbers.setSize(1, 2);
        numbers.m_rows[0][0].setValue(1.5);
        numbers.m_rows[0][1].setValue(2);
        ValueArray names = new ValueArray();
        names.setSize(1, 2);
        names.m_rows[0][0].makeEmptyText(0).append("North");
        names.m_rows[0][1].makeEmptyText(0).append("South & <East>");
        SeriesData t = data.m_series[1];
        // With no name reference the series falls back to m_sName as a literal c:v. The numeric
        // ValueArray becomes numLit with ptCount 2, and the int 2 is written as "2.0".
        t.m_parts[0] = null;
        t.m_sName = "Plan & <Act>";
        t.m_parts[1] = new SeriesData(numbers);
        Element c = write(f);
        Element one = (Element) c.getElementsByTagName("c:ser").item(0);
        assertEquals("Sheet1!$B$1", first(first(one, "c:tx"), "c:f").getTextContent());
        assertEquals("'Bob''s R&D'!$AB$2:$AB$5", first(first(one, "c:numRef"), "c:f").getTextContent());
        assertEquals("Sheet1!$A$2:$B$5", first(first(one, "c:multiLvlStrRef"), "c:f").getTextContent());
        Element two = (Element) c.getElementsByTagName("c:ser").item(1);
        assertEquals("Plan & <Act>", first(first(two, "c:tx"), "c:v").getTextContent());
        Element lit = first(first(two, "c:val"), "c:numLit");
        assertEquals("2", val(lit, "c:ptCount"));
        assertEquals("1.5 2.0", lit.getElementsByTagName("c:v").item(0).getTextContent() + " "
                + lit.getElementsByTagName("c:v").item(1).getTextContent());
        // The second series still uses single-column categories from chart(), so it keeps a
        // strRef.
        assertEquals(1, count(first(two, "c:cat"), "c:strRef"));

        // Text literals become strLit points; the parse succeeding shows the ampersand and angle
        // brackets were escaped.
        data.m_series[0].m_parts[2] = new SeriesData(names);
        Element cat = first(first(write(f), "c:ser"), "c:cat");
        assertEquals("South & <East>", ((Element) first(cat, "c:strLit").getElementsByTagName("c:pt").item(1)).getTextContent());
    }

    @Test
    public void dataPointsLabelsAndSeparators() throws Exception {
        // Type 6, a pie, with three points that differ in format.
        ChartFrame f = chart(6, 1);
        Series s = group(f).m_series[0];
        // A point with a default AreaFormat writes no dPt. Only the red, exploded point gets one,
        // with idx 1. The point with its own label text gets a dLbl with idx 2.
        DataPoint plain = new DataPoint(), red = new DataPoint(), labelled = new DataPoint();
        plain.m_backDrop = new B.AreaFormat();
        red.m_backDrop = new B.AreaFormat();
        red.m_backDrop.m_fill.m_nType = O.FillFormat.SOLID;
        red.m_backDrop.m_fill.m_nForegroundColor = 10;
        red.m_explosion = 15;
        labelled.m_dataLabel.m_label = new TextItem();
        labelled.m_dataLabel.m_label.m_sText = "Top";
        labelled.m_dataLabel.m_bAutoText = false;
        s.m_points = new DataPoint[] { plain, red, labelled };
        // Flags 4|1 are expected to show the value and the series name but not the category name.
        // Position 9 maps to "bestFit".
        s.m_dataLabel.m_sType = 4 | 1;
        s.m_dataLabel.m_separator = "; ";
        s.m_dataLabel.m_sPosition = 9;
        s.m_dataLabel.m_leaderLines.m_bVisible = true;
        Element c = write(f);
        Element dPt = first(c, "c:dPt");
        assertEquals(1, count(c, "c:dPt"));
        assertEquals("1", val(dPt, "c:idx"));
        assertEquals("15", val(dPt, "c:explosion"));
        assertEquals("FF0000", val(dPt, "a:srgbClr"));
        Element labels = first(c, "c:dLbls");
        Element dLbl = first(labels, "c:dLbl");
        assertEquals("2", val(dLbl, "c:idx"));
        assertEquals("Top", first(first(dLbl, "c:rich"), "a:t").getTextContent());
        assertEquals("1", val(labels, "c:showVal"));
        assertEquals("1", val(labels, "c:showSerName"));
        assertEquals(0, count(labels, "c:showCatName"));
        assertEquals("; ", first(labels, "c:separator").getTextContent());
        assertEquals("bestFit", val(labels, "c:dLblPos"));
        assertEquals(1, count(labels, "c:leaderLines"));

        // With separator "," and no flags, neither separator nor showLeaderLines is written, and
        // dLbls carries delete 1.
        s.m_dataLabel.m_separator = ",";
        s.m_dataLabel.m_sType = 0;
        labels = first(write(f), "c:dLbls");
        assertEquals(0, count(labels, "c:separator") + count(labels, "c:showLeaderLines"));
        assertEquals("1", val(labels, "c:delete"));

        // Once the only custom label is removed and no flags are set, the series has no dLbls at
        // all.
        labelled.m_dataLabel.m_label = null;
        assertEquals(0, count(write(f), "c:dLbls"));
    }

    @Test
    public void trendlinesAndErrorBars() throws Exception {
        // On a scatter series, four trendlines check type-specific fields, and three error bars
        // check how directions merge.
        ChartFrame f = chart(8, 1);
        Series s = group(f).m_series[0];
        TrendLine poly = new TrendLine(), exp = new TrendLine(), avg = new TrendLine(), linear = new TrendLine();
        // Type 0 writes order, type 1 ("exp") writes neither order nor period, and type 4 writes
        // period. A trendline left at default is "linear".
        poly.m_sType = 0;
        poly.m_nOrder = 3;
        exp.m_sType = 1;
        avg.m_sType = 4;
        avg.m_nPeriod = 5;
        linear.m_sName = "Fit <a&b>";
        // Forward is written as "2.0", backward stays at its default and is omitted, and intercept
        // is written only because auto intercept is off.
        linear.m_dForecastForward = 2;
        linear.m_bAutoIntercept = false;
        linear.m_dIntercept = 1;
        linear.m_bDisplayEquation = linear.m_bDisplayRSquared = true;
        s.m_trendLines = new TrendLine[] { poly, exp, avg, linear };
        // Slots 2 and 3 hold the y plus and minus bars, and slot 1 the x minus bar. Both y bars
        // merge into one errBars of type "both", written before the x element.
        ErrorBar yPlus = s.m_errorBars[2], yMinus = s.m_errorBars[3], xMinus = s.m_errorBars[1];
        yPlus.m_bVisible = yMinus.m_bVisible = xMinus.m_bVisible = true;
        // The assertions show source 1 written as "percentage" and source 3 as "stdDev". A missing
        // tee top is written as noEndCap 1, and the x bar omits noEndCap.
        yPlus.m_nSource = 1;
        yPlus.m_dValue = 5;
        yPlus.m_bTeeTop = false;
        xMinus.m_nSource = 3;
        Element c = write(f);
        NodeList t = c.getElementsByTagName("c:trendline");
        assertEquals("3", val((Element) t.item(0), "c:order"));
        assertEquals(0, count((Element) t.item(1), "c:order") + count((Element) t.item(1), "c:period"));
        assertEquals("exp", val((Element) t.item(1), "c:trendlineType"));
        assertEquals("5", val((Element) t.item(2), "c:period"));
        Element fit = (Element) t.item(3);
        assertEquals("linear", val(fit, "c:trendlineType"));
        assertEquals("Fit <a&b>", first(fit, "c:name").getTextContent());
        assertEquals("2.0", val(fit, "c:forward"));
        assertEquals(0, count(fit, "c:backward"));
        assertEquals("1.0", val(fit, "c:intercept"));
        assertEquals(2, count(fit, "c:dispRSqr") + count(fit, "c:dispEq"));

        NodeList e = c.getElementsByTagName("c:errBars");
        Element y = (Element) e.item(0), x = (Element) e.item(1);
        assertArrayEquals(new String[] { "y", "both", "percentage", "1", "5.0" },
                new String[] { val(y, "c:errDir"), val(y, "c:errBarType"), val(y, "c:errValType"), val(y, "c:noEndCap"), val(y, "c:val") });
        assertArrayEquals(new String[] { "x", "minus", "stdDev", null },
                new String[] { val(x, "c:errDir"), val(x, "c:errBarType"), val(x, "c:errValType"), val(x, "c:noEndCap") });
    }

    @Test
    public void threeDViewWithFloorAndWalls() throws Exception {
        // A 3D bar group using the z axis gives bar3DChart with a third axis id, which must match
        // the serAx id.
        ChartFrame f = chart(0, 1);
        group(f).m_b3D = true;
        f.m_chart.m_plot.m_axes[0].m_bUsesZAxis = true;
        B.View3D v = f.m_chart.m_plot.m_threed;
        // Elevation becomes rotX and distance becomes perspective, while a zero rotation omits
        // rotY. depthPercent 100 and gapDepth 150 appear without being set. The floor gets noFill
        // and both walls are still written.
        v.m_nElevation = 30;
        v.m_nDistance = 60;
        f.m_chart.m_plot.m_floor.m_fill.m_nType = O.FillFormat.NONE;
        Element c = write(f);
        Element view = first(c, "c:view3D");
        assertEquals("30", val(view, "c:rotX"));
        assertEquals(0, count(view, "c:rotY") + count(view, "c:hPercent") + count(view, "c:rAngAx"));
        assertEquals("100", val(view, "c:depthPercent"));
        assertEquals("60", val(view, "c:perspective"));
        assertEquals(1, count(first(c, "c:floor"), "a:noFill"));
        assertEquals(2, count(c, "c:backWall") + count(c, "c:sideWall"));
        Element bar = first(c, "c:bar3DChart");
        assertEquals("150", val(bar, "c:gapDepth"));
        assertEquals(val(first(c, "c:serAx"), "c:axId"), vals(bar, "c:axId")[2]);

        // With this flag set and a rotation of 40, rotY appears, perspective and depthPercent
        // disappear, and rAngAx becomes 1.
        v.m_bUsePerspective = true;
        v.m_nRotation = 40;
        view = first(write(f), "c:view3D");
        assertEquals("40", val(view, "c:rotY"));
        assertEquals(0, count(view, "c:perspective") + count(view, "c:depthPercent"));
        assertEquals("1", val(view, "c:rAngAx"));
    }

    @Test
    public void printSettingsLeaveDefaultsOut() throws Exception {
        ChartFrame f = chart(0, 1);
        // A fresh chart writes pageSetup with no attributes, so default print settings are left
        // out.
        Element setup = first(write(f), "c:pageSetup");
        assertEquals(0, setup.getAttributes().getLength());
        B.PrintInfo p = f.m_chart.m_printInfo;
        p.m_sPaperSize = 9;
        p.m_nStartPageNumber = 3;
        // Each changed field appears as its own attribute. Landscape off is written as "portrait",
        // auto numbering off as useFirstPageNumber 1, and no-colour as blackAndWhite 1.
        p.m_bLandscape = p.m_bAutoPageNumbering = false;
        p.m_bNoColor = true;
        p.m_sRes = 600;
        p.m_sVRes = 300;
        p.m_nNumCopies = 2;
        p.m_dTopMargin = 1;
        Element c = write(f);
        setup = first(c, "c:pageSetup");
        String[] names = { "paperSize", "firstPageNumber", "orientation", "blackAndWhite", "useFirstPageNumber",
                "horizontalDpi", "verticalDpi", "copies" };
        String[] values = { "9", "3", "portrait", "1", "1", "600", "300", "2" };
        for (int i = 0; i < names.length; i++)
            assertEquals(values[i], setup.getAttribute(names[i]));
        assertEquals("1.0", first(c, "c:pageMargins").getAttribute("t"));
    }

    @Test
    public void pivotSourceExtensionsAndUserShapes() throws Exception {
        ChartFrame f = chart(0, 1);
        Element c = write(f);
        // Without a pivot source or user-shape relation, none of these elements is written.
        assertEquals(0, count(c, "c:pivotSource") + count(c, "c:extLst") + count(c, "c:userShapes"));
        f.m_chart.m_pivotSource = new V.PivotTable();
        f.m_chart.m_pivotSource.m_sName = "P&L";
        // The pivot format text is copied verbatim into c:chart, as the single pivotFmt found
        // there shows.
        f.m_chart.m_sPivotFmtsText = "<c:pivotFmts><c:pivotFmt><c:idx val=\"0\"/></c:pivotFmt></c:pivotFmts>";
        f.m_chart.m_userShapeRel = "drawing1";
        c = write(f);
        // The pivot name is written with the "[0]" prefix and the sheet name, and its ampersand
        // must be escaped for the parse to succeed.
        assertEquals("[0]Sheet1!P&L", first(first(c, "c:pivotSource"), "c:name").getTextContent());
        assertEquals(1, count(first(c, "c:chart"), "c:pivotFmt"));
        assertEquals("1", val(first(c, "c:extLst"), "c14:dropZonesVisible"));
        // The user-shape relation is written as relationship id rId1 in the relationships
        // namespace.
        assertEquals("rId1", first(c, "c:userShapes").getAttributeNS(
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id"));
    }

    @Test
    public void textFormatsFillsAndLines() throws Exception {
        ChartFrame f = chart(0, 1);
        B.Title title = f.m_chart.m_title;
        title.m_bVisible = true;
        title.m_sText = "<Total>";
        // Font size 14.5 is written in hundredths as sz 1450, and rotation -90 as rot -5400000, at
        // 60000 per degree.
        title.m_dFontSize = 14.5;
        title.m_bBold = true;
        title.m_sFontName = "A & B";
        title.m_nFontColor = 12;
        title.m_nRotation = -90;
        title.m_location = new Location();
        // Only dX is set on the manual layout, so c:x appears and no c:w is written.
        title.m_location.m_bAutoLocation = false;
        title.m_location.m_dX = 0.25;
        title.m_line.m_bAuto = false;
        title.m_line.m_nWidthEMUs = 12700;
        // The assertions show colour index 12 written as 0000FF and line colour 52 as FF9900. Line
        // style 4 becomes prstDash "dash".
        title.m_line.m_nColor = 52;
        title.m_line.m_nStyle = 4;
        TextItem labels = f.m_chart.m_plot.m_axes[0].m_yAxis.m_labels;
        // An explicit format is written with sourceLinked 0, and the quotes and angle bracket in
        // formatCode survive escaping.
        labels.m_valueFormat = new NumberFormat("0.0\"<%>\"");
        labels.m_group = book.getGroup();
        TextItem area = f.m_chart.m_plot.m_label;
        // The assertions show pattern 8 written as "pct10", with foreground 53 as FF6600 and
        // background 9 as FFFFFF. The inner location sets layoutTarget "inner".
        area.m_fill.m_nType = O.FillFormat.PATTERN;
        area.m_fill.m_nPattern = 8;
        area.m_fill.m_nForegroundColor = 53;
        area.m_fill.m_nBackgroundColor = 9;
        area.m_location = new Location();
        area.m_location.m_bInner = true;
        area.m_location.m_bAutoSize = false;
        f.m_chart.m_label.m_fill.m_nType = O.FillFormat.SOLID;
        // The gradient markup is copied into the output as is, so exactly one gradFill appears in
        // the document.
        f.m_chart.m_label.m_fill.m_sGradient = "<a:gradFill rotWithShape=\"1\"/>";
        Element c = write(f);
        Element t = first(c, "c:title");
        assertEquals("-5400000", first(t, "a:bodyPr").getAttribute("rot"));
        Element r = first(t, "a:rPr");
        assertEquals("1450", r.getAttribute("sz"));
        assertEquals("1", r.getAttribute("b"));
        assertEquals("0000FF", val(r, "a:srgbClr"));
        assertEquals("A & B", first(r, "a:latin").getAttribute("typeface"));
        assertEquals("<Total>", first(t, "a:t").getTextContent());
        assertEquals("0.25", val(first(t, "c:manualLayout"), "c:x"));
        assertEquals(0, count(t, "c:w"));
        Element ln = first(first(t, "c:spPr"), "a:ln");
        assertEquals("12700", ln.getAttribute("w"));
        assertEquals("FF9900", val(ln, "a:srgbClr"));
        assertEquals("dash", val(ln, "a:prstDash"));
        Element fmt = first(first(c, "c:valAx"), "c:numFmt");
        assertEquals("0.0\"<%>\"", fmt.getAttribute("formatCode"));
        assertEquals("0", fmt.getAttribute("sourceLinked"));
        Element plot = first(c, "c:plotArea");
        assertEquals("inner", val(first(plot, "c:layout"), "c:layoutTarget"));
        Element patt = first(plot, "a:pattFill");
        assertEquals("pct10", patt.getAttribute("prst"));
        assertEquals("FF6600", val(first(patt, "a:fgClr"), "a:srgbClr"));
        assertEquals("FFFFFF", val(first(patt, "a:bgClr"), "a:srgbClr"));
        assertEquals(1, count(c, "a:gradFill"));
    }
}
