package E;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * The bitmap handed to the encoders, rows top-down: one palette index byte a pixel with its
 * palette (colour type 1), or ARGB ints (colour type 2, RGB, or 6, RGB with alpha).
 */
public class Bitmap {
    public int m_nWidth;
    public int m_nHeight;
    public int m_nColorType;
    public byte[] m_bImage;
    public int[] m_iImage;
    private IndexColorModel m_palette;
    /** the RGB that is written transparent, or -1 */
    private int m_transparentRGB = -1;

    /** an indexed bitmap of 1, 2, 4 or 8 bits whose palette entry transparent (or none when -1) is transparent */
    public Bitmap(int width, int height, int bits, byte[] reds, byte[] greens, byte[] blues, int transparent, byte[] indices) {
        this(width, height, new IndexColorModel(bits, reds.length, reds, greens, blues, transparent), indices);
    }

    /** an indexed bitmap whose palette entries have the given alphas, or are opaque when alphas is null */
    public Bitmap(int width, int height, int bits, byte[] reds, byte[] greens, byte[] blues, byte[] alphas, byte[] indices) {
        this(width, height, alphas == null ? new IndexColorModel(bits, reds.length, reds, greens, blues) : new IndexColorModel(bits, reds.length, reds, greens, blues, alphas), indices);
    }

    private Bitmap(int width, int height, IndexColorModel palette, byte[] indices) {
        m_nWidth = width;
        m_nHeight = height;
        m_nColorType = 1;
        m_palette = palette;
        m_bImage = indices;
    }

    /** an RGB bitmap whose pixels of the transparent RGB are written transparent */
    public Bitmap(int width, int height, int transparentRGB, int[] pixels) {
        this(width, height, true, pixels);
        m_transparentRGB = transparentRGB & 0xFFFFFF;
    }

    /** an RGB bitmap, with the pixels' alpha when alpha is true */
    public Bitmap(int width, int height, boolean alpha, int[] pixels) {
        m_nWidth = width;
        m_nHeight = height;
        m_nColorType = alpha ? 6 : 2;
        m_iImage = pixels;
    }

    /** the bitmap as a file of the javax.imageio format given */
    byte[] write(String format) {
        BufferedImage image;
        if (m_bImage != null) {
            image = new BufferedImage(m_nWidth, m_nHeight, m_palette.getPixelSize() < 8 ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_INDEXED, m_palette);
            for (int i = 0; i < m_nWidth * m_nHeight; ++i)
                image.getRaster().setSample(i % m_nWidth, i / m_nWidth, 0, m_bImage[i] & 255);
        } else {
            image = new BufferedImage(m_nWidth, m_nHeight, m_nColorType == 6 ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < m_nWidth * m_nHeight; ++i) {
                int color = m_iImage[i];
                if (m_transparentRGB >= 0)
                    color = (color & 0xFFFFFF) == m_transparentRGB ? color & 0xFFFFFF : color | 0xFF000000;
                image.setRGB(i % m_nWidth, i / m_nWidth, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return out.toByteArray();
    }
}
