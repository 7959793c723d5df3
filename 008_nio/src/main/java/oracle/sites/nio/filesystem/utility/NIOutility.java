/*
 * Sets up the database connector for the shared file system and creates its backing table when it
 * is absent. initialize must come first: it fetches the databaseConnector bean from nioPath,
 * registers the password as the SHARED_FS configuration and initializes the connector.
 * createDBTable then borrows a connection from that connector and hands it back through
 * freeConnection instead of closing it.
 */
package oracle.sites.nio.filesystem.utility;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.sites.nio.filesystem.database.DatabaseConfiguration;
import oracle.sites.nio.filesystem.database.DatabaseConnection;
import oracle.sites.nio.filesystem.database.DatabaseConnector;
import oracle.sites.nio.filesystem.database.DatabaseParams;
import oracle.sites.nio.filesystem.database.FSFileStoreMSSQL;
import oracle.sites.nio.filesystem.database.FSFileStoreOracle;
import oracle.sites.nio.nioPath;

public class NIOutility {
		    	    
		    private DatabaseConnector databaseConnector = null;
		    
		    public void initialize(String dbPassword) throws Exception {
		    
		      	this.databaseConnector = (DatabaseConnector)nioPath.getBean("databaseConnector");
		     
		    	 	DatabaseConfiguration dbConfig = DatabaseConfiguration.getInstance();
		    	 	dbConfig.setDBConfiguration(DatabaseConnector.DbRepositoryType.SHARED_FS, 	
		    	             new DatabaseParams(dbPassword));
		    	 	this.databaseConnector.initializeConnector(DatabaseConnector.DbRepositoryType.SHARED_FS);	   	 	
		    }

			 /**
			  * Checks for WCS_SHAREDFILESYSTEM through metadata with the exact name. If it exists,
			  * the early return still runs finally, which frees the connection.
			  */
			 public void createDBTable() throws IOException, SQLException {
		        Connection connection = null;
		        Statement statement = null;
		        try {
		            connection = this.databaseConnector.getDatabaseConnectionObj().getConnection();
		            
		            DatabaseMetaData md = connection.getMetaData();
		            ResultSet rs = md.getTables(null, null, "WCS_SHAREDFILESYSTEM", null);
		            if (rs.next()) {
		            	return;
		            }

		            // Only Oracle and MSSQL supply DDL here; for any other database type the empty
		            // string is passed to executeUpdate.
		            String sqlCreate = "";
		            statement = connection.createStatement();
		            if (DatabaseConnection.DbType.ORACLE == this.databaseConnector.getDatabaseConnectionObj().getDbType()) {
		            	sqlCreate = FSFileStoreOracle.getSqlCreate("WCS_SHAREDFILESYSTEM");
		            	// Another database running the Oracle statements (sites.nio.databaseType=ORACLE,
		            	// e.g. HSQLDB): the same columns without Oracle's storage clauses, the data as
		            	// VARBINARY, and the EMPTY_BLOB() that the file inserts call.
		            	if (!md.getDatabaseProductName().toLowerCase().contains("oracle")) {
		            		statement.executeUpdate("CREATE FUNCTION EMPTY_BLOB() RETURNS VARBINARY(16M) RETURN X''");
		            		sqlCreate = "CREATE TABLE WCS_SHAREDFILESYSTEM (FILEPATH VARCHAR(2048) NOT NULL PRIMARY KEY,"
		            				+ " CREATE_TIME TIMESTAMP(6), ACCESS_TIME TIMESTAMP(6), UPDATE_TIME TIMESTAMP(6),"
		            				+ " FILENAME VARCHAR(1024), FILETYPE VARCHAR(8) NOT NULL, FILEDATA VARBINARY(16M), READONLY VARCHAR(2))";
		            	}
		            } else if (DatabaseConnection.DbType.MSSQL == this.databaseConnector.getDatabaseConnectionObj().getDbType()) {
		            	sqlCreate = FSFileStoreMSSQL.getSqlCreate("WCS_SHAREDFILESYSTEM");
		            } 

		            statement.executeUpdate(sqlCreate);
		            // Commits explicitly after the CREATE, so the DDL is committed even on a
		            // connection with auto-commit off.
		            connection.commit();
		        }  
			 	finally {
		            if (statement != null) {
	                statement.close();
		            }
		            if (connection != null) {
		                this.databaseConnector.freeConnection(connection);
		            }
		        
			 	}
			}
	
		    
}
