/*
 * Builds Oracle statements for the shared file table: an insert that stores an empty BLOB in
 * FILEDATA, a select of FILEDATA that locks the row, and a CREATE TABLE with full storage clauses.
 * The insert and select match the common Oracle pattern of creating an empty LOB first and then
 * selecting its locator FOR UPDATE to write the content through it. Each method pastes the given
 * table name into the SQL text as it stands.
 */
package oracle.sites.nio.filesystem.database;

public class FSFileStoreOracle {

	public static String getQueryFile (String _TABLENAME) {
		final StringBuilder queryFileStatement = new StringBuilder();
		queryFileStatement.append("INSERT INTO ");
		queryFileStatement.append(_TABLENAME);
		queryFileStatement.append(" (FILEPATH,CREATE_TIME,ACCESS_TIME,UPDATE_TIME,FILENAME,FILETYPE,FILEDATA,READONLY) ");
		// empty_Blob() gives the row an initialised zero-length BLOB rather than NULL; the seven
		// placeholders bind in column order with READONLY as the seventh.
		queryFileStatement.append("VALUES(?,?,?,?,?,?,empty_Blob(),?)");
		return queryFileStatement.toString();
	}

	public static String getQuerySelectForUpdate (String _TABLENAME, String key) {
		StringBuilder selectForUpdate = new StringBuilder();
		selectForUpdate.append("SELECT FILEDATA FROM ");
		selectForUpdate.append(_TABLENAME);
		selectForUpdate.append(" WHERE FILEPATH ='");
		// Escape quotes inside the SQL string literal
		selectForUpdate.append(key == null ? null : key.replace("'", "''"));
		// FOR UPDATE locks the matching row until the transaction ends. Quotes in the key are
		// doubled first, so a'b.txt becomes a''b.txt, and a null key is appended as the text null.
		selectForUpdate.append("' FOR UPDATE");
		return selectForUpdate.toString();
	}

	public static String getSqlCreate( String _TABLENAME) {

		StringBuilder sqlCreate = new StringBuilder();

		sqlCreate.append("CREATE TABLE ");
		sqlCreate.append(_TABLENAME);
		// Oracle column sizes here are in bytes: up to 2048 for the path and 1024 for the file
		// name.
		sqlCreate.append("   (FILEPATH     VARCHAR2(2048 BYTE) NOT NULL ENABLE,");
		sqlCreate.append("   CREATE_TIME  TIMESTAMP (6),");
		sqlCreate.append("   ACCESS_TIME  TIMESTAMP (6),");
		sqlCreate.append("   UPDATE_TIME  TIMESTAMP (6),");
		sqlCreate.append("   FILENAME     VARCHAR2(1024 BYTE),");
		sqlCreate.append("   FILETYPE     VARCHAR2(8 BYTE) NOT NULL ENABLE,");
		sqlCreate.append("   FILEDATA     BLOB,");
		sqlCreate.append("   READONLY     VARCHAR2(2 BYTE),");
		sqlCreate.append("   CONSTRAINT ");
		sqlCreate.append(_TABLENAME);
		sqlCreate.append("_PK PRIMARY KEY (FILEPATH)");
		sqlCreate.append("   USING INDEX PCTFREE 10 INITRANS 2 MAXTRANS 255");
		sqlCreate.append("   STORAGE(INITIAL 65536 NEXT 1048576 MINEXTENTS 1 MAXEXTENTS 2147483645");
		sqlCreate.append("   PCTINCREASE 0 FREELISTS 1 FREELIST GROUPS 1 BUFFER_POOL DEFAULT FLASH_CACHE DEFAULT CELL_FLASH_CACHE DEFAULT))");
		sqlCreate.append("   SEGMENT CREATION IMMEDIATE");
		sqlCreate.append("   PCTFREE 10 PCTUSED 40 INITRANS 1 MAXTRANS 255 NOCOMPRESS LOGGING");
		sqlCreate.append("   STORAGE(INITIAL 65536 NEXT 1048576 MINEXTENTS 1 MAXEXTENTS 2147483645");
		sqlCreate.append("   PCTINCREASE 0 FREELISTS 1 FREELIST GROUPS 1 BUFFER_POOL DEFAULT FLASH_CACHE DEFAULT CELL_FLASH_CACHE DEFAULT)");
		// FILEDATA is a BASICFILE LOB that may be stored inline in the row while small and is
		// allocated in 8192-byte chunks. NOCACHE keeps its blocks out of the buffer cache.
		sqlCreate.append("   LOB (FILEDATA) STORE AS BASICFILE (");
		sqlCreate.append("   ENABLE STORAGE IN ROW CHUNK 8192 RETENTION");
		sqlCreate.append("   NOCACHE LOGGING");
		sqlCreate.append("   STORAGE(INITIAL 65536 NEXT 1048576 MINEXTENTS 1 MAXEXTENTS 2147483645");
		sqlCreate.append("   PCTINCREASE 0 FREELISTS 1 FREELIST GROUPS 1 BUFFER_POOL DEFAULT FLASH_CACHE DEFAULT CELL_FLASH_CACHE DEFAULT))");

		return sqlCreate.toString();
	}
}
