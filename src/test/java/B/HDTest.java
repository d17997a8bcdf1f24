package B;

import static org.junit.Assert.*;

import A.Resources;
import ZI.IC;
import org.junit.Test;

public class HDTest {

    @Test
    public void chartResourcesAreKeptApartFromFeatureResources() {
        IC client = new IC(0x30409);
        HD resources = HD.getResources(client);
        assertEquals(0x30409, resources.m_lcidUI);
        assertSame(resources, HD.getResources(new IC(0), 0x30409));
        assertNotEquals(resources.getType(), Resources.getResources(client).getType());
        assertEquals("", resources.getResourceData(0x40000000 | 76));
        assertNull(resources.getResourceData(76));
    }
}
