/*
 * Opens one JDBC connection per thread from a configured driver class, URL, user name and
 * password, and caches it in a ThreadLocal wrapped in a DatabaseConnection. Setters supply the
 * class, URL and user. initializeConnector then takes the password from DatabaseConfiguration for
 * the repository type and loads the driver class, and it must run before the first
 * getDatabaseConnectionObj. A thread's first call opens a connection with auto-commit off and
 * read-committed isolation, and later calls on that thread return the same wrapper.
 * terminateConnector closes the calling thread's connection and, if one is set, the class loader.
 */
package oracle.sites.nio.filesystem.database;

import java.io.IOException;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Class that provide a very simple database connection class. The connector can be
 * configured from application properties.
 */
public class SimpleDatabaseConnector implements DatabaseConnector {

    /**
     * Local ThreadLocal variable for the connection.
     */
    private ThreadLocal<DatabaseConnection> jdbcConnection = new ThreadLocal<DatabaseConnection>();

    /**
     * This is the class that contains the JDBC driver.
     */
    private String databaseDriverClass;
    
    /**
     * This is the URL used to connect to the database.
     */
    private String databaseUrl;

    /**
     * This is the login name used to connect to the database.
     */
    private String userName;

    /**
     * This is the password used to connect to the database.
     */
    private String userPassword;
    
    /**
     * This is the name of the table containing the schema.
     */
    private String databaseTable = "WCS_SHAREDFILESYSTEM";

    /**
     * If set then this ClassLoader is closed when the connector is terminated.
     */
    private URLClassLoader ucl;
    
    /**
     * The database driver.
     */
    private Driver driver;
    
    /**
     * Default constructor. The class does nothing in this case, however this allows for
     * properties to be applied.
     */
    public SimpleDatabaseConnector() {
        
    }
    
    /**
     * This routine returns the class name of the database driver to be used with this
     * connection.
     * 
     * @return the database driver.
     */
    public String getDatabaseDriverClass() {
        return databaseDriverClass;
    }

    /**
     * This method scets the name of the class to used as the database driver.
     * 
     * @param databaseDriverClass is the name of the class to be installed.
     */
    public void setDatabaseDriverClass(String databaseDriverClass) {
        // Must be set before initializeConnector, which loads this class by name.
        this.databaseDriverClass = databaseDriverClass;
    }

    /**
     * This routine gets the JDBC URL used for the connection.
     * 
     * @return a string containing the JDBC URL for the connection.
     */
    public String getDatabaseUrl() {
        return databaseUrl;
    }

    /**
     * Sets the JDBC URL that is to be used with this connection.
     * 
     * @param databaseUrl is the URL to be used.
     */
    public void setDatabaseUrl(String databaseUrl) {
        // Used by both connect paths: driver.connect when a Driver instance is present, and
        // DriverManager otherwise.
        this.databaseUrl = databaseUrl;
    }

    /**
     * This method is the getter for the username used with the database connection.
     * 
     * @return the user name.
     */
    public String getUserName() {
        return userName;
    }
    
    /**
     * Setter for the user name that was used with the database.
     * 
     * @param userName the user name that is to be set.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Getter for the password used with this connection.
     * 
     * @return the user's password.
     */
    public String getUserPassword() {
        return userPassword;
    }
    
    /**
     * Setter for the password used with the database connection.
     * 
     * @param userPassword is the user's password.
     */
    public void setUserPassword(String userPassword) {
        // initializeConnector overwrites this with the configured password, so a value set before
        // initialization does not survive it.
        this.userPassword = userPassword;
    }

    /**
     * This method initializes the connector. The password is taken from the database
     * configuration for the repository type and the driver class is loaded.
     * 
     * @param dbRepositoryType is the repository type whose configuration is used.
     * @throws IOException if no configuration exists or the driver class can't be loaded.
     */
    @Override
    public void initializeConnector(DbRepositoryType dbRepositoryType) throws IOException {

        // Get the DB connection information for the repository type
        
        DatabaseConfiguration dbConfig = DatabaseConfiguration.getInstance();
        // The configuration is looked up per repository type, and a type with no entry yields
        // null, which stops initialization.
        DatabaseParams dbParams = dbConfig.getDBConfiguration(dbRepositoryType);
        if (dbParams != null)
            setUserPassword(dbParams.getPassword());
        else {
            // Without parameters there is no password to connect with, so the problem is reported
            // as an IOException at setup time rather than on the first connect.
            throw new IOException("Database connection password must be specified");
        }
        
        // Load the specified driver class.
        
        try {
            // Loading the class runs its static initializer, which for a JDBC driver registers it
            // with DriverManager so getConnection can find it by URL.
            Class.forName(databaseDriverClass);
        } catch (ClassNotFoundException ex) {
            // The ClassNotFoundException is kept as the cause, so callers handle only IOException.
            throw new IOException(ex);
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
            
            // Close the connection
            
            if (jdbcConnection.get() != null) {
                // Only the calling thread's cached connection is reached; connections opened by
                // other threads are not touched here.
                jdbcConnection.get().getConnection().close();
            }
            
            // If we are using a URLCLassLoader then it too must be closed
            
            if (ucl != null) {
                // Closing the URLClassLoader releases the jar files it has opened.
                ucl.close();
            }
        } catch (SQLException ex) {

            // If closing the connection throws, the exception is wrapped and the class loader
            // close above is skipped.
            throw new IOException(ex);
        }
    }

    /* (non-Javadoc)
     * @see oracle.sites.nio.filesystem.database.DatabaseConnector#getDatabaseConnectionObj()
     */
    @Override
    public DatabaseConnection getDatabaseConnectionObj() throws IOException {

        // The ThreadLocal gives each thread its own connection, so one JDBC connection is never
        // handed to two threads by this method.
        DatabaseConnection databaseConnection = jdbcConnection.get();
        
        if (databaseConnection == null) {
            try {
                Connection connection = null;
                
                // If we have a driver
                
                if ( driver != null ) {
                    // The driver is called directly, with user and password passed as properties,
                    // instead of DriverManager looking up a driver by URL.
                    Properties props = new Properties();
                    
                    props.put("user", userName);
                    props.put("password", userPassword);
                    
                    connection = driver.connect(databaseUrl, props);                    
                } else 
                    connection = DriverManager.getConnection(databaseUrl, userName, userPassword);
                
                // With auto-commit off, nothing written through this connection persists until the
                // caller commits.
                connection.setAutoCommit(false);
                // Read-committed keeps a transaction from seeing other sessions' uncommitted rows.
                connection.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);

                // Create the database connection object and save it in the thread local. This
                // way we always get the same connection.

                databaseConnection = new DatabaseConnection();
                databaseConnection.initializeConnection(connection);
                // The wrapper is cached only after everything above succeeds, so a failed connect
                // stores nothing and the next call tries again.
                jdbcConnection.set(databaseConnection);
                
            } catch (SQLException sqlx) {
                // Connection failures surface as IOException with the SQLException as cause.
                throw new IOException(sqlx);
            }
        }

        return databaseConnection;
    }

    /* (non-Javadoc)
     * @see oracle.sites.nio.filesystem.database.DatabaseConnector#freeConnection()
     */
    @Override
    public void freeConnection(Connection connection) throws IOException {
        
    }

    /**
     * This routine is used to get the name of the database metadata table.
     * 
     * @return the name of the table containing database metadata.
     */
    @Override
    public String getDatabaseTable() {
        // Returns WCS_SHAREDFILESYSTEM unless setDatabaseTable has been called.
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

}
