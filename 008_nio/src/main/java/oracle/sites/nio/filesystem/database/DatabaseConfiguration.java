/*
 * Holds one DatabaseParams per DbRepositoryType in a process-wide singleton. Callers store
 * parameters with setDBConfiguration and read them back with getDBConfiguration.
 */
package oracle.sites.nio.filesystem.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseConfiguration {

	/**
	 * ConcurrentHashMap rejects null keys and values, so storing a null type or null params throws
	 * NullPointerException. A second put for the same type replaces the first.
	 */
	private Map<DatabaseConnector.DbRepositoryType, DatabaseParams> databaseConfigurations = new ConcurrentHashMap<DatabaseConnector.DbRepositoryType, DatabaseParams>();

	/*
	 * Prevent direct initialization.
	 */
	private DatabaseConfiguration(){
		
	}

	/*
	 * The DatabaseConfiguration is a singleton with lazy
	 * initialization (thread safe)
	 */
	private static class DatabaseConfigurationHolder {
		/**
		 * Built when getInstance first loads this holder class; JVM class initialization makes
		 * that happen exactly once.
		 */
		private static final DatabaseConfiguration INSTANCE = new DatabaseConfiguration();
	}

	/*
	 * Return the DatabaseConfiguration instance
	 */
	public static DatabaseConfiguration getInstance() {
		return DatabaseConfigurationHolder.INSTANCE;
	}

	/*
	 * Set the DB parameters for a repository type
	 * 
	 * @param dbRepositoryType
	 * @param dbParams
	 */
	public void setDBConfiguration(DatabaseConnector.DbRepositoryType dbRepositoryType , DatabaseParams dbParams) {
		databaseConfigurations.put(dbRepositoryType, dbParams);
	}

	/*
	 * Return the DB parameters for a repository type, or null if none are set
	 */
	public DatabaseParams getDBConfiguration(DatabaseConnector.DbRepositoryType dbRepositoryType) {
		// An empty map returns null without touching the key, so a null type yields null here but
		// throws from containsKey once any entry exists.
		if (!databaseConfigurations.isEmpty()) {
			if(databaseConfigurations.containsKey(dbRepositoryType)){
				DatabaseParams dbParams = databaseConfigurations.get(dbRepositoryType);
				if(dbParams != null){
					return dbParams;
				}
			}
		}
		return null;
	}
}
