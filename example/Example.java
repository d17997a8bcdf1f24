package example;

import A.Resources;
import B.HD;
import R.TZ;
import R.VI;
import R.XZ;
import Z.H_2;
import ZI.IC;
import ZI.MS;

import java.util.HexFormat;

/** Shows the library's jobs that work so far. */
public class Example {
    public static void main(String[] args) throws Exception {
        IC client = new IC(0);
        // a locale without a region (1033) and one with a region (0x20409)
        for (int lcid : new int[] { 1033, 0x20409 }) {
            Resources resources = Resources.getResources(client, lcid);
            HD chartResources = HD.getResources(client, lcid);
            MS weights = MS.getWeightTable(client, lcid);
            System.out.println("locale " + lcid + ": resources for " + resources.m_lcidUI
                    + ", chart resources for " + chartResources.m_lcidUI
                    + ", weight table for " + weights.getLocale()
                    + ", same resources on the next call: " + (resources == Resources.getResources(client, lcid)));
        }
        formula(client);
    }

    /** J15: reads the tokens of the BIFF8 formula =SUM(A1:B2)*2 and writes them back */
    static void formula(IC client) {
        VI book = new VI(client);
        book.addSheet("Sheet1");
        XZ records = new H_2(client).newFormulaRecords(book, (short) 2, false);
        byte[] tokens = { 0x25, 0, 0, 1, 0, 0, (byte) 0xC0, 1, (byte) 0xC0, 0x19, 0x10, 0, 0, 0x1E, 2, 0, 0x05 };
        // printed first: writing reuses the array read
        System.out.println("formula read:    " + HexFormat.ofDelimiter(" ").formatHex(tokens));
        TZ formula = records.readFormula(tokens, 0, tokens.length, tokens.length, book.getSheet(0), 0, 0, 0);
        records.prepareFormula(formula, 0, 0, 0, 0);
        System.out.println("formula written: "
                + HexFormat.ofDelimiter(" ").formatHex(records.getPostfix(), 0, records.getTotalSize()));
    }
}
