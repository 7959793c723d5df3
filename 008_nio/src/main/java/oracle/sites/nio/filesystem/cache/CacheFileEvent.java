/*
 * The two-argument constructor sets key and type at once, while an event built with the
 * no-argument constructor has type 0 until added, removed, expired or modified fills it in. Those
 * four methods replace key and type but never refresh the timestamp, so a reused event keeps its
 * construction time.
 */
package oracle.sites.nio.filesystem.cache;

import java.io.Serializable;

/**
* This class represents an event that occurs in the cache, such as
* a cached object being added, removed, expired or modified.
* Objects of this class are mutable and carry the key, the type,
* an optional context and the time of the event.
*/
public class CacheFileEvent implements Serializable {
    
    public static final int _ADDED = 1;
    public static final int _REMOVED = 2;
    public static final int _EXPIRED = 3;
    public static final int _MODIFIED = 4;
    private static final long serialVersionUID = 1L; 
    
    private String cacheKey;
    private int eventType;
    private Object context;
    private long eventTime;
    
    public CacheFileEvent() {
        
        // The event time is taken only here and in the other constructor, in milliseconds since
        // the epoch.
        eventTime = System.currentTimeMillis();
    }

    public CacheFileEvent(String cacheKey, int eventType) {
        
        this.cacheKey = cacheKey;
        this.eventType = eventType;   
        eventTime = System.currentTimeMillis();
    }
    
    public String getCacheKey() {
        return cacheKey;
    }
    
    public int getEventType() {
        return eventType;
    }
 
    public Object getContext() {
        
        return context;
    }
    
    /**
     * Neither constructor sets the context, so it stays null until this is called.
     */
    public void setContext(Object context) {
        
        this.context = context;
    }
    
    public void added(String cacheKey) {
        
        this.cacheKey = cacheKey;
        eventType = _ADDED; 
    }
    
    public void removed(String cacheKey) {
        
        this.cacheKey = cacheKey;
        eventType = _REMOVED;       
    }
    
    public void expired(String cacheKey) {
        
        this.cacheKey = cacheKey;
        eventType = _EXPIRED;      
    }
    
    public void modified(String cacheKey) {
        
        this.cacheKey = cacheKey;
        eventType = _MODIFIED;        
    }
    
    public long getEventTime() {
        
        return eventTime;
    }
    
    @Override
    public String toString() {
        
        // Only key and numeric type are shown; context and time are left out.
        return "CacheFileEvent key=" + cacheKey + ", type=" + eventType;
    }
}
