/*
 * Supplies one resource object per locale id. getResources treats a zero locale as the default,
 * asks the client for an object registered under this class's id, then checks a shared static
 * cache under its lock, creating a localized instance or a plain fallback when neither has one. A
 * new instance goes into the shared cache, and any instance found outside the client is registered
 * with the client. lockAndGetResources runs the same lookup while holding the client's lock.
 * getResourceData maps an index through getResourceIndex into resourceData.
 */
package A;

import ZI.LocaleCache;
import ZI.LocaleId;
import ZI.UIClient;
import ZI.LocaleResources;
import ZI.LocaleObject;

public class Resources extends LocaleResources implements LocaleResources.FeatureClassGroup {

	protected static final String[] names = { "rsc5Percent", "rsc10Percent",
			"rsc20Percent", "rsc25Percent", "rsc30Percent", "rsc40Percent",
			"rsc50Percent", "rsc60Percent", "rsc70Percent", "rsc75Percent",
			"rsc80Percent", "rsc90Percent", "rscLightDownwardDiagonal",
			"rscLightUpwardDiagonal", "rscDarkDownwardDiagonal",
			"rscDarkUpwardDiagonal", "rscWideDownwardDiagonal",
			"rscWideUpwardDiagonal", "rscLightVertical", "rscLightHorizontal",
			"rscNarrowVertical", "rscNarrowHorizontal", "rscDarkVertical",
			"rscDarkHorizontal", "rscDashedDownwardDiagonal",
			"rscDashedUpwardDiagonal", "rscDashedHorizontal",
			"rscDashedVertical", "rscSmallConfetti", "rscLargeConfetti", "",
			"", "rscDiagonalBrick", "rscHorizontalBrick", "rscWeave", "rscPlaid",
			"rscDivot", "rscDottedGrid", "rscDottedDiamond", "rscShingle",
			"rscTrellis", "rscSphere", "rscSmallGrid", "rscLargeGrid",
			"rscSmallCheckerBoard", "rscLargeCheckerBoard", "rscOutlinedDiamond",
			"rscSolidDiamond", "rscAutoShapeName", "rscRectangleName",
			"rscOvalName", "rscLineName", "rscTextBoxName", "rscGroupName",
			"rscPictureName", "rscNewsprint", "rscRecycledPaper",
			"rscParchment", "rscStationery", "rscGreenMarble", "rscWhiteMarble",
			"rscBrownMarble", "rscGranite", "rscBlueTissuePaper",
			"rscPinkTissuePaper", "rscPurpleMesh", "rscBouquet",
			"rscPapyrus", "rscCanvas", "rscDenim", "", "rscWaterDroplets", "",
			"rscFishFossil", "", "", "rscWalnut", "", "rscMediumWood" };
	protected static final String[] add = new String[0];

	private static final String[] resourceData = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "" };

	/**
	 * Assigned once when the class loads and passed to both the superclass constructor and
	 * client.getLocaleObj, so client-held objects are looked up by this class's id.
	 */
	private static int classId = newClassId();
	// per-locale cache of already created instances
	private static LocaleCache localeCache = new LocaleCache(4);
	static Class resourcesClass;

	public String getResourceData(int i) {
		// A negative mapped index returns null rather than reaching the array.
		i = getResourceIndex(i, 1073741824);
		return i < 0 ? null : resourceData[i];
	}

	public Resources() {
		super(classId);
	}

	public static Resources getResources(UIClient client) {
		return getResources(client, client != null ? client.getUILocale() : 0);
	}

	public static Resources getResources(UIClient client, int lcid) {
		// Zero means no locale was given, which is also what the one-argument overload passes for
		// a null client.
		if (lcid == 0) {
			lcid = LocaleId.getDefault();
		}
		LocaleObject localeObj = null;
		Resources resources;
		if ((localeObj = client != null ? client.getLocaleObj(
				classId, 0, lcid) : null) == null) {
			// Holding the cache lock across the check and the creation means concurrent callers
			// for one locale share a single instance.
			synchronized (localeCache) {
				if ((localeObj = localeCache.get(0, lcid)) == null) {
					try {
						resources = (Resources) InstanceFactory
								.createLocalizedInstance(
										resourcesClass == null ? Resources.resourcesClass = loadClass("")
												: resourcesClass, lcid);
					} catch (Throwable e) {
						// Any creation failure, including class loading errors, falls back to a
						// plain instance, so the result is never null.
						resources = new Resources();
					}
					resources.m_lcidUI = lcid;
					localeCache.add(resources);
				} else {
					resources = (Resources) localeObj;
				}
			}
			// Registering with the client lets later calls return at the first lookup without
			// taking the shared lock.
			if (client != null) {
				client.addLocaleObj(resources);
			}
		} else {
			resources = (Resources) localeObj;
		}
		return resources;
	}

	public static Resources lockAndGetResources(UIClient client) {
		// Requires a non-null client, since its lock and locale are read directly.
		client.getLock();
		Resources resources = getResources(client, client
				.getUILocale());
		client.releaseLock();
		return resources;
	}

	static Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(
						e);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is rethrown unchanged while the
		// compiler treats it as unchecked.
		throw (T) thrown;
	}
}
