package S;

import com.selnotia.C_2;

/**
 * The colour-counting DC that ZI_2 hands the drawer before the image is made, to learn its colours
 * up front. It has no Graphics, so the drawer declines it and nothing is counted: getColors gives
 * null, and ZI_2 counts the drawn pixels instead.
 */
public class Q_2 extends O.L_2 {
    public Q_2(C_2 group) {
        super(null);
    }

    /** only colours are counted, so text is never laid out */
    public void setDoTextLayout(boolean layout) {
    }

    /** the palette that indexed colours would be resolved through; nothing is drawn here to resolve */
    public void setCountColors(O.UI palette) {
    }

    /** the distinct colours counted, or null when none were */
    public CI.E_2 getColors() {
        return null;
    }
}
