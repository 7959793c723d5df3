/*
 * A small JDBC connection pool for the bulk tools. getConnection hands out an idle connection or
 * opens a new one (null when it can't), releaseConnection takes it back, and destroyAllConnections closes them all.
 * The static helpers read a query's columns into lists and maps. getDate and
 * getDateDatabaseType give a date literal and the date column type of the connected database.
 * SQL errors are printed by processSQLException, as DatabaseConnector does.
 */
package com.zalralix.gatorbulk.objects;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class CSDBManager
{
    private final String url;
    private final Properties connectProps = new Properties();
    private final List<Connection> idle = new ArrayList<Connection>();
    private final List<Connection> all = new ArrayList<Connection>();

    public CSDBManager(String driver, String url, String username, String password, String charset) throws Exception
    {
        Class.forName(driver);
        this.url = url;
        if (username != null)
            connectProps.setProperty("user", username);
        if (password != null)
            connectProps.setProperty("password", password);
        if (charset != null)
            connectProps.setProperty("charSet", charset);
        releaseConnection(getConnection());
    }

    /** An idle or new connection; null (the error printed) when none can be had. */
    public synchronized Connection getConnection()
    {
        try
        {
            while (!idle.isEmpty())
            {
                Connection c = idle.remove(idle.size() - 1);
                if (!c.isClosed())
                    return c;
                all.remove(c);
            }
            Connection c = DriverManager.getConnection(url, connectProps);
            all.add(c);
            return c;
        }
        catch (SQLException e)
        {
            processSQLException(e);
            return null;
        }
    }

    public synchronized void releaseConnection(Connection conn)
    {
        if (conn != null && all.contains(conn) && !idle.contains(conn))
            idle.add(conn);
    }

    public synchronized void destroyAllConnections()
    {
        for (Connection c : all)
        {
            try
            {
                c.close();
            }
            catch (SQLException e)
            {
                processSQLException(e);
            }
        }
        all.clear();
        idle.clear();
    }

    private String productName() throws SQLException
    {
        Connection c = getConnection();
        try
        {
            DatabaseMetaData dbm = c.getMetaData();
            return dbm.getDatabaseProductName();
        }
        finally
        {
            releaseConnection(c);
        }
    }

    /** The date as an SQL literal of the connected database; null when the database can't be asked. */
    public String getDate(Date date)
    {
        try
        {
            if ("Oracle".equals(productName()))
                return "to_date('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
                        + "', 'YYYY-MM-DD HH24:MI:SS')";
            return "{ts '" + new Timestamp(date.getTime()) + "'}";
        }
        catch (SQLException e)
        {
            processSQLException(e);
            return null;
        }
    }

    /** The column type for dates in the connected database; null when the database can't be asked. */
    public String getDateDatabaseType()
    {
        try
        {
            String product = productName();
            if ("Oracle".equals(product))
                return "DATE";
            if (product.startsWith("Microsoft SQL Server"))
                return "DATETIME";
            return "TIMESTAMP";
        }
        catch (SQLException e)
        {
            processSQLException(e);
            return null;
        }
    }

    /** The values of one column of the query's rows. */
    public static ArrayList getArrayListFromQuery(Connection conn, String column, String sql) throws SQLException
    {
        ArrayList values = new ArrayList();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql))
        {
            while (rs.next())
                values.add(rs.getString(column));
        }
        return values;
    }

    /** The values of two columns of the query's rows, each row as an Object[2]. */
    public static ArrayList getBiColArrayListFromQuery(Connection conn, String column1, String column2, String sql)
            throws SQLException
    {
        ArrayList rows = new ArrayList();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql))
        {
            while (rs.next())
                rows.add(new Object[] {rs.getObject(column1), rs.getObject(column2)});
        }
        return rows;
    }

    /** The query's rows as a map from the key column to the value column. */
    public static HashMap getNewHashMapFromQuery(Connection conn, String keyColumn, String valueColumn, String sql)
            throws SQLException
    {
        HashMap map = new HashMap();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql))
        {
            while (rs.next())
                map.put(rs.getString(keyColumn), rs.getString(valueColumn));
        }
        return map;
    }

    /** Same as getNewHashMapFromQuery, as a Hashtable; rows with a null key or value are left out. */
    public static Hashtable getNewHashTableFromQuery(Connection conn, String keyColumn, String valueColumn, String sql)
            throws SQLException
    {
        Hashtable table = new Hashtable();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql))
        {
            while (rs.next())
            {
                String key = rs.getString(keyColumn);
                String value = rs.getString(valueColumn);
                if (key != null && value != null)
                    table.put(key, value);
            }
        }
        return table;
    }

    public static void processSQLException(SQLException ex)
    {
        System.out.println("\n*** SQLException caught ***\n");
        while (ex != null)
        {
            System.out.println("SQLState: " + ex.getSQLState());
            System.out.println("Message:  " + ex.getMessage());
            System.out.println("Vendor:   " + ex.getErrorCode());
            ex = ex.getNextException();
            System.out.println("");
        }
    }

    public static void processSQLException(Exception ex)
    {
        if (ex instanceof SQLException)
            processSQLException((SQLException) ex);
        else
            ex.printStackTrace();
    }
}
