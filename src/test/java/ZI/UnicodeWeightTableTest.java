/*
 * Checks that a table requested for locale 1033 reports locale 1415342, that the same client
 * returns that same table for 1415342, and that a table is not shared with another client or when
 * no client is given.
 */
package ZI;

import static org.junit.Assert.*;

import org.junit.Test;

public class UnicodeWeightTableTest {

    @Test
    public void weightTableFallsBackAndIsKeptByTheClient() {
        UIClient client = new UIClient(1033);
        UnicodeWeightTable table = UnicodeWeightTable.getWeightTable(client);
        assertEquals(1415342, table.getLocale());
        assertSame(table, UnicodeWeightTable.getWeightTable(client, 1415342));
        assertNotSame(table, UnicodeWeightTable.getWeightTable(new UIClient(1033)));
        assertNotSame(UnicodeWeightTable.getWeightTable(null, 1033), UnicodeWeightTable.getWeightTable(null, 1033));
    }
}
