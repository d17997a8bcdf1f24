/*
 * Tests ImageEncoder end to end: a drawer paints onto the encoder's device context, encode writes
 * the picture in a named format to a stream, and the bytes are decoded again with ImageIO or read
 * as text to check pixels, headers and palettes. Options such as background colour, RLE,
 * antialiasing, all colours and palette choices are set on an encoder before encode is called, and
 * getPalette is read after it. Drawer paints the shared picture, drawn gives the expected RGB of
 * each of its pixels, and assertDrawn compares a whole decoded image against it.
 */
package com.selnotia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import ZI.ApiObject;
import ZI.SXException;

public class ImageEncoderTest {
    /**
     * Picture size for most tests; assertDrawn checks against these, so only images of this size
     * may be passed to it.
     */
    private static final int WIDTH = 24;
    private static final int HEIGHT = 20;

    /** fills a red and a blue rectangle on the ground and marks the red one as a hot spot */
    private static class Drawer implements ImageDrawer {
        /**
         * Draws through the Graphics overload and then adds a hot spot matching the red fill, so
         * the image map shows coords 2,3,12,8 (x plus width is 12, y plus height is 8); returning
         * false instead makes the encoder draw again on a plain Graphics, as the declining drawer
         * in paletteChoices shows.
         */
        public boolean encodeDraw(O.DeviceContext dc) {
            encodeDraw(dc.getGraphics());
            dc.addHotSpot(new Rectangle(2, 3, 10, 5), "red.html");
            return true;
        }

        /**
         * Subclasses override only this overload, so they keep the hot spot and the DC path; the
         * second fill is 0,0,250 rather than pure blue, and drawn expects exactly that.
         */
        public void encodeDraw(Graphics g) {
            g.setColor(Color.red);
            g.fillRect(2, 3, 10, 5);
            g.setColor(new Color(0, 0, 250));
            g.fillRect(14, 10, 6, 8);
        }
    }

    /** the RGB the drawer gives a pixel on the ground colour */
    private static int drawn(int x, int y, int ground) {
        // The ranges mirror the fills: red covers x 2 to 11 and y 3 to 7, blue covers x 14 to 19
        // and y 10 to 17, so (2,3) is red and (12,3) is ground.
        if (x >= 2 && x < 12 && y >= 3 && y < 8)
            return 0xFF0000;
        return x >= 14 && x < 20 && y >= 10 && y < 18 ? 0x0000FA : ground;
    }

    /**
     * Uses a fresh ChartEngine with offsets 0,0 and passes null for the image-map stream; tests
     * that reuse one encoder rely on setImageDrawer replacing the previous drawer.
     */
    private static byte[] encode(ImageEncoder encoder, ImageDrawer drawer, int width, int height, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.setImageDrawer(drawer);
        encoder.encode(new ChartEngine(), width, height, 0, 0, format, out, null);
        return out.toByteArray();
    }

    private static BufferedImage decode(byte[] file) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(file));
    }

    /** checks the drawer's pixels, RGB only, and that the ground is transparent when it should be */
    private static void assertDrawn(BufferedImage image, int ground, boolean transparentGround) {
        assertEquals(WIDTH, image.getWidth());
        assertEquals(HEIGHT, image.getHeight());
        for (int y = 0; y < HEIGHT; ++y) {
            for (int x = 0; x < WIDTH; ++x) {
                int rgb = image.getRGB(x, y);
                assertEquals(x + "," + y, drawn(x, y, ground), rgb & 0xFFFFFF);
                assertEquals(transparentGround && drawn(x, y, ground) == ground, rgb >>> 24 == 0);
            }
        }
    }

    /**
     * ISO-8859-1 maps each byte to one char, so header text and binary bytes compare exactly.
     */
    private static String ascii(byte[] bytes) {
        return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    @Test
    public void bmpDecodesToTheDrawingAtFourAndTwentyFourBits() throws Exception {
        byte[] bmp = encode(new ImageEncoder(), new Drawer(), WIDTH, HEIGHT, "BMP");
        // Byte 28 of a BMP is the bits-per-pixel field; the three colours of the picture fit in 4
        // bits.
        assertEquals(4, bmp[28]);
        // the file size field holds the file's length
        assertEquals(bmp.length, bmp[2] & 255 | (bmp[3] & 255) << 8 | (bmp[4] & 255) << 16);
        assertDrawn(decode(bmp), 0xFFFFFF, false);
        ImageEncoder allColors = new ImageEncoder();
        // With all colours kept, the same picture is written at 24 bits.
        allColors.useAllColors();
        bmp = encode(allColors, new Drawer(), WIDTH, HEIGHT, "BMP");
        assertEquals(24, bmp[28]);
        assertDrawn(decode(bmp), 0xFFFFFF, false);
    }

    @Test
    public void oneBitAndRle8BmpDecodeWhenALiteralIsSplitWithAShortRest() throws Exception {
        // stripes one pixel wide make rows of 257 distinct neighbours: a literal of 255 and a rest of 2
        ImageDrawer stripes = new Drawer() {
            // Black lines at even x on rows 0 and 1 leave white ground at odd x, so every pixel
            // differs from its neighbours.
            public void encodeDraw(Graphics g) {
                g.setColor(Color.black);
                for (int x = 0; x < 257; x += 2)
                    g.drawLine(x, 0, x, 1);
            }
        };
        ImageEncoder encoder = new ImageEncoder();
        // Without RLE, two colours give 1 bit; with RLE the file is 8 bits and the compression
        // field at byte 30 is 1, the BMP code for RLE8.
        for (int bits : new int[] {1, 8}) {
            encoder.setRLE(bits == 8);
            byte[] bmp = encode(encoder, stripes, 257, 2, "BMP");
            assertEquals(bits, bmp[28]);
            assertEquals(bits == 8 ? 1 : 0, bmp[30]);
            BufferedImage image = decode(bmp);
            for (int x = 0; x < 257; ++x)
                assertEquals(x % 2 == 0 ? 0 : 0xFFFFFF, image.getRGB(x, 1) & 0xFFFFFF);
        }
    }

    @Test
    public void pngDecodesToTheDrawingWithTheBackgroundTransparent() throws Exception {
        ImageEncoder encoder = new ImageEncoder();
        // The yellow ground must come out transparent in an indexed PNG.
        encoder.setBackgroundColor(Color.yellow);
        BufferedImage image = decode(encode(encoder, new Drawer(), WIDTH, HEIGHT, "PNG"));
        assertTrue(image.getColorModel() instanceof IndexColorModel);
        assertDrawn(image, 0xFFFF00, true);
    }

    @Test
    public void gifDecodesToTheDrawingAndEndsInError67ForAllColors() throws Exception {
        ImageEncoder encoder = new ImageEncoder();
        encoder.setBackgroundColor(Color.green);
        byte[] gif = encode(encoder, new Drawer(), WIDTH, HEIGHT, "GIF");
        assertTrue(ascii(gif).startsWith("GIF89a"));
        assertDrawn(decode(gif), 0x00FF00, true);
        // the counted colours would make a palette; antialiased, all colours are kept in full
        encoder.setAntiAliasing(true);
        encoder.useAllColors();
        try {
            // With antialiasing and all colours, RLEGIF must throw an SXException with code 67;
            // fail() is reached only if it returns normally.
            encode(encoder, new Drawer(), WIDTH, HEIGHT, "RLEGIF");
            fail();
        } catch (SXException e) {
            assertEquals(67, e.getCode());
        }
    }

    @Test
    public void antialiasedShapesKeepTheirColoursInTheGif() throws Exception {
        // Each oval of diameter 100 starts 50 pixels after the last and is drawn over it, so the
        // point (i*50+25, 50) lies 25 from oval i's centre and left of oval i+1; for i = 1,
        // (75,50) is 25 from the centre (100,50), and oval 2 starts at x = 100.
        int[] colours = {0xC93365, 0x2F7BB1, 0x40A040, 0xE0B020, 0x705090};
        ImageDrawer ovals = new Drawer() {
            public void encodeDraw(Graphics g) {
                for (int i = 0; i < 5; ++i) {
                    g.setColor(new Color(colours[i]));
                    g.fillOval(i * 50, 0, 100, 100);
                }
            }
        };
        ImageEncoder encoder = new ImageEncoder();
        encoder.setAntiAliasing(true);
        // Antialiasing is on without useAllColors, yet the sampled interiors must keep their exact
        // colours.
        BufferedImage image = decode(encode(encoder, ovals, 300, 100, "GIF"));
        for (int i = 0; i < 5; ++i)
            assertEquals(colours[i], image.getRGB(i * 50 + 25, 50) & 0xFFFFFF);
    }

    @Test
    public void optimizedPaletteSmallerThanTheAntialiasedColoursHoldsThemAll() throws Exception {
        // Twenty overlapping 9 by 7 ovals, step 3, give many blended edge colours; for i = 5 the
        // fill is (60,195,9), since 265 mod 256 is 9.
        ImageDrawer ovals = new Drawer() {
            public void encodeDraw(Graphics g) {
                for (int i = 0; i < 20; ++i) {
                    g.setColor(new Color(i * 12, 255 - i * 12, i * 53 % 256));
                    g.fillOval(i * 3, i % 5, 9, 7);
                }
            }
        };
        ImageEncoder encoder = new ImageEncoder();
        encoder.setOptimizedPalette(16);
        encoder.setAntiAliasing(true);
        encode(encoder, ovals, 70, 14, "PNG");
        // Entries are compared on their low 24 bits, so the alpha byte of a palette entry does not
        // matter; each of the 20 fill colours must be present.
        java.util.Set<Integer> palette = new java.util.HashSet<>();
        for (int colour : encoder.getPalette())
            palette.add(colour & 0xFFFFFF);
        for (int i = 0; i < 20; ++i)
            assertTrue(palette.contains(i * 12 << 16 | (255 - i * 12) << 8 | i * 53 % 256));
    }

    @Test
    public void epsLevelsOneAndTwo() throws Exception {
        String eps = ascii(encode(new ImageEncoder(), new Drawer(), WIDTH, HEIGHT, "EPSIMG1"));
        // The bounding box is three quarters of the pixel size: 24 gives 18 and 20 gives 15.
        assertTrue(eps.startsWith("%!PS-Adobe-1.0 EPSF-1.2\n%%BoundingBox: 0 0 18 15\n"));
        // three colours are 2 bits a pixel, so a row is 6 bytes
        assertTrue(eps.contains("/picstr 6 string def\n24 20 2 [24 0 0 -20 0 20]\n"));
        // Level 1 output has no clipping path, while the level 2 output below clips to the drawn
        // shapes.
        assertFalse(eps.contains("clip"));
        ImageEncoder encoder = new ImageEncoder();
        encoder.setBackgroundColor(Color.white);
        eps = ascii(encode(encoder, new Drawer(), WIDTH, HEIGHT, "EPSIMG2"));
        assertTrue(eps.startsWith("%!PS-Adobe-2.0 EPSF-2.0\n%%BoundingBox: 0 0 18 15\n"));
        // The level 2 image is written with an indexed RGB colour space.
        assertTrue(eps.contains("[/Indexed /DeviceRGB 3\n"));
        // the red and the blue rectangle, rows flipped, scaled to the unit square
        assertTrue(eps.contains("newpath\n0.08333333333333333 0.6"));
        // 0.5833 is 14/24 and 0.1 is 1 - 18/20, the blue rectangle's left and bottom edges.
        assertTrue(eps.contains("\n0.5833333333333333 0.1 moveto "));
        assertTrue(eps.contains("0 0 moveto\nclosepath\nclip\n"));
        encoder.setAntiAliasing(true);
        encoder.useAllColors();
        // With antialiasing and all colours, EPSIMG3 reads ASCII85 data into redstring.
        eps = ascii(encode(encoder, new Drawer(), WIDTH, HEIGHT, "EPSIMG3"));
        assertTrue(eps.contains("{currentfile /ASCII85Decode filter redstring readstring pop}\n"));
        // With RLE, EPSIMG2 adds a RunLengthDecode filter after the ASCII85 one.
        encoder.setRLE(true);
        eps = ascii(encode(encoder, new Drawer(), WIDTH, HEIGHT, "EPSIMG2"));
        assertTrue(eps.contains("{currentfile /ASCII85Decode filter /RunLengthDecode filter bluestring readstring pop}\n"));
    }

    @Test
    public void epsLevelOneGreysFollowBrightness() throws Exception {
        ImageDrawer bars = new Drawer() {
            public void encodeDraw(Graphics g) {
                g.setColor(Color.red);
                g.fillRect(0, 0, 1, 1);
                g.setColor(new Color(0, 128, 0));
                g.fillRect(1, 0, 1, 1);
                g.setColor(Color.blue);
                g.fillRect(2, 0, 1, 1);
            }
        };
        ImageEncoder encoder = new ImageEncoder();
        // PackBits off leaves the grey bytes as plain hex, so the literal string can be matched.
        encoder.setPackBits(false);
        // 0.299 R + 0.587 G + 0.114 B: red 76, green 75, blue 29 of 255
        assertTrue(ascii(encode(encoder, bars, 3, 1, "EPSIMG1")).contains("image\n4C4B1D\n"));
    }

    @Test
    public void rawHoldsPaletteIndicesAndPdfImageRgbBytes() throws Exception {
        ImageEncoder encoder = new ImageEncoder();
        // RAW holds one palette index per pixel and PDFIMG three RGB bytes per pixel; getPalette
        // is read after the PDFIMG call and must still index the RAW bytes.
        byte[] raw = encode(encoder, new Drawer(), WIDTH, HEIGHT, "RAW");
        byte[] pdf = encode(encoder, new Drawer(), WIDTH, HEIGHT, "PDFIMG");
        assertEquals(WIDTH * HEIGHT, raw.length);
        assertEquals(WIDTH * HEIGHT * 3, pdf.length);
        for (int i = 0; i < WIDTH * HEIGHT; ++i) {
            // Pixels run row by row from the top: for i = 75, x is 3 and y is 3, which is red.
            int rgb = drawn(i % WIDTH, i / WIDTH, 0xFFFFFF);
            assertEquals(rgb, encoder.getPalette()[raw[i]] & 0xFFFFFF);
            assertArrayEquals(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb}, java.util.Arrays.copyOfRange(pdf, i * 3, i * 3 + 3));
        }
    }

    @Test
    public void paletteChoices() throws Exception {
        // Sizes 0 and 257 are each rejected with BAD_ARGUMENT.
        for (int colors : new int[] {0, 257}) {
            try {
                new ImageEncoder().setOptimizedPalette(colors);
                fail();
            } catch (SXException e) {
                assertEquals(ApiObject.BAD_ARGUMENT, e.getCode());
            }
        }
        // a fixed palette: each pixel takes the nearest entry
        ImageEncoder fixed = new ImageEncoder();
        // Red 0xFF0000 maps to 0xC00000, blue 0x0000FA to 0x000080 and the white ground to
        // 0xF0F0F0; (3,4) is in the red fill, (15,11) in the blue one and (0,0) on the ground.
        fixed.setPalette(new int[] {0xF0F0F0, 0xC00000, 0x000080, 0x00FF00});
        BufferedImage image = decode(encode(fixed, new Drawer(), WIDTH, HEIGHT, "BMP"));
        assertEquals(0xC00000, image.getRGB(3, 4) & 0xFFFFFF);
        assertEquals(0x000080, image.getRGB(15, 11) & 0xFFFFFF);
        assertEquals(0xF0F0F0, image.getRGB(0, 0) & 0xFFFFFF);
        // an optimized palette of 8 merges 300 greys into 8, each pixel within 256 / 8 of its grey
        ImageDrawer greys = new Drawer() {
            public void encodeDraw(Graphics g) {
                for (int x = 0; x < 300; ++x) {
                    // At x = 299 the colour is (255,255,254); at x = 150 the green is 127.
                    g.setColor(new Color(x * 255 / 299, x * 255 / 299, x * 254 / 299));
                    g.drawLine(x, 0, x, 0);
                }
            }
        };
        ImageEncoder optimized = new ImageEncoder();
        optimized.setOptimizedPalette(8);
        optimized.setPackBits(false);
        // PackBits off; the BMP is still 8 bits per pixel though the palette holds at most 8
        // entries.
        byte[] bmp = encode(optimized, greys, 300, 1, "BMP");
        assertEquals(8, bmp[28]);
        image = decode(bmp);
        assertTrue(optimized.getPalette().length <= 8);
        for (int x = 0; x < 300; ++x)
            assertEquals(x * 255 / 299, image.getRGB(x, 0) >> 8 & 255, 32);
        // a drawer that the DC declines is drawn again on a plain Graphics, also when the image is destroyed
        ImageEncoder destroyed = new ImageEncoder();
        // Destroying the image does not stop the redraw: the drawer declines the DC, and the
        // picture drawn again on a plain Graphics must match the usual one.
        destroyed.setDestroyImage(true);
        assertDrawn(decode(encode(destroyed, new Drawer() {
            public boolean encodeDraw(O.DeviceContext dc) {
                return false;
            }
        }, WIDTH, HEIGHT, "BMP")), 0xFFFFFF, false);
        // 256 counted colours without the white ground: the palette is dropped and the colours are chosen after drawing
        ImageDrawer reds = new Drawer() {
            public void encodeDraw(Graphics g) {
                for (int x = 0; x < 256; ++x) {
                    g.setColor(new Color(x, 0, 0));
                    g.drawLine(x, 0, x, 0);
                }
            }
        };
        // Width 257 leaves x = 256 as white ground, making 257 colours; each red must come back
        // within 2.
        image = decode(encode(new ImageEncoder(), reds, 257, 1, "PNG"));
        for (int x = 0; x < 256; ++x)
            assertEquals(x, image.getRGB(x, 0) >> 16 & 255, 2);
        assertEquals(0xFFFFFF, image.getRGB(256, 0) & 0xFFFFFF);
    }

    @Test
    public void imageMapHoldsTheHotSpot() throws Exception {
        ImageEncoder encoder = new ImageEncoder();
        encoder.setImageDrawer(new Drawer());
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        // With a null image stream, only the HTML map is written; the area's coords are left, top,
        // right, bottom of the hot spot.
        encoder.encode(new ChartEngine(), WIDTH, HEIGHT, 0, 0, "PNG", null, map);
        assertEquals("<map name=\"imagemap\">\n<area shape=\"rect\" coords=\"2,3,12,8\" href=\"red.html\">\n</map>\n", map.toString());
    }

    @Test
    public void encodePngOfImagesWithFewerAndMoreThan256Colors() throws Exception {
        // A new TYPE_INT_RGB image starts black, so the ground is 0 and the three colours give an
        // indexed PNG.
        BufferedImage few = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        new Drawer().encodeDraw(few.getGraphics());
        BufferedImage image = decode(new ImageEncoder().encodePNG(few));
        assertTrue(image.getColorModel() instanceof IndexColorModel);
        assertDrawn(image, 0, false);
        int[] pixels = new int[300];
        for (int i = 0; i < pixels.length; ++i)
            pixels[i] = 0xFF000000 | i * 0x010203;
        Image many = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(300, 1, pixels, 0, 300));
        image = decode(new ImageEncoder().encodePNG(many));
        assertFalse(image.getColorModel() instanceof IndexColorModel);
        // getRGB includes alpha 0xFF, so the pixels must match exactly.
        assertArrayEquals(pixels, image.getRGB(0, 0, 300, 1, null, 0, 300));
    }
}
