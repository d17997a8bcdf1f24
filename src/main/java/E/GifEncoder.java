package E;

/** The GIF encoder: an indexed bitmap of up to 256 colours as a GIF with its transparent entry. */
public class GifEncoder {
    public byte[] encode(Bitmap bitmap) {
        return bitmap.write("gif");
    }
}
