/*
 * Connection parameters registered for one database repository type in DatabaseConfiguration;
 * connectors take the database password from it when they initialize.
 */
package oracle.sites.nio.filesystem.database;

public class DatabaseParams {

	private final String password;

	public DatabaseParams(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
}
