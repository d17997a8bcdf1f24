package ZI;

import static org.junit.Assert.*;

import org.junit.Test;

public class MSTest {

    @Test
    public void weightTableFallsBackAndIsKeptByTheClient() {
        IC client = new IC(1033);
        MS table = MS.getWeightTable(client);
        assertEquals(1415342, table.getLocale());
        assertSame(table, MS.getWeightTable(client, 1415342));
        assertNotSame(table, MS.getWeightTable(new IC(1033)));
        assertNotSame(MS.getWeightTable(null, 1033), MS.getWeightTable(null, 1033));
    }
}
