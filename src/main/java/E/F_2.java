package E;

/** The GIF encoder: an indexed bitmap of up to 256 colours as a GIF with its transparent entry. */
public class F_2 {
    public byte[] encode(B_2 bitmap) {
        return bitmap.write("gif");
    }
}
