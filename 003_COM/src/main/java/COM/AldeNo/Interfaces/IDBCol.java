/*
 * A column of a table or of a select result: its type code (the FTVAL type codes) and whether it
 * allows NULL.
 */
package COM.AldeNo.Interfaces;

public interface IDBCol
{
    /**
     * @return the type code of the column, as the FTVAL constants
     */
    public int GetColType();

    public boolean ColAllowsNull();
}
