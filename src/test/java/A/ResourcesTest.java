/*
 * Tests that Resources objects are cached per locale and shared across clients, that
 * getResourceData answers only codes carrying its kind's flag bit, and that lockAndGetResources
 * brackets the lookup with the client's lock calls.
 */
package A;

import static org.junit.Assert.*;

import ZI.LocaleId;
import ZI.UIClient;
import org.junit.Test;

public class ResourcesTest {

    @Test
    public void oneInstancePerLocaleKeptByClientAndCache() {
        // The assertion below shows that a client built with 0 resolves to LocaleId.getDefault().
        UIClient client = new UIClient(0);
        Resources resources = Resources.getResources(client);
        assertEquals(LocaleId.getDefault(), resources.m_lcidUI);
        // The instance is also registered with the client under its type, slot 0 and locale, so
        // getLocaleObj hands back the same object.
        assertSame(resources, client.getLocaleObj(resources.getType(), 0, LocaleId.getDefault()));
        // A brand-new client with the same locale receives the identical object, so the cache
        // outlives any one client.
        assertSame(resources, Resources.getResources(new UIClient(0), LocaleId.getDefault()));
        Resources regional = Resources.getResources(client, 0x20409);
        assertNotSame(resources, regional);
        assertEquals(0x20409, regional.m_lcidUI);
    }

    @Test
    public void resourceDataOnlyForCodesOfItsKind() {
        Resources resources = Resources.getResources(null);
        // The 0x40000000 flag selects this class's codes and yields data (an empty string here);
        // the same number under 0x20000000 yields null.
        assertEquals("", resources.getResourceData(0x40000000 | 78));
        assertNull(resources.getResourceData(0x20000000 | 78));
    }

    @Test
    public void lockAndGetResourcesTakesAndReleasesTheLock() {
        final StringBuilder calls = new StringBuilder();
        UIClient client = new UIClient(0x20409) {
            public void getLock() {
                calls.append("lock ");
                super.getLock();
            }

            public void releaseLock() {
                calls.append("release");
                super.releaseLock();
            }
        };
        assertEquals(0x20409, Resources.lockAndGetResources(client).m_lcidUI);
        // The exact text proves one getLock followed by one releaseLock, and the locale comes from
        // the client's constructor argument.
        assertEquals("lock release", calls.toString());
    }
}
