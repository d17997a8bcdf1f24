package ZI;

public class UnicodeWeightTable extends WeightTable {
    // class handed to the localized-instance factory, loaded on first use
    static Class weightTableClass;

    protected void initData() {
        this.addRange('\u0000', '\u036F', "" );
        this.addRange('\u1E00', '\u1EFF', "" );
        this.addRange('\u2000', '\u267F', "" );
        this.addRange('\u2700', '\u27BF', "" );
        this.addRange('\u2800', '\u28FF', "" );
        this.addRange('\uFB00', '\uFB4F', "" );
        this.addRange('\uFE20', '\uFE2F', "" );
        this.addRange('\uFE50', '\uFE6F', "" );
        this.addRange('\uFF00', '\uFFEF', "" );

        this.setTableData("" );

        this.setExtraData( "" );
    }

    /**
     * Return the appropriate UnicodeWeightTable for the given UIClient
     * @param client  the UIClient for which the weight table is needed.
     *                if client is null then the default locale is used
     * @return the weight table
     */
    public static UnicodeWeightTable getWeightTable(UIClient client) {
        int userLocale = (client != null) ? client.getUILocale() : 0;
        return getWeightTable(client, userLocale);
    }
    /**
     * Return the appropriate UnicodeWeightTable for the given Locale
     * @param c  the UIClient that tells who requests it.
     *                if c is null then a new weight table is created and not cached
     * @param localeID the intended user locale.
     * @return the weight table
     */
    public static UnicodeWeightTable getWeightTable(UIClient c, int localeID) {
        if (localeID == 0) localeID = LocaleId.getDefault();
        if (!LocaleId.isKindOfRegionalLocale(localeID)) {
            localeID = 1415342;
        }

        UnicodeWeightTable wt = null;
        LocaleObject obj = null;

        // If we have an UIClient, ask it to figure out what weight
        // table we should be using
        if(c != null) {
            obj = c.getLocaleObj(getObjType(), localeID, localeID);
        }
        if (obj == null){
            try {
                if (weightTableClass == null) {
                    weightTableClass = loadClass("");
                }
                wt = (UnicodeWeightTable)InstanceFactory.createLocalizedInstance(weightTableClass, localeID);
            } catch (Throwable ex) {
                wt = new UnicodeWeightTable();
            }
            wt.init(localeID);
            if (c != null) {
                c.addLocaleObj(wt);
            }
        } else {
            wt = (UnicodeWeightTable)obj;
        }

        return wt;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
