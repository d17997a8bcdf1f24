package example;

import A.Resources;
import B.ChartResources;
import B.Series;
import B.ChartGroup;
import R.ChartXmlWriter;
import R.ChartFrame;
import R.BookDataSource;
import R.SeriesData;
import R.Workbook;
import R.Sheet;
import O.DeviceContext;
import R.RecordWriter;
import R.Formula;
import R.FileFormulas;
import Z.FormulaBuilder;
import ZI.UIClient;
import ZI.UnicodeWeightTable;
import com.selnotia.ChartEngine;
import com.selnotia.ImageDrawer;
import com.selnotia.ImageEncoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import java.io.StringWriter;

import java.util.HexFormat;

/** Shows the library's jobs that work so far. */
public class Example {
    public static void main(String[] args) throws Exception {
        UIClient client = new UIClient(0);
        // a locale without a region (1033) and one with a region (0x20409)
        for (int lcid : new int[] { 1033, 0x20409 }) {
            Resources resources = Resources.getResources(client, lcid);
            ChartResources chartResources = ChartResources.getResources(client, lcid);
            UnicodeWeightTable weights = UnicodeWeightTable.getWeightTable(client, lcid);
            System.out.println("locale " + lcid + ": resources for " + resources.m_lcidUI
                    + ", chart resources for " + chartResources.m_lcidUI
                    + ", weight table for " + weights.getLocale()
                    + ", same resources on the next call: " + (resources == Resources.getResources(client, lcid)));
        }
        System.out.println(columnChart());
        writeImages(new File("target/example-images"));
        formula(client);
        links(client);
    }

    /** a clustered column chart of two series, with a title, a legend and both axes, as chart XML */
    static String columnChart() {
        Workbook book = new Workbook(new UIClient(1033));
        Sheet sheet = book.addSheet("Sheet1");
        BookDataSource data = new BookDataSource(book);
        data.m_series = new SeriesData[] { series(sheet, 1), series(sheet, 2) };
        ChartFrame frame = new ChartFrame(sheet, data);
        frame.m_chart.m_title.m_bVisible = true;
        frame.m_chart.m_title.m_sText = "Sales";
        frame.m_chart.m_legend.m_bVisible = true;
        ChartGroup group = new ChartGroup(0, frame.m_chart.m_plot.m_axes[0]);
        group.m_bClustered = true;
        group.m_series = new Series[] { new Series(0, 0), new Series(0, 1) };
        frame.m_chart.m_plot.m_groups.add(group);
        StringWriter out = new StringWriter();
        new ChartXmlWriter().SerializeChart(out, frame);
        return out.toString();
    }

    /** the series in a column of Sheet1: name in row 1, values in rows 2-5, categories in column A */
    static SeriesData series(Sheet sheet, int col) {
        SeriesData s = new SeriesData();
        s.m_parts[0] = new SeriesData(sheet, 0, col, 0, col);
        s.m_parts[1] = new SeriesData(sheet, 1, col, 4, col);
        s.m_parts[2] = new SeriesData(sheet, 1, 0, 4, 0);
        return s;
    }

    /** fills three shapes and marks the red one as a hot spot of the image map */
    static class Drawer implements ImageDrawer {
        public boolean encodeDraw(DeviceContext dc) {
            encodeDraw(dc.getGraphics());
            dc.addHotSpot(new Rectangle(20, 20, 80, 60), "red.html");
            return true;
        }

        public void encodeDraw(Graphics g) {
            g.setColor(Color.red);
            g.fillRect(20, 20, 80, 60);
            g.setColor(Color.blue);
            g.fillOval(120, 30, 60, 60);
            g.setColor(new Color(0, 128, 0));
            g.fillPolygon(new int[] { 30, 90, 150 }, new int[] { 140, 100, 140 }, 3);
        }
    }

    /** draws once, writing the PNG and the image map, then writes the same drawing as BMP, GIF and EPS */
    static void writeImages(File dir) throws Exception {
        dir.mkdirs();
        ImageEncoder encoder = new ImageEncoder();
        encoder.setImageDrawer(new Drawer());
        try (OutputStream png = new FileOutputStream(new File(dir, "chart.png"));
             OutputStream map = new FileOutputStream(new File(dir, "chart.map.html"))) {
            encoder.encode(new ChartEngine(), 200, 160, 96, 96, "PNG", png, map);
        }
        String[] formats = { "BMP", "bmp", "GIF", "gif", "EPSIMG2", "eps" };
        for (int i = 0; i < formats.length; i += 2) {
            try (OutputStream out = new FileOutputStream(new File(dir, "chart." + formats[i + 1]))) {
                encoder.writeImage(out, formats[i]);
            }
        }
        for (String name : new String[] { "chart.png", "chart.bmp", "chart.gif", "chart.eps", "chart.map.html" })
            System.out.println(new File(dir, name) + ": " + new File(dir, name).length() + " bytes");
    }


    /** reads the tokens of the BIFF8 formula =SUM(A1:B2)*2 and writes them back */
    static void formula(UIClient client) {
        Workbook book = new Workbook(client);
        book.addSheet("Sheet1");
        FileFormulas records = new FormulaBuilder(client).newFormulaRecords(book, (short) 2, false);
        byte[] tokens = { 0x25, 0, 0, 1, 0, 0, (byte) 0xC0, 1, (byte) 0xC0, 0x19, 0x10, 0, 0, 0x1E, 2, 0, 0x05 };
        // printed first: writing reuses the array read
        System.out.println("formula read:    " + HexFormat.ofDelimiter(" ").formatHex(tokens));
        Formula formula = records.readFormula(tokens, 0, tokens.length, tokens.length, book.getSheet(0), 0, 0, 0);
        records.prepareFormula(formula, 0, 0, 0, 0);
        System.out.println("formula written: "
                + HexFormat.ofDelimiter(" ").formatHex(records.getPostfix(), 0, records.getTotalSize()));
    }

    /** a BIFF8 link to a sheet of another book, read with the formula using it, and written back */
    static void links(UIClient client) throws Exception {
        Workbook book = new Workbook(client);
        Sheet sheet = book.addSheet("Sheet1");
        FileFormulas records = new FormulaBuilder(client).newFormulaRecords(book, (short) 2, false);
        records.readSupBook(false, false, "C:\\data\\sales.xls", new String[] { "Q1" });
        records.readExternSheet(1, 0, 0, 0, 0);
        byte[] tokens = { 0x3A, 0, 0, 0, 0, 0, 0 }; // [sales.xls]Q1!$A$1
        sheet.m_formulas.add(records.readFormula(tokens, 0, 7, 7, sheet, 0, 0, 0));
        records.prepareAllTablesForWrite();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        records.writeSupBooks(new RecordWriter(out, records, (short) 2));
        System.out.println("links written:   " + HexFormat.ofDelimiter(" ").formatHex(out.toByteArray()));
    }
}
