/*
 * Supplies the chart UI strings for a locale: a resource code is mapped by getResourceIndex to a
 * slot of resourceData, and getResources hands out the instance for a locale. Lookup tries the
 * client's own locale objects first, then a cache shared by all callers and guarded by its own
 * lock. Only on a miss in both is an instance created; it is then stored in the cache and
 * registered with the client. A locale id of 0 stands for the default locale, so callers with no
 * client still get an instance.
 */
package B;

import ZI.UIClient;

public class ChartResources
    extends ZI.LocaleResources
    implements ZI.LocaleResources.UIClassGroup
{
    /**
     * Holds 77 names, as many as resourceData has entries, so a slot added to one array needs one
     * in the other at the same position.
     */
    protected static final String[] resourceKeys = {
        "rscSeriesFormat",
        "rscPointFormat",
        "rscPointValueFormat",
        "rscMoveFormat",
        "rscResizeFormat",
        "rscDataLabelFormat",
        "rscTrendLineFormat",
        "rscTrendLineTipFormat",
        "rscErrorBarsFormat",
        "rscChart",
        "",
        "rscChartTitle",
        "rscLegend",
        "rscLegendItem",
        "rscDataLabel",
        "rscDropLines",
        "rscSeriesLines",
        "rscHighLowLines",
        "rscMajorGridLines",
        "rscMinorGridLines",
        "rscDataLabelLines",
        "rscValueAxis",
        "rscCategoryAxis",
        "rscCategoryLabels",
        "rscSeriesAxis",
        "rscTimeAxis",
        "rscAxisTitle",
        "",
        "rscDownBars",
        "rscInvalidData",
        "",
        "rscLinear",
        "rscPolynomial",
        "rscExponential",
        "rscLogarithmic",
        "rscPower",
        "rscMovingAverage",
        "",
        "rscFloor",
        "rscWalls",
        "rscOther",
        "",
        "rscPTFieldData",
        "rscPTFieldPage",
        "rscPTFieldSeries",
        "rscUndoFormatChart",
        "rscUndoClear",
        "rscUndoAddTrendLine",
        "rscUndoRemoveTrendLine",
        "rscUndoUnExplode",
        "rscUndoChangePosition",
        "rscUndoAutoLayout",
        "rscUndoReset",
        "rscCustomText0",
        "rscCustomText1",
        "rscCustomText2",
        "rscCustomText3",
        "rscCustomText4",
        "rscCustomText5",
        "rscCustomText6",
        "rscCustomText7",
        "rscCustomText8",
        "rscCustomText9",
        "rscCustomText10",
        "rscCustomText11",
        "rscCustomXML0",
        "rscCustomXML1",
        "rscCustomXML2",
        "rscCustomXML3",
        "rscCustomXML4",
        "rscCustomXML5",
        "rscCustomXML6",
        "rscCustomXML7",
        "rscCustomXML8",
        "rscCustomXML9",
        "rscCustomXML10",
        "rscCustomXML11"
    };
    protected static final String[] EMPTY = new String[0];
    private static final String[] resourceData = {
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    };
    private static int classId = newClassId();
    private static ZI.LocaleCache localeCache = new ZI.LocaleCache(4);

    public String getResourceData(int resourceCode)
    {
        // getResourceIndex, inherited from ZI.LocaleResources, turns the code into a slot; a
        // negative result means the code is not one of this class's, and null is returned instead
        // of an exception.
        int index = getResourceIndex(resourceCode, 0x40000000);
        return index >= 0 ? resourceData[index] : null;
    }

    public ChartResources()
    {
        // classId is the same id that getResources passes to the client's lookup, tying instances
        // to this class.
        super(classId);
    }

    public static ChartResources getResources(UIClient context)
    {
        // A null client falls back to locale 0, which the overload replaces with the default
        // locale.
        return getResources(context, context != null ? context.getUILocale() : 0);
    }

    public static ChartResources getResources(UIClient context, int lcid)
    {
        // Replacing 0 before any lookup means both the client and the cache are searched by a real
        // locale id.
        if (lcid == 0)
            lcid = ZI.LocaleId.getDefault();
        ZI.LocaleObject obj = null;
        ChartResources res;
        obj = context != null ? context.getLocaleObj(classId, 0, lcid) : null;
        if (obj == null) {
            // The check and the add happen under one lock, so two threads that miss together
            // create only one instance for a locale.
            synchronized (localeCache) {
                obj = localeCache.get(0, lcid);
                if (obj == null) {
                    try {
                        res = (ChartResources)InstanceFactory.createLocalizedInstance(resourcesClass != null ? resourcesClass : (resourcesClass = loadClass("")), lcid);
                    } catch (Throwable e) {
                        // Any failure, errors included, falls back to a plain instance, so the
                        // lookup always returns an object.
                        res = new ChartResources();
                    }
                    // Set on both paths so the instance reports the locale it was asked for, even
                    // when it is the fallback.
                    res.m_lcidUI = lcid;
                    localeCache.add(res);
                } else {
                    res = (ChartResources)obj;
                }
            }
            // Registering with the client lets its next call for this class and locale return the
            // same object without taking the lock.
            if (context != null)
                context.addLocaleObj(res);
        } else {
            res = (ChartResources)obj;
        }
        return res;
    }

    static Class loadClass(String name)
    {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // A missing class becomes an error with the original exception as its cause;
            // getResources catches it as a Throwable.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Stays null until a load succeeds, so a failed load is tried again on the next cache miss;
     * read and written under the localeCache lock.
     */
    static Class resourcesClass;

}
