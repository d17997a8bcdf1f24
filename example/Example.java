package example;

import A.Resources;
import B.HD;
import ZI.IC;
import ZI.MS;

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
    }
}
