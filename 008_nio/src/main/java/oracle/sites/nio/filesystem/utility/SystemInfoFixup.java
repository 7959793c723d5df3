/*
 * Copies rows between the SYSTEMINFO table, which maps TBLNAME keys to DEFDIR values, and a Java
 * properties file, in either direction. main picks the direction: "create-properties" dumps the
 * table to a file on disk, and anything else pushes the file's entries back into the table. Both
 * directions open a JDBC connection through getConnection with the driver, address and credentials
 * of the csDataSource system properties, and both share one Properties instance. The key
 * SearchEngineMetaDataConfig sets the lucene search engine's working folder instead. The update path reads its input from the
 * system class path, so a file written by the dump is picked up only if its folder is on that
 * class path.
 */
package oracle.sites.nio.filesystem.utility;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

public class SystemInfoFixup {
  
  private Properties properties = new Properties();
  private String propertiesSpec = null;
  private String propertiesFile = "SystemInfoFixup.properties";
  
  /* The server's data source settings: -DcsDataSource.dbdriver, .dburl, .dbuid and .dbpwd */
  private String databaseDriver = System.getProperty("csDataSource.dbdriver");
  private String databaseAddress = System.getProperty("csDataSource.dburl");
  private String databaseUsername = System.getProperty("csDataSource.dbuid");
  private String databasePassword = System.getProperty("csDataSource.dbpwd", "");

  public SystemInfoFixup() {
    super();
  }
  
  public String getPropertiesFile() {
    return propertiesFile;
  }
  
  public void setPropertiesFile(String propertiesFile) {
    this.propertiesFile = propertiesFile;
  }
  
  public String getDatabaseDriver() {
    return databaseDriver;
  }

  public void setDatabaseDriver(String databaseDriver) {
    this.databaseDriver = databaseDriver;
  }

  public String getDatabaseAddress() {
    return databaseAddress;
  }

  public void setDatabaseAddress(String databaseAddress) {
    this.databaseAddress = databaseAddress;
  }

  public String getDatabaseUsername() {
    return databaseUsername;
  }

  public void setDatabaseUsername(String databaseUsername) {
    this.databaseUsername = databaseUsername;
  }

  public String getDatabasePassword() {
    return databasePassword;
  }

  public void setDatabasePassword(String databasePassword) {
    this.databasePassword = databasePassword;
  }
  
  /**
   * Class.forName loads the driver class so DriverManager can find it for the address, and
   * auto-commit means every later UPDATE is committed as soon as it runs.
   */
  private Connection getConnection() throws Exception {
    if (databaseDriver != null) Class.forName(databaseDriver);
    Connection jdbcConnection = DriverManager.getConnection(databaseAddress, 
                                                              databaseUsername, 
                                                              databasePassword);
    jdbcConnection.setAutoCommit(true);
    return jdbcConnection;
  }
     
  /**
   * Close failures are printed and swallowed, so cleanup never hides an exception already thrown
   * by the caller.
   */
  private void releaseConnection (Connection connection) {
    try{ connection.close(); } catch (SQLException e) { e.printStackTrace(); }
  }
   
  /* Load from the properties file */
  private void loadProperties(String propertiesFileSpec) throws IOException {
    InputStream input = null;
    try {
      // Load a properties file from class path
      input = ClassLoader.getSystemResourceAsStream(propertiesFile);
      if (input == null) {
        throw new FileNotFoundException(propertiesFile + " not found");
      }
      // Load the properties file
      properties.load (input);
    } catch (IOException ioe) {
      // The failure is logged and then rethrown, so updateSystemInfo stops before it opens any
      // connection.
      System.out.println("Failed to load properties: " + ioe);
      throw ioe;
    } finally {
      if (input != null) {
        input.close();
      }
    }
  } // end of private void loadProperties(String propertiesFileSpec)
  
  public void dumpSystemInfo(String file) throws Exception {
    Connection connection = null;
    BufferedWriter writer=null;
    ResultSet resultSet = null;
    Statement  statement = null;
    try {
      connection = getConnection();
      statement = connection.createStatement();
      
      String selectStatement = "SELECT TBLNAME, DEFDIR FROM SYSTEMINFO";
      resultSet = statement.executeQuery(selectStatement);
      
      while (resultSet.next()) {
        String key = resultSet.getString ("TBLNAME");
        String val = resultSet.getString ("DEFDIR");
        // Rows whose DEFDIR is null or at most two characters long are left out, so "ab" is
        // skipped and "abc" is kept; a null TBLNAME would make Properties.put throw.
        if (val != null && val.length() > 2)
          properties.put (key, val);
      }
      
      // The path resolves against the working directory and the file is overwritten, using the
      // platform default charset.
      Path propertyFile = Paths.get(file);
      writer = Files.newBufferedWriter(propertyFile, Charset.defaultCharset());
      
      properties.store (writer, "Created by ");
    } finally {
        if (resultSet != null) resultSet.close();
        if (statement != null) statement.close();
        if (connection != null) releaseConnection (connection);
        if (writer  != null) writer.close();
    }
  } // end of public void dumpSystemInfo(String file)
  
  public void updateSystemInfo() throws Exception {
    Connection connection=null;
    
    try {
      loadProperties(this.propertiesSpec);
      
      // The connection is opened only after the properties have loaded, so a missing file never
      // reaches the database.
      connection = getConnection();
      
      for (Map.Entry<Object, Object> entry : properties.entrySet()) {
        String key = (String)entry.getKey();
        String val = (String)entry.getValue();
        // Only the value is trimmed; the key has to match TBLNAME exactly.
        val=val.trim();
        // The search engine's table holds its working folder rather than a SYSTEMINFO folder
        if (key.equalsIgnoreCase("SearchEngineMetaDataConfig")) {
          updateSearchEngineMetaDataConfig(val);
          continue;
        }
        
        String query = "UPDATE SYSTEMINFO SET DEFDIR=? WHERE TBLNAME=?";

        PreparedStatement statement = connection.prepareStatement(query);
        statement.setString(1, val);
        statement.setString(2, key);
        // A count of 0 means no row had that TBLNAME, and no row is inserted. Because auto-commit
        // is on, updates that ran before a failure stay committed.
        int nRows = statement.executeUpdate ();
        statement.close();
        System.out.println ("Updated(" + nRows + ") " + key + " with " + val);
      }
      
    } finally {
      if (connection != null) releaseConnection (connection);
    }

  }
  
  /* Sets the working folder of the lucene search engine */
  public void updateSearchEngineMetaDataConfig(String newWorkingFolder) throws Exception {
    Connection connection = getConnection();
    try (PreparedStatement statement = connection.prepareStatement(
        "UPDATE SEARCHENGINEMETADATACONFIG SET WORKINGFOLDER=? WHERE NAME='lucene'")) {
      statement.setString(1, newWorkingFolder);
      System.out.println ("Updated(" + statement.executeUpdate() + ") SearchEngineMetaDataConfig with " + newWorkingFolder);
    } finally {
      releaseConnection (connection);
    }
  }
  
  public static void main (String [] args) throws Exception {
    SystemInfoFixup fixer = new SystemInfoFixup();
    
    // The keyword is matched case-insensitively, and any other argument, or none, runs the update.
    if (args.length >= 1 && args[0].equalsIgnoreCase("create-properties")) 
      fixer.dumpSystemInfo(fixer.propertiesFile);
    else
      fixer.updateSystemInfo();
  }
}
