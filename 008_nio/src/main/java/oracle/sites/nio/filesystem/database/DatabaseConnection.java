/*
 * A JDBC connection held by a connector for its thread, together with the kind of database behind
 * it, read from the connection's metadata when the connection is set; the file store picks its
 * vendor-specific SQL by that kind. The system property sites.nio.databaseType (ORACLE or MSSQL)
 * names the kind instead, for a database that runs that vendor's SQL under another product name
 * (e.g. HSQLDB with sql.syntax_ora=true).
 */
package oracle.sites.nio.filesystem.database;

import java.sql.Connection;
import java.sql.SQLException;

public class DatabaseConnection {

	public enum DbType {
		ORACLE, MSSQL, OTHER
	}

	private Connection connection;
	private DbType dbType;

	public void initializeConnection(Connection connection) throws SQLException {
		this.connection = connection;
		String product = connection.getMetaData().getDatabaseProductName().toLowerCase();
		String configured = System.getProperty("sites.nio.databaseType");
		if (configured != null) {
			dbType = DbType.valueOf(configured.toUpperCase());
		} else if (product.contains("oracle")) {
			dbType = DbType.ORACLE;
		} else if (product.contains("microsoft") || product.contains("sql server")) {
			dbType = DbType.MSSQL;
		} else {
			dbType = DbType.OTHER;
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public DbType getDbType() {
		return dbType;
	}
}
