package O;

import java.awt.Rectangle;

import ZI.ObjectList;

/** An image map: the hot spots marked while drawing, each a Rectangle offset by the map's origin, with its link. */
public class ImageMap extends ObjectList {
    private ObjectList m_links = new ObjectList(String.class);
    private int m_x;
    private int m_y;

    public ImageMap() {
        super(Rectangle.class);
    }

    /** empties the map and sets the origin that the hot spots added later are moved by */
    public void init(int x, int y) {
        m_size = 0;
        m_links = new ObjectList(String.class);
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
