package E;

/** The PNG encoder: an indexed bitmap as a palette PNG with its transparent entry, an RGB one as RGB. */
public class PngEncoder {
    public byte[] encode(Bitmap bitmap) {
        return bitmap.write("png");
    }
}
