/*
 * Carries no fields; only its type and serialVersionUID identify it.
 */
package oracle.sites.nio.filesystem.cache;

import java.io.Serializable;

/**
* Serializable marker object used by the file cache.
*/
public class CacheFileMagic implements Serializable {

    private static final long serialVersionUID = 1L;
}
