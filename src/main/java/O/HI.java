package O;

import java.awt.Rectangle;

import ZI.S_2;

/** An image map: the hot spots marked while drawing, each a Rectangle offset by the map's origin, with its link. */
public class HI extends S_2 {
    private S_2 m_links = new S_2(String.class);
    private int m_x;
    private int m_y;

    public HI() {
        super(Rectangle.class);
    }

    /** empties the map and sets the origin that the hot spots added later are moved by */
    public void init(int x, int y) {
        m_size = 0;
        m_links = new S_2(String.class);
        m_x = x;
        m_y = y;
    }

    public void add(Rectangle area, String href) {
        add(new Rectangle(area.x + m_x, area.y + m_y, area.width, area.height));
        m_links.add(href);
    }

    public String getLink(int index) {
        return (String) m_links.getObject(index);
    }
}
