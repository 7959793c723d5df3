/*
 * A JDBC connection held by a connector for its thread, together with the kind of database behind
 * it, read from the connection's metadata when the connection is set; the file store picks its
 * vendor-specific SQL by that kind.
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
		if (product.contains("oracle")) {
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
