/*
 * Declares how the file system obtains and returns JDBC connections for a repository type, and
 * which database table it reads and writes.
 */
package oracle.sites.nio.filesystem.database;

import java.io.IOException;
import java.sql.Connection;

public interface DatabaseConnector {

	public enum DbRepositoryType {
		SITES, SHARED_FS
	}

	/**
	 * Interface fields are implicitly static and final. This prefix is the JNDI namespace for
	 * component environment entries such as container data sources.
	 */
	public final String _TOMCAT_DS_PREFIX = "java:comp/env/";
	public final String _DBTABLENAME = "WCS_SHAREDFILESYSTEM";

	/*
	 * Initialize database connectors
	 */
	public void initializeConnector(DbRepositoryType dbRepositoryType) throws IOException;

	/*
	 * Stop database connectors
	 */
	public void terminateConnector() throws IOException;

	/*
	 * Retrieve a database connection object
	 */
	public DatabaseConnection getDatabaseConnectionObj() throws IOException;

	/*
	 * return a database connection to the pool
	 */
	public void freeConnection(Connection conn) throws IOException;

	public String getDatabaseTable();

	public void setDatabaseTable(String databaseTable);

}
