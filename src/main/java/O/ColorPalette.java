package O;

/** The engine's indexed colour palette: a fixed number of RGB entries. */
public class ColorPalette {
    /** the entries as 0xRRGGBB, the 16 standard colours until a caller changes them */
    public int[] m_colors = {0x000000, 0x0000FF, 0x00FF00, 0x00FFFF, 0xFF0000, 0xFF00FF, 0xFFFF00, 0xFFFFFF,
            0x000080, 0x008000, 0x008080, 0x800000, 0x800080, 0x808000, 0x808080, 0xC0C0C0};

    public static int getNumColors() {
        return 16;
    }

    public int getRGB(int index) {
        return m_colors[index];
    }
}
