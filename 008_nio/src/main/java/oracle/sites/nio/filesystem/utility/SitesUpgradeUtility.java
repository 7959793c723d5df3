/*
 * Copies a repository's stored files between file systems and keeps the database's folder settings
 * in step with the move. `initialize` must run first: it sets up `databaseConnector`, which every
 * database method uses. `loadSystemInfo` reads each table's DEFDIR into `properties` and the
 * search engine id and working folder into `luceneId`/`luceneWf`. `saveProperties` and
 * `restoreProperties` carry that state through a backup file, and `storeSystemInfo` writes it
 * back. `copyDirectories` walks a tree with the inner `FileVisitor`, which calls `copyFile` for
 * each file. `copyDirectoriesFromDB` streams blobs from WCS_SHAREDFILESYSTEM in row windows and
 * can resume. Both copy paths report progress through the optional `notifier`.
 */
package oracle.sites.nio.filesystem.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.CopyOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import oracle.sites.nio.filesystem.database.DatabaseConfiguration;
import oracle.sites.nio.filesystem.database.DatabaseConnector;
import oracle.sites.nio.filesystem.database.DatabaseParams;
import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SitesUpgradeUtility 
{
    /**
     * One static logger shared by every instance and by the inner visitor, so all copy and
     * database messages go to the same category.
     */
    private static Log log = LogFactory.getLog("oracle.sites.nio.conversion");
    // Properties  
    private Properties properties = new Properties();
    /**
     * Stays null until `initialize` runs, so any database method called before then fails with a
     * NullPointerException.
     */
    private DatabaseConnector databaseConnector = null; 
    
    /**
     * Kept outside `properties` so that `storeSystemInfo`, which turns every property into a
     * SYSTEMINFO update, never treats it as a table row; filled by `loadSystemInfo` or
     * `restoreProperties`.
     */
    private String luceneId; // SEARCHENGINEMETADATACONFIG.ID
    /**
     * Stored with forward slashes when read from the database, and written back verbatim by both
     * `storeSystemInfo` overloads.
     */
    private String luceneWf; // SEARCHENGINEMETADATACONFIG.WORKINGFOLDER
    /**
     * Optional; when null, progress and "already exists" messages are logged at info level instead
     * of being passed on.
     */
    private CopyNotifier notifier = null;
    
    /* Notifier callback, to inform the UI of progress and errors; returning true on an error terminates the copy */
    public interface CopyNotifier {
        /**
         * The return value is consulted only for error messages in `visitFile`; for progress
         * messages it is ignored.
         */
        boolean notifier(String msg, boolean error);
    }
    
    /************************************* PROPERTIES *************************************************/
    
    public Properties getProperties()
    {
        // Returns the live field, not a copy, so a caller's edits change what `getCommonElement`
        // and `storeSystemInfo` later see.
        return properties;
    }
    
    public String getLuceneWorkingFolder()
    {
        return luceneWf;
    }
    
    public void setLuceneWorkingFolder(String folder)
    {
        // Lets a caller change the working folder before a store; no slash conversion is applied
        // here.
        luceneWf = folder;
    }
    
    public void setNotifier(CopyNotifier notifier)
    {
        this.notifier = notifier;
    }
    
    /************************************* INITIALIZE *************************************************/
    
    public void initialize(String password) throws Exception
    {
        // Setup the connection to repository db 
        nioPath.get("/");
        // The return value of the `nioPath.get` call above is discarded. The connector itself is
        // looked up as a bean.
        databaseConnector  = (DatabaseConnector)nioPath.getBean("sitesDatabaseConnector");
        DatabaseConfiguration dbConfig = DatabaseConfiguration.getInstance(); 
        // The SITES configuration is registered with the password first, and only then is the
        // connector for the same repository type initialized.
        dbConfig.setDBConfiguration(DatabaseConnector.DbRepositoryType.SITES, new DatabaseParams(password)); 
        databaseConnector.initializeConnector(DatabaseConnector.DbRepositoryType.SITES);   
    }
    
    public void terminate( )
    {
        // Can be called even if `initialize` never ran or failed before the connector was set; an
        // IOException on shutdown is swallowed.
        try
        {
            if (databaseConnector != null)
                databaseConnector.terminateConnector(); 
        }
        catch (IOException ioe) {}
    }
    
    
    /************************************* PROPERTIES FILE **********************************************/
    
    /* 
     * Restore the properties saved in backup.sysinfo.properties.
     * 
     *  LuceneId    --> SEARCHENGINEMETADATACONFIG.ID
     *  LuceneWf    --> SEARCHENGINEMETADATACONFIG.WORKINGFOLDER
     */
    public void restoreProperties(String wcmhome) throws IOException 
    {       
        // Same file name as `saveProperties`, so a save followed by a restore round-trips the
        // state through `wcmhome`.
        Path path = Paths.get(wcmhome, "backup.sysinfo.properties");
        InputStream in = Files.newInputStream(path);
        // `load` merges into the existing `properties`: keys absent from the file keep their
        // current values.
        properties.load(in);
        in.close();
        
        // Restore as components, and remove from properties.
        // These will not be saved to SYSTEMINFO table.
        luceneId = properties.getProperty("LuceneId");
        // Removing the two keys keeps `storeSystemInfo` from issuing an UPDATE with
        // TBLNAME='LuceneId'. If a key is missing from the file, the field becomes null.
        properties.remove("LuceneId");
        luceneWf = properties.getProperty("LuceneWf");
        properties.remove("LuceneWf");
    }
    
    public void saveProperties(String wcmhome) throws IOException 
    {  
        Path path = Paths.get(wcmhome, "backup.sysinfo.properties");
        // CREATE plus TRUNCATE_EXISTING overwrites any earlier backup in place.
        OutputStream out = Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        
        // Add as components, note that these are not in the SYSTEMINFO table, hence
        // will not be updated there.  
        properties.put("LuceneId", luceneId);
        // `Properties` is a Hashtable, so `put` throws NullPointerException if either field is
        // null, for example when neither load method ran. After this call both keys remain in
        // `properties`.
        properties.put("LuceneWf", luceneWf);
        
        // Save the properties
        properties.store(out, "Backup for SystemInfo table");
        out.close();
    }
    
    /************************************** SYSTEMINFO **********************************************/
    
    /* 
     * Load the DEFDIR field from SYSTEMINFO table, and the
     * Lucene id and working folder from SEARCHENGINEMETADATACONFIG.
     */
    public void loadSystemInfo() throws IOException, SQLException 
    {
        // Declared outside the try so the finally block can release whatever was opened before a
        // failure.
        Connection connection = null;
        ResultSet resultSet = null;
        Statement statement = null;
        
        // First load SYSTEMINFO
        try 
        {
            // Get the connection, and select from SYSTEMINFO
            connection = databaseConnector.getDatabaseConnectionObj().getConnection();               
            statement = connection.createStatement();
            resultSet = statement.executeQuery("SELECT TBLNAME, DEFDIR FROM SYSTEMINFO");
      
            // Populate the properties with TBLNAME.DEFDIR
            while (resultSet.next()) {
                String key = resultSet.getString("TBLNAME");
                String val = resultSet.getString("DEFDIR");
                // Null values and values of two characters or fewer are skipped. Backslashes
                // become slashes, so a value of `C:\data\x` is stored as `C:/data/x`.
                if (val != null && val.length()>2)
                    properties.put(key, val.replace("\\", "/"));
            }
     
            // Close resultSet and statement.
            resultSet.close();
            // Closed early because the same variables are reused for the second query; closing
            // them again in finally has no effect under JDBC.
            statement.close();
            
            // Now load search engine metadata config 
            statement = connection.createStatement();
            resultSet = statement.executeQuery("SELECT ID, WORKINGFOLDER FROM SEARCHENGINEMETADATACONFIG");
            
            // These properties are not saved, we need to save them separately. 
            resultSet.next(); 
            // Only the first row is read. If the table is empty, `next` returns false and
            // `getString` throws SQLException; a null WORKINGFOLDER fails on `replace`.
            luceneId = resultSet.getString("ID"); 
            luceneWf = resultSet.getString("WORKINGFOLDER").replace("\\", "/"); 
        }
        finally
        {
            // The connection goes back through `freeConnection` rather than being closed directly.
            if (resultSet != null)
                resultSet.close();
            if (statement != null)
                statement.close();
            if (connection != null)
                databaseConnector.freeConnection(connection);
        }      
    }
    
    /*
     * Compute the common prefix of the property values, comparing each value
     * with the one before it and keeping the shortest shared prefix.
     */
    public String getCommonElement()
    {
        // Values come out in the Hashtable's iteration order, which is unspecified, so which
        // values end up adjacent depends on hashing.
        ArrayList<String> population = new ArrayList<String>();
       
        for (Map.Entry<Object,Object> entry : properties.entrySet()) {
            population.add((String)entry.getValue());
        }
        
        // With zero or one property the loop never runs and the result is "".
        String commonString = "";
        for (int index = 1; index < population.size(); index++) {
           
            // Once a prefix is found, a pair is skipped unless both values start with it. For
            // example, with "/a/b/x", "/a/b/y", "/a/c": pair one gives "/a/b/", and pair two is
            // skipped because "/a/c" does not start with it, so the result is "/a/b/".
            if (commonString.length()>0) {
                // Skip pairs that do not share the current prefix
                if (!population.get(index).startsWith(commonString) || !population.get(index-1).startsWith(commonString))
                    continue;
            }

            StringBuffer s0 = new StringBuffer();   
            StringBuffer s1 = new StringBuffer(population.get(index-1));
            StringBuffer s2 = new StringBuffer(population.get(index)); 
            
            // Add chars from beginning of each String until a difference is encountered 
            int scansize = Math.min(s1.length(), s2.length());   
            int sbindex = 0;
            while (sbindex < scansize && s1.charAt(sbindex) == s2.charAt(sbindex))
                s0.append(s1.charAt(sbindex++));
            
            // Convert the first String and store compare.
            String reduction = s0.toString();
            
            // Record the minimal common value.
            if (commonString.length() == 0 || commonString.length() > reduction.length())
                commonString = reduction;
        }
        
        // The shortest reduction wins, but an empty reduction never sticks. For "x", "/a/1",
        // "/a/2": pair one gives "", and pair two gives "/a/", which is returned.
        return commonString;
    }
    
    /* 
     * Here we store the DEFDIR field to SYSTEMINFO table.  
     */
    public void storeSystemInfo() throws IOException, SQLException 
    {
        Connection connection = null;
        Statement statement = null;
   
        try
        {
            // Get the connection
            connection = databaseConnector.getDatabaseConnectionObj().getConnection();       
            // One UPDATE per property, keyed by TBLNAME. Keys and values must be Strings, or the
            // casts throw ClassCastException.
            for (Map.Entry<Object,Object> entry : properties.entrySet())
            {
                String key = (String)entry.getKey();
                String val = (String)entry.getValue();
                
                // Trim... the last character might be a space
                val =  val.trim();              
                
                // Value and key are bound as parameters, so quotes or backslashes in paths need no
                // escaping.
                String query = "UPDATE SYSTEMINFO SET DEFDIR=? WHERE TBLNAME=?"; 
                PreparedStatement update = connection.prepareStatement(query);
                statement = update;
                update.setString(1, val);
                update.setString(2, key);
                update.executeUpdate(); 
                statement.close();
                
                // The search engine row is updated and committed inside the loop, once per
                // property. With empty `properties` neither table is touched, and entries handled
                // before a failure stay committed.
                query = "UPDATE SEARCHENGINEMETADATACONFIG SET WORKINGFOLDER=? WHERE ID=?"; 
                update = connection.prepareStatement(query);
                statement = update;
                update.setString(1, luceneWf);
                update.setString(2, luceneId);
                update.executeUpdate(); 
                connection.commit();   
            }
        }
        finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                databaseConnector.freeConnection(connection);
        }
    }
    

    public void storeSystemInfo(String sharePrefix) throws IOException, SQLException
    {
        Connection connection = null;
        Statement statement = null;
   
        try
        {
            // Get the connection
            connection = databaseConnector.getDatabaseConnectionObj().getConnection();
            
            // Replace the sharefs:///Shared prefix of DEFDIR with the given share prefix
            String query ="UPDATE SYSTEMINFO SET DEFDIR = CONCAT(? , SUBSTR(DEFDIR, LENGTH('sharefs:///Shared')+1, LENGTH(DEFDIR))) WHERE DEFDIR LIKE 'sharefs:///Shared%'";
            PreparedStatement update = connection.prepareStatement(query);
            statement = update;
            update.setString(1, sharePrefix);
            update.executeUpdate(); 
            statement.close();
           
            query = "UPDATE SEARCHENGINEMETADATACONFIG SET WORKINGFOLDER=? WHERE ID=?"; 
            update = connection.prepareStatement(query);
            statement = update;
            update.setString(1, luceneWf);
            update.setString(2, luceneId);
            update.executeUpdate(); 
            // A single commit covers both updates in this overload.
            connection.commit();    
        }
        finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                databaseConnector.freeConnection(connection);
        }

    }
    
    public boolean checkForNIO( String path)
    {
        String pat = path.toLowerCase();
        return (pat.startsWith("dbasefs:") || pat.startsWith("sharefs:") ||pat.startsWith("test:")); 
    }
    
    /* 
     * Copy files between NIO and FS 
     */
    public void copyDirectories(String source, String target) throws IOException
    {    
        // The source is resolved once here, while the target stays a string that the visitor
        // resolves for each directory and file.
        Path inputDirectory  = nioPath.get(source);
        // The walk is pre-order, so `preVisitDirectory` creates each target folder before
        // `visitFile` copies anything into it.
        Files.walkFileTree(inputDirectory, new FileVisitor(source, target));
    }
    
    /*
     * Copy the files stored in WCS_SHAREDFILESYSTEM to the target folder, in chunks of rows.
     * On a database error the current row is written to startingRow.tmp, so a later run resumes from there.
     */
    public void copyDirectoriesFromDB(String source, String target, int chunkOfBlockSizeInBytes) throws IOException, SQLException
    {
    	// Declared outside the loops so the error messages in catch and finally can name the last
    	// target.
    	Path output=null;
    	nioPath.get(source);
    	log.info("copy Directories from DB");
    	// The connection is taken before any try, so only the finally of the copy block releases
    	// it.
    	Connection database = databaseConnector.getDatabaseConnectionObj().getConnection();
       	String query="";
       	String filePath="";
       	Statement statement=null;
       	ResultSet resultSet=null;
       	InputStream inputDBStream = null;
		FileOutputStream f = null;
		query = "SELECT count(*) FROM WCS_SHAREDFILESYSTEM";
		// `currentRow` counts every row handled in this call, whatever its FILETYPE, starting from
		// 0 even on a resumed run. `startRow`/`endRow` form an inclusive rownum window, and rownum
		// starts at 1.
		int currentRow = 0;
		int rowCount = 0;
		int startRow = 0;
		int endRow = 500;
       	log.debug("Query to get number of rows in WCS_SHAREDFILESYSTEM Table : "+query);
    	// A failed count is only logged, leaving `rowCount` at 0, which skips the copy entirely.
    	try (Statement stmt = database.createStatement();
    		      ResultSet rs = stmt.executeQuery(query)) {
      
    		// Get row count from rs 
    	    rs.next();
    	    rowCount = rs.getInt(1);
    	    log.debug("Total number of rows in WCS_SHAREDFILESYSTEM are "+rowCount);
    	}
    	catch (SQLException sqex){
        	log.error("SQLException met while getting number of rows from table WCS_SHAREDFILESYSTEM");
    	}
    	try{
        	// The resume file lives in the target folder and is written by the SQLException
        	// handler below.
        	File temp = new File(target,"startingRow.tmp");
        	if(temp.exists()) {
        		Scanner sc;
        		String line;
        		sc = new Scanner(temp);
		    	while (sc.hasNextLine()) {
		    		line = sc.nextLine();
		    		if(line.contains("row=")) {
		    			try {
		    				// Text after the last "row=" is parsed, so "row=1200" gives a window
		    				// of 1200..1700; an unparsable number keeps the defaults.
		    				startRow = Integer.parseInt(line.substring(line.lastIndexOf("row=")+4));
		    				endRow = endRow + startRow;
		    			} catch (NumberFormatException nfe) {
		    				log.warn("Found temp file startingRow.tmp, but faced exception while retrieving row number from the file : "+nfe);
		    			}
		    		}
		    	}
		    }
    	} catch (IOException ioe) {
    		log.warn("IOException while retrieving startingRow.tmp file : "+ioe);
    	}
    	// With no rows, nothing is copied and any resume file is left in place.
    	if(rowCount != 0) {
    		try{
    		while(startRow <= rowCount) {
    			query = "SELECT FILEPATH, FILENAME, FILETYPE, FILEDATA FROM ( SELECT rownum rn, FILEPATH, FILENAME, FILETYPE, FILEDATA FROM WCS_SHAREDFILESYSTEM ) WHERE rn BETWEEN " + startRow + " AND " + endRow;
    			log.debug("QUERY : "+query);
    			statement = database.createStatement(); 
    			resultSet = statement.executeQuery(query);
                
                while (resultSet.next()){
                filePath = resultSet.getString("FILEPATH");
                String fileType = resultSet.getString("FILETYPE");
                
                // Only rows whose FILETYPE equals "file", ignoring case, produce output; other
                // rows just advance `currentRow`. A null FILETYPE throws NullPointerException.
                if(fileType.equalsIgnoreCase("file")) {
                	String magic_token = ":~:";
            		log.debug("filepath : "+filePath);
            		String folderStructure = "";
            		// Paths starting "/Shared:~:" go to the target root. Otherwise the 8
            		// characters of "/Shared/" are dropped and the rest is cut at the token, so
            		// "/Shared/img/logo:~:x" gives "img/logo". A path without the token throws
            		// StringIndexOutOfBoundsException.
            		if(filePath.startsWith("/Shared:~:"))
            		{
            			folderStructure = "";
            		}
            		else
            		{
            			// Skip the leading "/Shared/" and cut at the token
            			folderStructure = filePath.substring(8, filePath.indexOf(magic_token));
            		}
            		String filename = resultSet.getString("FILENAME");
            		
            		output=Paths.get(target,folderStructure,filename); 
            		Blob blockData = resultSet.getBlob("FILEDATA");
            		long block_size = blockData.length();
            		// A same-size existing file is skipped only when a notifier is set. Without
            		// one, the message is logged and the blob is written again; a file of a
            		// different size is simply overwritten.
            		if(Files.exists(output))
            		{
            			if(Files.size(output) == block_size)
            			{
            				String message = "Copy already exists: " + formatPath(output);
            				if (notifier != null) {
            					notifier.notifier(message, false);
            					log.trace(message);
            					continue;
            				}
            				else {
            					log.info(message);
            				}
            			}
            		}
            		else
            		{
            			// Missing parent folders are created before the empty file is made.
            			Path parentfolder=Paths.get(output.getParent().toString());
            			if(!Files.exists(parentfolder))
            			{
            				Files.createDirectories(parentfolder);
            	        	log.debug("created parent folder structure " + parentfolder.toString());
            			}
            			Files.createFile(output);
    	        		log.debug("created file " + output.toString());
            		}
            		long startTime = System.currentTimeMillis();  
            		inputDBStream = blockData.getBinaryStream();
            		f = new FileOutputStream(output.toFile());
            		// The buffer size comes from the caller. With 0, `read` returns 0 and the loop
            		// writes nothing; a negative value throws NegativeArraySizeException.
            		byte b[]=new byte[chunkOfBlockSizeInBytes];
            		int length;
            		while ((length = inputDBStream.read(b)) > 0) {
            		    f.write(b, 0, length);
            		 }
            		long endTime = System.currentTimeMillis();
            		// The notifier gets the short form naming only the target, while the log line
            		// also names the source FILEPATH.
            		String logCopy = "Copied (" + block_size + " bytes";
            		String message = logCopy + ") " + formatPath(output);
            		 logCopy = logCopy + ") " + formatPath(Paths.get(filePath)) + " --> " + formatPath(output);
            		if (notifier != null) {
            			notifier.notifier(message, false);
            			log.trace(logCopy);
            		}
            		else {
            			log.info(logCopy); 
            		}  
            		log.debug("Time taken to copy file "+filename +" from Database to FS is "+(endTime - startTime)+" milliseconds");
            	}
                currentRow++;
                }
                // The next window starts after the current one and `endRow` doubles, so windows
                // run 0..500, 501..1000, 1001..2000, 2001..4000.
                startRow = endRow + 1;
                endRow = endRow + endRow;
    		}
    		// Reached only when the loop finishes, so the resume file is deleted only after a full
    		// pass.
    		File temp = new File(target,"startingRow.tmp");
        	if(temp.exists()) {
        		temp.delete();
        	}
    	}
    		
    		catch(SQLException e)
    		{
    			// Record the current row, so a later run can resume from it
        		File temp = new File(target,"startingRow.tmp");
        		// Records "row=N", which the parser above reads on the next run. FileWriter
        		// replaces any earlier contents.
        		FileWriter fr = null;
 	    		try{
 	    			temp.createNewFile();
 	    			fr = new FileWriter(temp);                                                  // instantiate FileWriter with file as parameter
 	    			fr.write("row=" + currentRow);
 	    		}
 	    		catch(IOException ioe)
 	    		{
 	    			log.error("IOException while writing content in temp file " + temp.toString() + ioe);
 	    		}
 	    		finally {
 	    			try{
 	    				if (fr != null)
 	    					fr.close();
 	    			} catch (IOException ioe) {
 	    				log.error("IOException while writing content in temp file " + temp.toString() + ioe);
 	    			}
 	    		}
 				// Rethrown after the row is recorded, so the caller still sees the failure.
 				log.error("SQLException while copying " + filePath +" to "+ String.valueOf(output) +" "+ e);
 				throw e;
 			}
 			 finally {
 				 if ( inputDBStream!= null)
 					 inputDBStream.close();
 				 if ( f!= null)
 					 f.close();
 				 if ( database!= null)
 					 databaseConnector.freeConnection(database);
 				// A SQLException while closing the statement or result set is only logged; the
 				// connection has already been freed above.
 				try {
 				 if ( statement!= null)
 					 statement.close();
 				 if ( resultSet!= null)
 					 resultSet.close();
 				}
 				catch(SQLException sqe) {
 					log.error("SQLException while copying " + filePath +" to "+ String.valueOf(output) +" "+ sqe);
 				 }  
 			 }
    	}
    }
        
    // Utility method to copy a file and verify it.
    public void copyFile(Path in, Path out, boolean replace, boolean copyattr, boolean verify, boolean timing) throws IOException 
    {
        // Null options mean a plain `Files.copy`, which throws FileAlreadyExistsException if `out`
        // exists.
        CopyOption[] options = null;
        
        // Build copy command
        if (replace && copyattr) {
            options = new CopyOption[2];
            options[0] = StandardCopyOption.REPLACE_EXISTING;
            options[1] = StandardCopyOption.COPY_ATTRIBUTES;
        }
        else if (replace) {
            options = new CopyOption[1];
            options[0] = StandardCopyOption.REPLACE_EXISTING;
        }
        else if (copyattr) {
            options = new CopyOption[1];
            options[0] = StandardCopyOption.COPY_ATTRIBUTES;
        }
        
        // A path with no parent gives null here, and `Files.exists(null)` throws
        // NullPointerException.
        Path parent = out.getParent();
        // See if parent folder doesn't exist
        if (!Files.exists(parent))
        {
         // Make the directory structure for the files.
         // Files.copy doesn't do this, so we need to.
        	Files.createDirectories(parent);
        	
        }
        
        // Do the copy
        long fileSize = Files.size(in);
        long startTime = System.currentTimeMillis();  
        
        // Target already exists
        if (Files.exists(out) && Files.size(in) == Files.size(out))
        {
            // An existing target of the same size counts as done: the method returns without
            // copying or verifying, even when `replace` is true.
            String message = "Copy already exists: " + formatPath(out);
            if (notifier != null) 
            {
                notifier.notifier(message, false);
                log.trace(message);
            }
            else {
                log.info(message);
            }
            return; // Quit
        }
        
        // Copy the file
        if (options == null) {
            Files.copy(in, out);
        }
        else {
            Files.copy(in, out, options);
        }
        // The timing covers only the copy, not the verification below.
        long stopTime = System.currentTimeMillis();
           
        // Verify the copied file.
        if (verify) 
        {
            NIOcompare compare = new NIOcompare();
            // A null result is treated as a match; any other string is the mismatch description
            // used in the exception.
            String result = compare.compare(in, out);
 
            if (result != null) 
            {
                String message = "Copy failed verification: A=" + formatPath(in) + " B=" + formatPath(out)+ " -- " + result;
                // In `visitFile`, this exception leads to the output being deleted.
                throw new IOException(message);
            }
        }

        // Done ok
        String logCopy = "Copied (" + fileSize + " bytes";
        String message = logCopy + ") " + formatPath(out);
        logCopy = logCopy + ") " + formatPath(in) + " --> " + formatPath(out);
        if (timing)
            logCopy = logCopy + ", " + (stopTime - startTime) + "ms";
        // The notifier gets the short form, while the log line adds the source and, when `timing`
        // is set, the duration.
        if (notifier != null) {
            notifier.notifier(message, false);
            log.trace(logCopy);
        }
        else {
            log.info(logCopy); 
        }
    }
    
    /*
     * Helper method to format the path
     */
    private String formatPath(Path path)
    {
        // Returns "" for null so that error messages built before a target was resolved still
        // format.
        if (path == null)
            return "";
        
        String scheme = path.getFileSystem().provider().getScheme();
        String stpath = path.toString().replace("\\", "/");
        String result = scheme;
        result += (stpath.startsWith("/") ? "://" : ":///"); 

        return result + stpath;
    } 
    
    /* 
     * The file visitor that walks the tree, and copies the files.
     */
    class FileVisitor extends SimpleFileVisitor<Path> 
    {
        /**
         * Only its length is used, to cut each visited path down to the part relative to the
         * source root.
         */
        private final String sSource;
        private final String sTarget;
        /**
         * Set afresh for each file in `visitFile`. If that step throws, the previous file's value
         * is reused; on the first file it stays null, and the later `toLowerCase` call throws.
         */
        private String targetDirectory;
     
        public FileVisitor(String sSource, String sTarget) 
        {
            this.sSource = sSource;
            this.sTarget = sTarget;
        }
     
        @Override
        public FileVisitResult preVisitDirectory( Path dir, BasicFileAttributes attr) 
        {   
            // Get the source path.
            String sDir   = dir.toString();
            if (nioUtil.isNIO(sSource))
                sDir = "dbasefs://" + sDir;
            
            // Check if the folder exists, and create it if not.
            Path newDir = null;
            try
            {
                // `createDirectory` makes one level only, which is enough because the pre-order
                // walk has already created the parent.
                newDir = nioPath.get(sTarget, sDir.substring(sSource.length()));
                if (!Files.exists(newDir))
                    Files.createDirectory(newDir);
            }
            catch (Exception ex)
            {
                // A failed folder is only logged, and the walk continues; `copyFile` creates
                // missing parents anyway.
                log.error("IO error copying " + formatPath(dir) + " to " + formatPath(newDir) + " " + ex);
            }
            return FileVisitResult.CONTINUE;
        }
        
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attr) 
        {   
            String filename = file.getFileName().toString();
            String parent   = file.getParent().toString();
            if (nioUtil.isNIO(sSource))
                parent = "dbasefs://" + parent;
            
            Path targetPath = null;
            try 
            {
                // Compute the target directory.
                targetPath = nioPath.get(sTarget, parent.substring(sSource.length()));
                targetDirectory = targetPath.toUri().toString();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            long startTime = System.currentTimeMillis();
 
            Path output = null;
            try 
            {    

                // If the target is FS, the filename must be encoded.
                if (targetDirectory.toLowerCase().startsWith("file:///"))
                {
                    // Names bound for a "file:" target are passed through `nioUtil.encode`.
                    filename = nioUtil.encode(filename);
                }
                else
                {
                	// For other targets, "%27" is first turned back into an apostrophe and then
                	// doubled, so "it%27s.txt" becomes "it''s.txt"; names holding "%2F" are then
                	// encoded.
                	if(filename.contains("%27"))
                	{
                		filename = filename.replaceAll("%27", "'");
                		log.info("filename contains %27 in its name. Filename after modification is : "+filename);
                	}
                	if(filename.contains("'"))
                	{
                		filename = filename.replace("'", "''"); 
                	}
	                if (filename.contains("%2F")) 
	                {
	                    filename = nioUtil.encode(filename);
	                }
                }
                output = nioPath.get(targetDirectory, filename);

                // Copy the file
                copyFile(file, output, true, true, true, true);
                long endTime = System.currentTimeMillis();
    			log.debug("Time taken to copy file "+filename +" is "+(endTime - startTime)+" milliseconds.");   
            } 
            catch (IOException ioe)
            {
                String message = "IO error copying " + formatPath(file) + " to " + formatPath(output) + " " + ioe;
                // Attempt to clean up
                try {
                    // Removes a partial or unverified output; a failed delete is ignored so the
                    // original error is reported.
                    if (output != null)
                        Files.deleteIfExists(output);
                }
                catch (IOException e) {}

                // Inform the user, who may terminate the walk
                log.error(message);
                if (notifier != null) {
                    // Only a notifier returning true stops the walk; without a notifier, every
                    // error is logged and the walk goes on.
                    if (notifier.notifier(message, true))
                        return FileVisitResult.TERMINATE; 
                }    
            }
            return FileVisitResult.CONTINUE;
        }   
    }
}
