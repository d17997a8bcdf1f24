package ZI;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/** The client: its UI locale, the locale objects it keeps, and its lock. */
public class UIClient {
    private final int m_uiLocale;
    private final ArrayList<LocaleObject> m_localeObjs = new ArrayList<LocaleObject>();
    private final ReentrantLock m_lock = new ReentrantLock();

    /** @param uiLocale the UI locale id, 0 for the default */
    public UIClient(int uiLocale) {
        m_uiLocale = uiLocale;
    }

    public int getUILocale() {
        return m_uiLocale;
    }

    public synchronized LocaleObject getLocaleObj(int type, int subType, int lcid) {
        for (LocaleObject obj : m_localeObjs) {
            if (obj.getType() == type && obj.getSubType() == subType && obj.getLocale() == lcid)
                return obj;
        }
        return null;
    }

    public synchronized void addLocaleObj(LocaleObject obj) {
        m_localeObjs.add(obj);
    }

    public void getLock() {
        m_lock.lock();
    }

    public void releaseLock() {
        m_lock.unlock();
    }

    /** the locale a number format is shown in: the UI locale id */
    public int getBasicLocaleInfo() {
        return m_uiLocale;
    }

    /** a string parser for the caller to hand back through release */
    public StringParser getStringParser() {
        return new StringParser();
    }

    public void release(StringParser parser) {
    }
}
