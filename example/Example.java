package example;

import A.Resources;
import B.HD;
import O.L_2;
import ZI.IC;
import ZI.MS;
import com.selnotia.C_2;
import com.selnotia.W_2;
import com.selnotia.ZI_2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Shows the library's jobs that work so far. */
public class Example {
    public static void main(String[] args) throws Exception {
        IC client = new IC(0);
        // a locale without a region (1033) and one with a region (0x20409)
        for (int lcid : new int[] { 1033, 0x20409 }) {
            Resources resources = Resources.getResources(client, lcid);
            HD chartResources = HD.getResources(client, lcid);
            MS weights = MS.getWeightTable(client, lcid);
            System.out.println("locale " + lcid + ": resources for " + resources.m_lcidUI
                    + ", chart resources for " + chartResources.m_lcidUI
                    + ", weight table for " + weights.getLocale()
                    + ", same resources on the next call: " + (resources == Resources.getResources(client, lcid)));
        }
        writeImages(new File("target/example-images"));
    }

    /** fills three shapes and marks the red one as a hot spot of the image map */
    static class Drawer implements W_2 {
        public boolean encodeDraw(L_2 dc) {
            if (dc.getGraphics() == null)
                return false; // the colour counter: the encoder counts the drawn pixels instead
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
        ZI_2 encoder = new ZI_2();
        encoder.setImageDrawer(new Drawer());
        try (OutputStream png = new FileOutputStream(new File(dir, "chart.png"));
             OutputStream map = new FileOutputStream(new File(dir, "chart.map.html"))) {
            encoder.encode(new C_2(), 200, 160, 96, 96, "PNG", png, map);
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
}
