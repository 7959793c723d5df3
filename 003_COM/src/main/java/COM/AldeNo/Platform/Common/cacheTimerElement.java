/*
 * An entry of a request cacher's timed table: the cached data under its key, valid for a number of
 * seconds after it was added. Once that time has passed, getData drops the entry from the table
 * and answers null.
 */
package COM.AldeNo.Platform.Common;

import COM.AldeNo.Util.ftTimedHashtable;

class cacheTimerElement
{
    private final String key;
    private final Object data;
    private final long expires;
    private final ftTimedHashtable table;

    /**
     * @param timeout seconds the entry stays valid; 0 or less for no limit of its own
     */
    cacheTimerElement(String key, Object data, int timeout, ftTimedHashtable table)
    {
        this.key = key;
        this.data = data;
        this.expires = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : Long.MAX_VALUE;
        this.table = table;
    }

    /**
     * Puts the entry into its table under its key.
     */
    void add()
    {
        table.put(key, this);
    }

    /**
     * @return the cached data, or null once the entry has expired
     */
    Object getData()
    {
        if (System.currentTimeMillis() >= expires)
        {
            table.remove(key);
            return null;
        }
        return data;
    }
}
