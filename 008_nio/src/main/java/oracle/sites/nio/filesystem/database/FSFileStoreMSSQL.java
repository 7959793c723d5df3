/*
 * Builds SQL Server statements for the shared file table. These are an insert that creates a row
 * with an empty binary FILEDATA, a select of FILEDATA for one path, and the table definition keyed
 * on FILEPATH. Each method pastes the given table name into the SQL text as it stands.
 */
package oracle.sites.nio.filesystem.database;

public class FSFileStoreMSSQL {

	public static String getQueryFile (String _TABLENAME) {
		final StringBuilder queryFileStatement = new StringBuilder();
		queryFileStatement.append("INSERT INTO ");
		queryFileStatement.append(_TABLENAME);
		queryFileStatement.append(" (FILEPATH,CREATE_TIME,ACCESS_TIME,UPDATE_TIME,FILENAME,FILETYPE,FILEDATA,READONLY) ");
		// FILEDATA is fixed to the empty binary literal 0x instead of a placeholder, so the seven
		// parameters bind in column order with READONLY as the seventh.
		queryFileStatement.append("VALUES(?,?,?,?,?,?,0x,?)");
		return queryFileStatement.toString();
	}

	public static String getQuerySelectForUpdate (String _TABLENAME, String key) {
		StringBuilder selectForUpdate = new StringBuilder();
		selectForUpdate.append("SELECT FILEDATA FROM ");
		selectForUpdate.append(_TABLENAME);
		selectForUpdate.append(" WHERE FILEPATH ='");
		// Escape quotes inside the SQL string literal
		selectForUpdate.append(key == null ? null : key.replace("'", "''"));
		selectForUpdate.append("'");
		return selectForUpdate.toString();
	}

	public static String getSqlCreate (String _TABLENAME) {
		StringBuilder sqlCreate = new StringBuilder();
		sqlCreate.append("CREATE TABLE ");
		sqlCreate.append(_TABLENAME);
		sqlCreate.append("   (FILEPATH NVARCHAR(449) NOT NULL,");
		sqlCreate.append("   CREATE_TIME DATETIME,");
		sqlCreate.append("   ACCESS_TIME DATETIME,");
		sqlCreate.append("   UPDATE_TIME DATETIME,");
		sqlCreate.append("   FILENAME     NVARCHAR(256),");
		sqlCreate.append("   FILETYPE     NVARCHAR(8) NOT NULL,");
		sqlCreate.append("   FILEDATA     VARBINARY(MAX),");
		sqlCreate.append("   READONLY     NVARCHAR(2),");
		sqlCreate.append("   CONSTRAINT ");
		sqlCreate.append(_TABLENAME);
		sqlCreate.append("_PK PRIMARY KEY (FILEPATH))");
		return sqlCreate.toString();
	}
}
