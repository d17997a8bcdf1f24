package E;

/** The PNG encoder: an indexed bitmap as a palette PNG with its transparent entry, an RGB one as RGB. */
public class A_2 {
    public byte[] encode(B_2 bitmap) {
        return bitmap.write("png");
    }
}
