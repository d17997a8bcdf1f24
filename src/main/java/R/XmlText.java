package R;

/** XML text helpers. */
public class XmlText {
    /** escapes the text for an XML attribute delimited by double quotes (and for element text) */
    public static String encodeXML(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': b.append("&amp;"); break;
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '"': b.append("&quot;"); break;
            case '\'': b.append("&apos;"); break;
            default: b.append(c);
            }
        }
        return b.toString();
    }
}
