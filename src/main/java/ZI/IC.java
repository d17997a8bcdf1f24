package ZI;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/** The client: its UI locale, the locale objects it keeps, and its lock. */
public class IC {
    private final int m_uiLocale;
    private final ArrayList<SB> m_localeObjs = new ArrayList<SB>();
    private final ReentrantLock m_lock = new ReentrantLock();

    /** @param uiLocale the UI locale id, 0 for the default */
    public IC(int uiLocale) {
        m_uiLocale = uiLocale;
    }

    public int getUILocale() {
        return m_uiLocale;
    }

    public synchronized SB getLocaleObj(int type, int subType, int lcid) {
        for (SB obj : m_localeObjs) {
            if (obj.getType() == type && obj.getSubType() == subType && obj.getLocale() == lcid)
                return obj;
        }
        return null;
    }

    public synchronized void addLocaleObj(SB obj) {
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
    public YJ getStringParser() {
        return new YJ();
    }

    public void release(YJ parser) {
    }
}
