/*
 * Plain mutable holder with no locking of its own; callers that change activeCount must
 * synchronize on the instance, as CacheFileChannel does when opening and closing.
 */
package oracle.sites.nio.filesystem.cache;

import java.nio.file.Path;

/**
* Describes a cached copy of a file, identified by its cache key.
* The content is held either in memory or as a reference to a file
* on disk. Several concurrent users may refer to the same instance;
* the active count tracks how many are currently using it.
*/
public class CacheFileInstance {
    
    private String cacheKey = "";
    /**
     * Bounds in-memory reads in CacheFileChannel, so it must not exceed the length of fileInMemory
     * when content is held in memory.
     */
    private long fileSize = 0;
    /**
     * When non-null, channels read from this path through a real channel and never look at
     * fileInMemory.
     */
    private Path fileOnDisk = null;
    private byte[] fileInMemory = null;
    /**
     * Expiration falls 2000 milliseconds after the object is constructed, not after it is filled
     * or first used, unless setExpirationTime changes it.
     */
    private long expirationTime = System.currentTimeMillis() + 2000; // lifespan
    /**
     * Number of open channels using this instance; CacheFileChannel never lowers it below zero.
     */
    private int activeCount = 0;
    
    CacheFileInstance() {
        
    }

    CacheFileInstance(String cacheKey) {
        
        this.cacheKey = cacheKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public Path getFileOnDisk() {
        return fileOnDisk;
    }

    public void setFileOnDisk(Path fileOnDisk) {
        this.fileOnDisk = fileOnDisk;
    }

    public byte[] getFileInMemory() {
        return fileInMemory;
    }

    public void setFileInMemory(byte[] fileInMemory) {
        this.fileInMemory = fileInMemory;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }
    
    public int getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }
    
    @Override
    public String toString() {
        
        return "cacheKey=" + cacheKey;
    }
}
