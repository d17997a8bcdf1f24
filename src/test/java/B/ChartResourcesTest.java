/*
 * Checks that ChartResources keep their own per-locale cache and type, distinct from Resources,
 * and answer only flagged codes.
 */
package B;

import static org.junit.Assert.*;

import A.Resources;
import ZI.UIClient;
import org.junit.Test;

public class ChartResourcesTest {

    @Test
    public void chartResourcesAreKeptApartFromFeatureResources() {
        UIClient client = new UIClient(0x30409);
        ChartResources resources = ChartResources.getResources(client);
        assertEquals(0x30409, resources.m_lcidUI);
        assertSame(resources, ChartResources.getResources(new UIClient(0), 0x30409));
        assertNotEquals(resources.getType(), Resources.getResources(client).getType());
        // The same code with the 0x40000000 flag gives data, and without the flag gives null.
        assertEquals("", resources.getResourceData(0x40000000 | 76));
        assertNull(resources.getResourceData(76));
    }
}
