package S;

import com.selnotia.ChartEngine;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;

/**
 * The colour-counting DC that ImageEncoder hands the drawer before the image is made, to learn its colours
 * up front. Its Graphics draws on a picture that keeps nothing: each value written is added to the
 * distinct colours, until there are more than 256.
 */
public class ColorCounter extends O.DeviceContext {
    /** the picture's width and height: the image size is not known here, so any image fits */
    private static final int SIZE = 32767;
    private final CI.IntList m_colors;

    public ColorCounter(ChartEngine group) {
        this(new CI.IntList(null, true, false, false));
    }

    private ColorCounter(CI.IntList colors) {
        super(counter(colors));
        m_colors = colors;
    }

    /** a Graphics whose pixels add their opaque colour to colors and read as black */
    private static Graphics counter(CI.IntList colors) {
        DirectColorModel model = new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF);
        DataBuffer buffer = new DataBuffer(DataBuffer.TYPE_INT, SIZE * SIZE) {
            public int getElem(int bank, int i) {
                return 0;
            }

            public void setElem(int bank, int i, int value) {
                if (colors.getSize() <= 256)
                    colors.add(0xFF000000 | value);
            }
        };
        return new BufferedImage(model, Raster.createWritableRaster(model.createCompatibleSampleModel(SIZE, SIZE), buffer, null), false, null).createGraphics();
    }

    /** only colours are counted, so text is never laid out */
    public void setDoTextLayout(boolean layout) {
    }

    /** the palette that indexed colours would be resolved through; the drawer's colours are RGB here */
    public void setCountColors(O.ColorPalette palette) {
    }

    /** the distinct colours drawn, sorted; more than 256 stops the count */
    public CI.IntList getColors() {
        return m_colors;
    }
}
