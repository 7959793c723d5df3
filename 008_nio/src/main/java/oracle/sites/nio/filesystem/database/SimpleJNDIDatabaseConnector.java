/*
 * Obtains per-thread JDBC connections from a DataSource found by a JNDI lookup, wrapping each in a
 * DatabaseConnection cached in a ThreadLocal. setDataSourceName must be called first, and under
 * Tomcat it adds the java:comp/env/ prefix. initializeConnector performs the lookup once, and
 * getDatabaseConnectionObj borrows a connection for the calling thread on first use.
 * freeConnection or terminateConnector then closes that connection and clears the thread's slot,
 * so the next request borrows a new one.
 */
package oracle.sites.nio.filesystem.database;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;

/**
 * Class that provide a very simple database connection class that obtains its connections
 * from a DataSource looked up by name.
 */
public class SimpleJNDIDatabaseConnector implements DatabaseConnector {

    /**
     * Local ThreadLocal variable for the connection.
     */
    private ThreadLocal<DatabaseConnection> jdbcConnection = new ThreadLocal<DatabaseConnection>();

    /**
     * This is the DataSource used to obtain connections.
     */
    private DataSource dataSource;

    /**
     * This is the name of the table containing the schema.
     */
    private String databaseTable = "WCS_SHAREDFILESYSTEM";

    /**
     * This is the DataSource name assigned to the DataSource.
     */
    private String dataSourceName;
    
    /**
     * This will create a new instance of the SimpleJNDIDatabaseConnector. The DataSource
     * name is set afterwards.
     */
    public SimpleJNDIDatabaseConnector() {
        
    }
    
    /**
     * This return the name of the DataSource used to establish connections to the database.
     * 
     * @return a string gontaing that gets the DataSource name.
     */
    public String getDataSourceName() {
        return dataSourceName;
    }
    
    /**
     * This method sets the name of the DataSource used to establish connections to the database. 
     * 
     * @param dataSourceName is the name of the DataSource.
     */
    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
        
        // Check if this environment requires something like "java:comp/env/...." and add it if necessary
        
        if ( isTomcat() ) {
            // A name such as jdbc/sites becomes java:comp/env/jdbc/sites. A name that already
            // starts with the prefix is left unchanged, so repeated calls don't stack it.
            if ( !this.dataSourceName.startsWith("java:comp/env/"))
                this.dataSourceName = "java:comp/env/" + this.dataSourceName;
        }
    }
    
    /**
     * This method initializes the connector by looking up the DataSource by its name.
     * 
     * @param dbRepositoryType is the repository type (not used here).
     * @throws IOException if the lookup fails.
     */
    @Override
    public void initializeConnector(DbRepositoryType dbRepositoryType) throws IOException {

        // Declared outside the try so that the finally block can close it.
        InitialContext context = null;
        
        try {
            
            // Open the initial context and perform a JNDI lookup on the datasource name. This
            // should return an instance of a connection pool datasource.
            
            context = new InitialContext();            
            // The lookup result is cast to DataSource, and an object of another type throws
            // ClassCastException, which is not wrapped in IOException.
            dataSource = (DataSource)context.lookup(dataSourceName);
            
        } catch (NamingException ex) {
            // A name that can't be resolved leaves dataSource unset and is reported as
            // IOException.
            throw new IOException(ex);
        } finally {
            
            // If we got a context then close it. This closes the connection to the name
            // service but not the connection pool.
            
            if ( context != null) {
                try {
                    // A failure while closing the context is ignored, so it cannot replace the
                    // lookup's result or the lookup's own exception.
                    context.close();
                } catch (NamingException nx) {
                    
                }
            }
        }
    }

    /**
     * This method is called to close down this connector.
     * 
     * @exception IOException something went wrong.
     */
    @Override
    public void terminateConnector() throws IOException {

        try {
            
            // If we have a thread local connection
            
            if ( jdbcConnection.get() != null) {
                // Closing a pooled connection hands it back to the pool rather than ending the
                // database session.
                jdbcConnection.get().getConnection().close();
                // Clearing the slot makes a later getDatabaseConnectionObj on this thread borrow a
                // fresh connection instead of returning the closed one.
                jdbcConnection.set(null);
            }
            
        } catch (SQLException sqx) {
            throw new IOException(sqx);
        }
    }

    /* (non-Javadoc)
     * @see oracle.sites.nio.filesystem.database.DatabaseConnector#getDatabaseConnectionObj()
     */
    @Override
    public DatabaseConnection getDatabaseConnectionObj() throws IOException {

        // Requires initializeConnector to have set dataSource before the first call.
        DatabaseConnection databaseConnection = jdbcConnection.get();
        
        // If we don't have a thread local connection then get one
        
        if ( databaseConnection == null ) {
        
            try {
                
                // Get a connection from the datasource. This automatically obtains the connection
                // from the connection pool.
                
                Connection connection = dataSource.getConnection();
                
                // With auto-commit off, nothing written persists until the caller commits.
                connection.setAutoCommit(false);
                connection.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
                
                // Create the database connection object and save it in the thread local. This
                // way we always get the same connection.
                
                databaseConnection = new DatabaseConnection();
                databaseConnection.initializeConnection(connection);
                // This wrapper is returned for every call on this thread until freeConnection or
                // terminateConnector clears the slot.
                jdbcConnection.set(databaseConnection);
                
            } catch (SQLException sqlx) {
                // Nothing is cached on failure, so the next call asks the pool again.
                throw new IOException(sqlx);
            }
        }
        
        // Return the connection obhect from the thread local
        
        return jdbcConnection.get();
    }

    /* (non-Javadoc)
     * @see oracle.sites.nio.filesystem.database.DatabaseConnector#freeConnection()
     */
    @Override
    public void freeConnection(Connection connection) throws IOException {
        
        // Free the JDBC connection. This returns it to the connection pool
        
        try {
            // The connection passed in is closed, even if it is not the one cached for this
            // thread; the thread's slot is cleared either way.
            connection.close();
        } catch(SQLException sqx) {
            // A close failure is printed rather than thrown, so the slot below is still cleared.
            sqx.printStackTrace();
        }
        
        // The ThreadLocal connection has been freed
        
        jdbcConnection.set(null);
    }

    /**
     * This routine is used to get the name of the database metadata table.
     * 
     * @return the name of the table containing database metadata.
     */
    @Override
    public String getDatabaseTable() {
        return databaseTable;
    }

    /**
     * This method is used to set the name of the database metadata table.
     * 
     * @param databaseTable is the database table containing metatdata.
     */
    @Override
    public void setDatabaseTable(String databaseTable) {
        this.databaseTable = databaseTable;
    }

    /**
     * This method is used to determine if we appear to be running in a tomcat environment.
     * 
     * @return true if the application looks to be running under tomcat.
     */
    private boolean isTomcat() {
            // Tomcat sets the catalina.base system property, and any non-blank value is taken to
            // mean the code runs under it.
            String catalinaBase = System.getProperty("catalina.base");
        
            if (StringUtils.isNotBlank(catalinaBase))
                return true;
            else
                return false;
    }
    
}
