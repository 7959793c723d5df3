/*
 * A connection to the database, taken from the connection pool and given back with Release.
 */
package COM.AldeNo.Interfaces;

public interface IDBConn
{
    /**
     * Checks that the database answers; the outcome is read with GetLastError.
     */
    public void Ping();

    /**
     * @param buf receives the text of the last error
     * @return 1 if the last operation succeeded, else the error code
     */
    public int GetLastError(StringBuffer buf);

    /**
     * Gives the connection back to the pool.
     */
    public void Release();
}
