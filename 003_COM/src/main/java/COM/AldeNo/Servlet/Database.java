/*
 * Gives each subclass JDBC connections for one configured data source name. The constructor reads
 * the name and credentials from properties and finds or creates the DataSource: it tries a
 * process-wide cache first, then JNDI or a direct-driver source built from system properties, then
 * a pooled fallback. It then finds or creates a named ConnectionPool over that source and
 * registers the pool for the calling thread. getNewConnection hands out connections and reports
 * failures through the subclass's setLastError instead of throwing, so callers must check for
 * null.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cs.core.db.ConnectionPool;
import com.ralbevex.cs.core.db.ConnectionPoolFactory;
import com.ralbevex.cs.core.db.DataSourceBackedPool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This abstract class represents the API which any Database Abstraction for different Content Management Systems
 * must follow.
 */
abstract class Database {
    /**
     * Shared by every instance and keyed by data source name. Only non-null sources are stored, so
     * a failed lookup is tried again by the next instance.
     */
    private static final Map m_hDataSources = new Hashtable();	// cached data sources

    private final String m_sName;	// name of the database / data source
    private final String m_sUsername;
    private final String m_sPassword;

    private javax.sql.DataSource m_oDataSource; // configured data source

    private ConnectionPool connPool;

    protected static final Log log = LogFactory.getLog("oracle.wcsites.db");
    protected static final Log timelog = LogFactory.getLog("oracle.wcsites.time");

protected Database(IProperties oIProperties) {
	super();
	m_sName = ftUtil.safeString(oIProperties.GetProperty("cs.dsn"));
	m_sUsername = oIProperties.GetProperty("cs.privuser");
	String pass = oIProperties.GetProperty("cs.privpassword");
	m_sPassword = ftUtil.safeString(pass);
	// The first, unlocked check skips locking when the source is already cached. The synchronized
	// block repeats it so two threads building the same name create only one DataSource.
	if ((m_oDataSource = (javax.sql.DataSource)m_hDataSources.get(m_sName)) == null) {
		String sFormat = oIProperties.GetProperty("cs.dbconnpicture");
		if (!ftUtil.goodString(sFormat)) {
			// Without a cs.dbconnpicture pattern the JNDI name is "jdbc/" plus the name: cs.dsn
			// "csDS" gives "jdbc/csDS".
			sFormat = "jdbc/$dsn";
		}
		String sConnect = ftUtil.replaceString(sFormat,"$dsn",m_sName);
		synchronized (m_hDataSources) {
			if ((m_oDataSource = (javax.sql.DataSource)m_hDataSources.get(m_sName)) == null) {
				if ((m_oDataSource = getDataSource(sConnect)) != null) {
					// cache db pool in static hash table
					m_hDataSources.put(m_sName,m_oDataSource);
				}
			}
		}
		// Only at debug level, and only when this instance did the lookup, a throwaway connection
		// is opened to log driver and database capabilities. Any failure is logged and does not
		// stop construction.
		if (log.isDebugEnabled()) {
			if (m_oDataSource != null) {
				Connection connection = null;
				try {
					if ((connection = getNewConnection(true)) != null) {
						DatabaseMetaData dmd = connection.getMetaData();
						log.debug("JDBC Driver Information:");
						log.debug("\t"+dmd.getDriverName()+" "+dmd.getDriverVersion()+" "+dmd.getURL());
						log.debug("\tscrollable result set support "+dmd.supportsResultSetConcurrency(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY));
						log.debug("\tconnection auto commit defaults to "+connection.getAutoCommit());
						log.debug("\tsupports sub queries in comparisons "+dmd.supportsSubqueriesInComparisons());
						log.debug("\tsupports sub queries in exists "+dmd.supportsSubqueriesInExists());
						log.debug("\tsupports sub queries in ins "+dmd.supportsSubqueriesInIns());
						log.debug("\tsupports sub queries in quantifieds "+dmd.supportsSubqueriesInQuantifieds());
						log.debug("\tsupports alter table with add column "+dmd.supportsAlterTableWithAddColumn());
						log.debug("\tsupports alter table with drop column "+dmd.supportsAlterTableWithDropColumn());
						log.debug("Database Information:");
						log.debug("\t"+dmd.getDatabaseProductName()+dmd.getDatabaseProductVersion());
					}
				}
	    		catch (Exception exception) {
	    			log.error("Exception getting database meta data for data source "+m_sName,exception);
	    		}
	    		finally {
	    			// close the connection, we only wanted it for debugging
	    			if (connection != null) {
	    				try {connection.close();}catch(Exception exception) {}
	    			}
	    		}
			}
		}
	}
    // Reuse the named connection pool if one exists; otherwise create one
    // backed by the data source, then register it for the current thread
  	if ( null == (connPool = ConnectionPoolFactory.getNamedConnectionPool (m_sName)) ) {
  		ConnectionPoolFactory.setNamedConnectionPool(
  				m_sName, connPool = new DataSourceBackedPool(m_oDataSource));
  		}

  	// Runs on every construction, even when the DataSource came from the cache, so each thread
  	// that builds a Database gets this pool registered.
  	ConnectionPoolFactory.registerPoolForThread (connPool);	
    

}
/**
 * Return a database connection.
 *
 * @param bAutoCommit specify the autocommit mode to use
 * @return a database connection
 */
protected final Connection getNewConnection(boolean bAutoCommit)
{
    // Every failure path returns null: no data source, a connect error, or an autocommit error.
    // Each failure is recorded as -3402 through setLastError.
    Connection result = null;

    try
    {
        if (m_oDataSource != null)
        {
            // Configured cs.privuser credentials take precedence. Without them the source's own
            // defaults apply, which for the direct-driver source are cs.dbuid and cs.dbpwd.
            if (ftUtil.goodString(m_sUsername))
            {
                result = m_oDataSource.getConnection(m_sUsername,m_sPassword);
            }
            else
            {
                result = m_oDataSource.getConnection();
            }
        }
        else // no data source configured
        {
            setLastError(-3402,m_sName+" Datasource not found! ");
        }
    }
    catch(Exception exception)
    {
    	log.error("Exception getting a connection for data source "+m_sName,exception);
        setLastError(-3402,"Exception "+exception+":"+m_sName);
    }

    try
    {
        if (result != null)
        {
            result.setAutoCommit(bAutoCommit);
        }
    }
    catch(Exception exception)
    {
    	log.error("Exception setting auto commit to "+new Boolean(bAutoCommit)+" for connection from data source "+m_sName,exception);
        setLastError(-3402,"Exception "+exception+":"+m_sName);
        // A connection whose autocommit mode could not be set is closed and dropped rather than
        // returned in an unknown mode.
        try {result.close(); result = null;} catch(Exception exception2) {
        	log.error("Exception closing connection after failure to set auto commit",exception2);
        }
    }
    return (result);
}
	/**
	 * Looks the pool up by name on each call. If it exists and no pool is registered for this
	 * thread, this instance's pool is registered first, which matters for threads other than the
	 * one that ran the constructor. Returns null when no pool of that name exists.
	 */
	protected ConnectionPool getConnectionPool () {
		ConnectionPool pool = null;
		
		if ( null != (pool = ConnectionPoolFactory.getNamedConnectionPool (m_sName)) ) {
			if (ConnectionPoolFactory.getConnectionPool() == null)
				ConnectionPoolFactory.registerPoolForThread (connPool);
		}
		return pool;
	}
private final javax.sql.DataSource getDataSource(String sName)
{
	// A cs.dburl system property switches from container lookup to a direct JDBC driver source
	// built from cs.dburl, cs.dbdriver, cs.dbuid and cs.dbpwd.
	String sDS = System.getProperty("cs.dburl");
	javax.sql.DataSource ret = null;
	if ( null == sDS ) {
		try {
			// Initial context available, check datasource
			ret = _jndiDataSource(sName);
        } catch (NamingException exception) {
			// No initial Context, assigning something from the connection pool
        	try {
        		// This fallback looks up the configured data source name, not the JNDI name passed
        		// in.
        		ret = PooledDatasourceFactory.getDataSource(m_sName);
        		if (null == ret ) {
        			log.fatal("Exception on lookup of data source "+sName,exception);
    	    		setLastError(-3403,"Exception on JNDI lookup of "+sName+" "+exception+"="+exception.getMessage());
        		}
        	} catch (Exception ex) {
        		ret = null;
	    		log.fatal("Exception on lookup of data source "+sName+" "+ex.getMessage());
	    		setLastError(-3403,"Exception on JNDI lookup of "+sName+" "+ex+"="+ex.getMessage());
        	}
        	catch (NoClassDefFoundError ex) {
        		ret = null;
        		// Check for the class not found error.
	    		log.warn("Not able to find the class related to connection pool "+ex.getMessage());
	    		setLastError(-3403,"Exception on JNDI lookup of "+sName+" "+ex+"="+ex.getMessage());
        	}
		}
	} else {
		try {
			ret = new _nativeDataSource(sDS,System.getProperty("cs.dbdriver"),
										System.getProperty("cs.dbuid"),
								  		System.getProperty("cs.dbpwd")
						);
		} catch (Exception e) { 
			ret = null;
			log.fatal("Exception on native DataSource lookup of data source "+sName,e);
			setLastError(-3403,"Exception on native DataSource lookup of "+sName+" "+e+"="+e.getMessage());
		}
	}
	
	// Last resort for every path that ended with no source, including a JNDI lookup that returned
	// null and a failed direct-driver source. Throwable is caught so a missing pool library leaves
	// the result null instead of failing construction.
	if (null == ret) {
		try {
			ret = PooledDatasourceFactory.getDataSource(m_sName);
		} catch (Throwable e) {
    		log.warn("Not able to find the class related to connection pool ");
			ret = null;
		}		
	}
	return ret;
}
/**
 * Looks sName up in a fresh InitialContext and always closes the context. A NamingException, such
 * as no naming context being available, propagates so getDataSource can fall back. A null binding
 * is logged and recorded as -3403, and null is returned.
 */
private DataSource _jndiDataSource(String sName) throws NamingException {
	DataSource result = null;
	InitialContext oInitialContext = null;
		        	
	try
	    {
	        oInitialContext = new InitialContext();
	        if ((result = (DataSource)oInitialContext.lookup(sName)) == null)
	        {
    	        log.fatal("Unable to lookup JNDI data source "+sName);
	            setLastError(-3403,"JNDI lookup error for "+sName);
	        }
	   }
	   finally {
	        if (oInitialContext != null) {try {oInitialContext.close();} catch (Exception exception) {
    	        log.error("Exception closing initial context",exception);
	        }}
	    }
		return result;		
}

/**
 * Subclasses keep the last error. This class only reports through setLastError, using -3402 for
 * connection failures and -3403 for lookup failures.
 */
protected abstract void clearLastError();

public abstract int GetLastError(StringBuffer sbError);

protected abstract void setLastError(int nError, String sError);

protected final String name() {
    return m_sName;
}





/**
 * This class represents a data source using direct access to the driver.
 */
private final static class _nativeDataSource 
implements javax.sql.DataSource
{
    private String _sURL;
    private String _sDriver;
    private String _sUid;
    private String _sPwd;

    /**
     * Constructor for the nativeDataSource object
     *
     * @param sURL    database connection URL
     * @param sDriver JDBC driver class name
     * @param sUid    default user id
     * @param sPwd    default password
     * @throws Exception if the driver cannot be loaded or registered
     */
    _nativeDataSource(String sURL, String sDriver, String sUid, String sPwd)
        throws Exception
    {
        _sURL = sURL;
        _sDriver = sDriver;
        _sUid = sUid;
        _sPwd = sPwd;
        // Loads and registers the driver immediately, so a bad driver class name fails
        // construction and getDataSource falls back.
        _init();
    }



    /**
     * Load the driver class and register it with the DriverManager.
     *
     * @throws Exception if the driver cannot be loaded or registered
     */
    private void _init()
        throws Exception
    {
        Class c = Class.forName(_sDriver);
        Driver drv = (Driver) c.newInstance();
        DriverManager.registerDriver(drv);
    }


	public Connection getConnection() throws SQLException {
		// Uses the cs.dbuid and cs.dbpwd values given at construction.
		return getConnection(_sUid,_sPwd);
	}
	
	public Connection getConnection(String uid, String pwd) throws SQLException {
		return DriverManager.getConnection(_sURL,uid,pwd);
	}
	
	/**
	 * Logging and login timeout are not supported. These methods throw the unchecked
	 * UnsupportedOperationException rather than SQLException.
	 */
	public PrintWriter getLogWriter () {
		throw new UnsupportedOperationException("getLogWriter() called on Native Data source");
	}

	public int getLoginTimeout () throws SQLException {
		throw new UnsupportedOperationException("getLoginTimeout() called on Native Data source");
	}

	public void setLogWriter (PrintWriter printWriter) throws SQLException {
		throw new UnsupportedOperationException("setLogWriter() called on Native Data source");
	}

	public void setLoginTimeout (int i) throws SQLException {
		throw new UnsupportedOperationException("setLoginTimeout() called on Native Data source");
	}

	/**
	 * Reports no wrapped objects: unwrap returns null instead of throwing, and isWrapperFor is
	 * always false.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
	 return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
	 return false;
	}

	/* (non-Javadoc)
	 * @see javax.sql.CommonDataSource#getParentLogger()
	 */
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
	    throw new SQLFeatureNotSupportedException(
	            "_nativeDataSource does not implement getParentLogger()"
	            );
	}
}

}
