package COM.AldeNo.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class CleanerThread extends Thread  {
    private volatile Log log_rscache = LogFactory.getLog("oracle.wcsites.cache.resultset");
    private volatile boolean m_bRun = true;
    private volatile long mSleepTime = 3600000L;
    
    public CleanerThread() {
    }
    
    /**
     * Kill the cleaner thread. Thread will stop immediately and not process
     * the cache.
     */
    public void kill() {
        m_bRun = false;
        interrupt();
    }
    
    /**
     * Set the cleaner thread's sleep time. This will fail if the thread is
     * sleeping by causing an InterruptedException. In that case the thread
     * will check the cache immediately and then go back to sleep with a the
     * new time period.
     */
    void setSleepTime(long milliseconds) {
        if (log_rscache.isDebugEnabled()) {
            StringBuilder bf = new StringBuilder("Cache cleaner thread ");
            bf.append("sleep time changed from ").append(mSleepTime);
            bf.append("ms to ").append(milliseconds).append("ms.");
            log_rscache.debug(bf);
        }
        mSleepTime = new Long(milliseconds);
        interrupt();
    }
    
    public void run() {
        while (m_bRun) {
            try {
                Thread.sleep(mSleepTime);
                process();
            } catch (InterruptedException exception) {
                log_rscache.debug("Cache cleaner thread interrupted.");
                if (m_bRun) {
                    process();
                }
            }
        }
    }
    
    private void process() {
        try {
            log_rscache.debug("Cache cleaner thread checking for expired objects...");
            ftTimedHashtable.CheckForExpired();
        } catch (RuntimeException ex) {
            log_rscache.warn("Exception thrown while checking for expired objects.",ex);
        }
    }
}
