/*
 * Loads rows from delimited text files into database tables by posting commands through a
 * form-posting session. The constructor reads three property files and a key-value store, then
 * logs in and keeps the session cookies for every later post. writeFiles lists the matching files
 * and reads each table's column order. For each group of chunkSize files it creates temporary
 * tables, posts every row into them, then commits them to the parent tables, and deletes the files
 * only when the commit reports no error. Each post calls reset first, so form values never carry
 * over between commands.
 */
package com.zalralix.DatabaseLoader;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.ftStatusCode;

import com.zalralix.apps.properties.databaseloader;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sites.nio.nioPath;

public class DatabaseLoader extends FormPoster
{
	/**
	 * Cookies from login, held statically and set on every request made by any instance.
	 */
	private static FTValList vlCookies;	
	boolean bDebug = true;
	private boolean Status;
	/**
	 * Size of the row array read per file; only the first maxRows lines of each file are read.
	 */
	private int maxRows;
	/**
	 * Number of files whose rows share one set of temporary tables and one commit.
	 */
	private int chunkSize;
	/**
	 * File names are appended to this by plain concatenation when reading files and naming .err
	 * files, so it must end with a separator.
	 */
	private String storageFilePath;
	private String fExt;
	/**
	 * Indexed the same as the local list in writeFiles, so deleteFiles can map chunk indexes back
	 * to names.
	 */
	String[] fileList;
	/**
	 * Whitespace-separated parent table names; this order is also used for temp table creation and
	 * commit pairs.
	 */
	private String tableNames;
	/**
	 * Tab-prefixed temp table names for the current chunk, in the same order as tableNames.
	 */
	private String tempTableNames;
	/**
	 * Maps each parent table name to its current temp table; entries are overwritten at the start
	 * of each chunk.
	 */
	private Hashtable tableHash;
	private Properties dblProp;
	private Properties cdProp;
	private Properties qProp;
	/**
	 * Per table, maps column name to its value type and null setting joined by a space.
	 */
	private Hashtable tableCols;
	/**
	 * Per table, column names in declared order, which must match the value order in data rows.
	 */
	private Hashtable tableColSequences;
	/**
	 * Field separator for data lines; ";;;" unless the core data file sets cd.dataSeparator.
	 */
	private String datalineSep;

	/**
	 * Must complete before writeFiles, since every later post needs the cookies and settings set
	 * here.
	 */
	public DatabaseLoader(boolean debug, String inifile){
		
		bDebug = debug;
		tableCols = new Hashtable();
		tableColSequences = new Hashtable();
		tableHash = new Hashtable();
		datalineSep = ";;;";
		
		//Read in and parse ini file
		InputStream ini = null;
		String fIni = null;

	try 
	{
	
	      ini = Files.newInputStream(nioPath.get(inifile));
	      dblProp = new Properties();
	      dblProp.load(ini);
	      
	      //Get the Core Data file name from the DatabaseLoad.ini file
	      fIni = dblProp.getProperty("dbl.cdfile");
	      // Each property file is found through a path named in the ini file: first the core data
	      // file, then the query file.
	      ini = Files.newInputStream(nioPath.get(fIni));
	      cdProp = new Properties();
	      cdProp.load(ini);
	      String cdSep = cdProp.getProperty("cd.dataSeparator");
	      if(cdSep != null){datalineSep = cdSep;}
	      
	      //Get the Query file name from the DatabaseLoad.ini file
	      fIni = dblProp.getProperty("dbl.qfile");
	      ini = Files.newInputStream(nioPath.get(fIni));
	      qProp = new Properties();
	      qProp.load(ini);
	
	} 
	catch(IOException e){
	      if(bDebug){System.out.println("DatabaseLoader exception:"+e.getMessage());}
	}
	
//WE'LL NEED THIS TO GET TABLES AND COLUMN NAMES
	tableNames = cdProp.getProperty("cd.tablenames");
    System.out.println("\n Tables in system are "+tableNames);
    
    //GET PATH, EXT AND LINES TO READ FROM PROPERTIES
    storageFilePath = qProp.getProperty("q.storagefilepath");
    fExt = qProp.getProperty("q.fileextention");
    KeyValueStore kvStore = KeyValueStoreProvider.getStore();
    // The row count per file comes from the key-value store, not from the query file.
    maxRows = kvStore.getValue("q.numrowsinfile",null).toInteger();
    // A missing or non-numeric value throws NumberFormatException.
    chunkSize = Integer.parseInt(dblProp.getProperty("dbl.loadfilesinchunksof"));
    System.out.println("\n Data files from "+storageFilePath+"\n\t with a maximum of "+maxRows+" rows of data each\n\t committing data from a maximum of "+chunkSize+" files at a time.");
    
	setURL(dblProp.getProperty("dbl.loginurl"));
	ftStatusCode ftStatus = new ftStatusCode();
	if (bDebug)
	System.out.println("DatabaseLoader about to log in ");
			
	// The stored password is passed through databaseloader._decrypt before login.
	login(true, ftStatus,
	      dblProp.getProperty("dbl.loginuser"),
	      databaseloader._decrypt(dblProp.getProperty("dbl.loginpassword")));
	
	vlCookies = findAllCookies();
	if (bDebug)
		System.out.println("DataBaseLoader logged in and got cookies");

	}

	//COMMIT a list of tables represented by tempTableNames to the database 
	public boolean commitPost(){
		// Clears values from the last post so only the commit fields are sent.
		reset();
		StringTokenizer commitTables = new StringTokenizer(tempTableNames);
		StringTokenizer parentTables = new StringTokenizer(tableNames);
		// Pairs each parent table with the temp table at the same position, numbering from 0:
		// tablename0 with childtablename0, tablename1 with childtablename1, and so on.
		int i = -1;
		while(parentTables.hasMoreTokens()){
			i += 1;
			String pTable = parentTables.nextToken();
			String cTable = commitTables.nextToken();
			Status = addTextValue("tablename"+i, pTable);
			Status = addTextValue("childtablename"+i, cTable);
			Status = addTextValue("tablekey"+i, "id");
		}
		Status = addTextValue("ftcmd","committables");
		setCookies(vlCookies);
		if (bDebug) System.out.println("FormPoster ready to do commit post");
		Status = post();
		// With a null file name, any negative error ID makes rollBackTables post a rollback of all
		// temp tables and return false, so the chunk's files are kept.
		if (rollBackTables(getResponse(),tempTableNames, null,null)){
			System.out.println("\n Successfully loaded data from files to database");
			if(bDebug){System.out.println(cleanResponse());System.out.println(getLastErrorStr());}
			return true;
		}
		return false;
	}
	
	//WRITE all files with specified extension in specified path to database
	//Files are committed in chunks of chunkSize files
	//Each data row must be an insert into specified table with columns in expected order
	public void writeFiles(){
		
		Path bucketDirectory = nioPath.get(storageFilePath);  
		if (Files.isDirectory(bucketDirectory)) {
			Iterator<Path> it = null;
			DirectoryStream<Path> stream = null;
			try 
			{
				// Only entries whose name, from the first dot onward, equals fExt are listed.
				FFilter ff = new FFilter(fExt);
				stream = Files.newDirectoryStream(bucketDirectory, ff);
				it = stream.iterator();
			}
			catch (IOException ioe){
				System.out.println("Error reading directory: "+ioe);
				System.exit(0);
			}
			if (it.hasNext()) {
				ArrayList<String> fileList = new ArrayList<String>();
				while (it.hasNext()){
					Path path = it.next();
					fileList.add(path.getFileName().toString());
				}
				//deleteFiles() reads the file names from the field
				this.fileList = fileList.toArray(new String[0]);
				// Column order must be loaded before any row is posted.
				getTableCols();
				String[] fileRows = null;
				int thisChunk = 0;
				// finalFile forces a commit for a final chunk smaller than chunkSize; for example,
				// 5 files with chunkSize 2 commit after indexes 1, 3 and 4.
				int finalFile = fileList.size()-1;
				int beginChunk = 0;
				for (int i=0 ;i<fileList.size(); i++){
					// New temp tables are created at the start of each chunk, and createTempTables
					// updates tableHash so rows post into them.
					if (thisChunk == 0){
						beginChunk = i;
						tempTableNames = createTempTables();
						System.out.println("\n Created temporary tables "+tempTableNames);
					}
					fileRows = getRowsFromFile(storageFilePath+fileList.get(i));
					for (int k=0; k<fileRows.length; k++){
						// Entries are null once the file has fewer lines than maxRows.
						if (fileRows[k] != null){
							postRow(fileRows[k], fileList.get(i));
						}
					}
					thisChunk +=1;
					if((thisChunk == chunkSize) || (i == finalFile)){
						// Files are deleted only if the commit succeeded; after a failed commit
						// they stay in the directory.
						if (commitPost()) deleteFiles(beginChunk,i);
						thisChunk = 0;
					}
				}
			} else {
			      System.out.println("No Files in Directory");
			      System.exit(0);
			      }
			try { 
				  stream.close(); 
			    } catch (IOException e) {}
		} else {
			System.out.println("Path specified is not a directory");
			System.exit(0);
		}
	}

	//DELETE FILES that have been fully processed. Triggered by CommitPost()
	public void deleteFiles(int start, int end){
		String fileNames = "";
		// end is inclusive, so the loop covers every file of the chunk.
		for (int i=start;i<end+1; i++){
			Path processedFile = nioPath.get(storageFilePath,fileList[i]);
			try{
				// A missing file or a delete error is ignored, and the name is still reported as
				// deleted.
				Files.deleteIfExists(processedFile);
			} catch (IOException e){}
			fileNames += fileList[i]+"\t";
		}
		System.out.println("\n Processed and Deleted files ");
		if(bDebug)System.out.println("Processed and Deleted files: "+fileNames);
	}	

	//GET up to "maxRows" rows from a file for processing. Triggered by writeFiles()
	public String[] getRowsFromFile(String fileName){
		BufferedReader bR = null;
		try{
		   	bR = Files.newBufferedReader(nioPath.get(fileName), StandardCharsets.UTF_8);
		}
		catch(IOException e){
			if(bDebug)System.out.println("DatabaseLoader exception:"+e.getMessage());
		}
		// The array always has maxRows slots; readLine returns null at end of file, so any slots
		// past the last line stay null.
		String[] rows = new String[maxRows];
		for (int i=0; i<maxRows; i++){
			try{
				rows[i] = bR.readLine(); 
				bR.mark(4000);
				bR.reset();
			}
			catch(IOException e){if(bDebug)System.out.println("DatabaseLoader exception:"+e.getMessage());}
		}
		try{
			bR.close();
		}
		catch(IOException e){if(bDebug)System.out.println("DatabaseLoader exception:"+e.getMessage());}
		
		return rows;
	}

	//SETUP Post of dataRow to a table. expects format of 
	//table<FieldSep>value<fieldsep>value....
	//Rows for unknown tables, and rows whose post fails,
	//are written to an .err file in the storage path.
	public void postRow(String dataLine, String fileName) {
		reset();

		// The first field names the table, and the remaining fields are values in column order.
		Iterator data = getDataIterator(dataLine);
		String actualTable = (String)data.next();
		// The table must be one of tableNames with a current temp table; otherwise the line is
		// copied to an .err file and not posted.
		String postToTable = (String)tableHash.get(actualTable);
		if (postToTable == null){
				Path f=null;
				OutputStream fos = null;
			    BufferedOutputStream bos = null;
				// The .err file is named by the current time in milliseconds, inside the storage
				// path.
				String errFileName = storageFilePath+Long.toString(System.currentTimeMillis())+".err";
				try{
					f = nioPath.get(errFileName);
					fos = Files.newOutputStream(f);
					bos = new BufferedOutputStream(fos);
					byte[] bits = null;
					try{ bits = (dataLine).getBytes();}catch(Exception e){}
					if (bits != null){bos.write(bits,0,bits.length);}
				    System.out.println("NONFATAL ERROR: THE TABLE "+actualTable+" IN DATAFILE "+fileName+" IS NOT A VALID TABLE OR HAS NOT BEEN CREATED. WRITING DATAROW TO "+errFileName+" AND IGNORING FOR DATABASELOAD!");
				} 
				catch (Exception e) {
				    System.out.println("Error File write exception:"+e.getMessage());
				} 
				finally {
				    try{bos.flush();}catch(Exception e){}
				    try{fos.close();}catch(Exception e){}
				}
				return;
		}
		Status = addTextValue("tablename",postToTable);
		// The row id is the current time in milliseconds.
		Status = addTextValue("id", Long.toString(System.currentTimeMillis()));
		Status = addTextValue("tablekey", "id");
		
		Vector cols = (Vector)tableColSequences.get(actualTable);
		int i = 0;
		// One value is taken per declared column: a line with fewer fields makes data.next throw
		// NoSuchElementException, and extra fields are ignored.
		while (i < cols.size()){
			Status = addTextValue((String)cols.get(i++), (String)data.next());
		}
		Status = addTextValue("ftcmd","addrow");
		setCookies(vlCookies);
		if (bDebug) System.out.println("FormPoster ready to post");
		Status = post();
		// Because a file name is given, a rejected row is written to an .err file rather than
		// rolling back the chunk; the return value is not used.
		rollBackTables(getResponse(), tempTableNames,fileName,dataLine);
		
		if(bDebug){System.out.println(cleanResponse());System.out.println(getLastErrorStr());}
	}

	//CREATE a temp table for each table.
	//Post data to temptable, then commit to table if post ok
	private String createTempTables(){
		StringTokenizer tName = new StringTokenizer(tableNames); 
		// Resets the list so it holds only this chunk's tables; the tab prefixes are skipped by
		// StringTokenizer's default delimiters.
		tempTableNames = "";
		while(tName.hasMoreTokens()){
			reset();
			String ptName = tName.nextToken(); 
			Status = addTextValue("parenttablename", ptName);
			Status = addTextValue("tablekey", "id");
			Status = addTextValue("ftcmd","createtemptable");
			setCookies(vlCookies);
			if (bDebug) System.out.println("FormPoster ready to post");
			Status = post();
			// Gives an empty string if the response has no matching status entry.
			String ttName = getTempTableName(getResponse());
			tableHash.put(ptName, ttName);
			tempTableNames += "\t"+ttName;
			if(bDebug){System.out.println(cleanResponse());System.out.println(getLastErrorStr());}
		}
		return tempTableNames;
	}

	/**
	 * Walks the parsed status entries until one has error ID 11 and returns its tablename
	 * parameter; returns an empty string if there is no such entry or it has no parameters.
	 */
	private String getTempTableName(String sResponse){
		ftStatusCode ftsc = new ftStatusCode();
		String sTempTableName = "";
		ftsc.setFromData(sResponse);
		boolean bContinue = true;
		while (bContinue) {
			if (ftsc.getErrorID() == 11) {
				Hashtable ht = ftsc.getParamHash();
				if (ht != null){sTempTableName = (String)ht.get("tablename");}
				bContinue = false;
			}else{bContinue = ftsc.setNextError();}
		}
		return sTempTableName;
	}

	//use column definitions in the core data properties to get column names for 
	//future use by postRow()
	private void getTableCols(){
		StringTokenizer tName = new StringTokenizer(tableNames); 
		while (tName.hasMoreTokens()) {
			String tableName = tName.nextToken();
			Hashtable cols = new Hashtable();
			Vector sequence = new Vector();
			// Columns are numbered from 1 to the table's .#columns value; with 3, keys colname1 to
			// colname3 are read, and a missing count throws NumberFormatException.
			for (int i=1;i<=Integer.parseInt(cdProp.getProperty(tableName+".#columns"));i++){
				cols.put(cdProp.getProperty(tableName+".colname"+i), 
							cdProp.getProperty(tableName+".colvalue"+i)+" "+
							cdProp.getProperty(tableName+".colnull"+i));
				// The Vector keeps the declared order that postRow relies on, which the Hashtable
				// alone does not.
				sequence.add(cdProp.getProperty(tableName+".colname"+i));
			}
			tableCols.put(tableName, cols);
			tableColSequences.put(tableName, sequence);
		}
	}
	
	//Checks parsed error stream from FormPoster for errors from commands
	//from current post. If a negative error ID is found, rolls back tableNames
	//(when no fileName is given) or writes the damaging dataRow to an .err file.
	private boolean rollBackTables(String sResponse, String tableNames, String fileName, String dataLine){
		// Stays true unless a rollback is actually posted; the scan stops at the first negative
		// error ID.
		boolean result = true;
		ftStatusCode ftsc = new ftStatusCode();
		ftsc.setFromData(sResponse); 
		boolean bContinue = true;
			while (bContinue) {
				if (ftsc.getErrorID() < 0) {
					bContinue = false;
					// Discards the failed post's fields before building the rollback request.
					reset();
					StringTokenizer tName = new StringTokenizer(tableNames);
					int i = -1;
					while (tName.hasMoreTokens()){
						i += 1;
						Status = addTextValue("tablename"+i, tName.nextToken());
					}
					Status = addTextValue("ftcmd","rollbacktables");
					setCookies(vlCookies);
					System.out.println("FormPoster returned ERROR: Error is "+ftsc.getErrorID());
					if(fileName != null){
						String errFileName = storageFilePath+Long.toString(System.currentTimeMillis())+".err";
						System.out.println("Suspect data - "+dataLine+" in file "+fileName+". Writing to "+errFileName);
						Path f=null;
						OutputStream fos = null;
					    BufferedOutputStream bos = null;
						try{
							f = nioPath.get(errFileName);
							fos = Files.newOutputStream(f);
							bos = new BufferedOutputStream(fos);
							byte[] bits = null;
							try{bits = (dataLine).getBytes();}catch(Exception e){}
							if (bits != null){bos.write(bits,0,bits.length);}
						} 
						catch (Exception e) {
						    System.out.println("Error File write exception:"+e.getMessage());
						    // If the .err write fails, the method returns true at once.
						    return result;
						} 
						finally {
						    try{bos.flush();}catch(Exception e){}
						    try{fos.close();}catch(Exception e){}
						}
					}
					System.out.println("Response to Post was : "+sResponse);
					// The rollback is posted only on the commit path; for a single row the request
					// is built but never sent.
					if (fileName == null){
						Status = post();
						result = false;
					}
				} else bContinue = ftsc.setNextError();
			}
		return result;
	}

    /**
     * Splits on the literal datalineSep string and keeps empty fields; "T;;;a;;;;;;b" gives T, a,
     * an empty field, then b. Null input gives an empty iterator.
     */
    private Iterator getDataIterator(String data){
        List parsed = new ArrayList();
        if (data != null){
            int curToken = 0;
            int nextToken = 0;
			while ((nextToken = data.indexOf(datalineSep,curToken)) > -1){
				parsed.add(data.substring(curToken,nextToken));
				curToken = nextToken + datalineSep.length();
			}
			parsed.add(data.substring(curToken));
        }
        return parsed.iterator();
    }
}
