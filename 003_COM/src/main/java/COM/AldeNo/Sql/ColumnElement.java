/*
 * One element of a create-table statement: a column definition or a table constraint. toString
 * gives its SQL text.
 */
package COM.AldeNo.Sql;

public abstract class ColumnElement {

    /**
     * @return true if the element is about the named column, ignoring case
     */
    public abstract boolean contains(String columnName);
}
