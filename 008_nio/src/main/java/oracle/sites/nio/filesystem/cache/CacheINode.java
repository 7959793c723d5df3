/*
 * The metadata of an INode kept in the file store's node cache under its key, with the time (in
 * milliseconds) after which the cached copy is stale. It holds no file content.
 */
package oracle.sites.nio.filesystem.cache;

import oracle.sites.nio.filesystem.INode;

public class CacheINode extends INode {

    private final String key;
    private long expirationTime;

    public CacheINode(String key, long expirationTime) {
        super(null, null);
        this.key = key;
        this.expirationTime = expirationTime;
    }

    public String getKey() {
        return key;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
