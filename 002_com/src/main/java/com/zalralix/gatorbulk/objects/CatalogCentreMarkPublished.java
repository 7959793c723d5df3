/*
 * Generates SQL that makes every asset of one publication look already published to one target.
 * doInit reads the config file, opens a database connection, seeds the id counter, resolves the
 * publication and target ids, loads the existing asset markers from PubLog and chooses an Exporter
 * that writes to JDBC or to a file. main then emits rows for a new PubContext, PubSession and
 * PubContextTree entry, deletes older session links, and links every asset to the new session. All
 * state is static and shared, so doInit must run before main's work and doExit last.
 */
package com.zalralix.gatorbulk.objects;

import java.sql.Date;
import java.text.DateFormat;
import java.util.Hashtable;

/**
 * This class is a utility program which generates a series of SQL statements which purge
 * the old PubSession markers from the PubLog table, create data representing a new
 * publishing session, and insert markers for all assets of the Publication into the PubLog
 * table. The statements are sent to the configured output (a JDBC connection or a file).
 *
 * This 'fake publish' marks all assets as being previously published for the configured
 * Publication and Publish Target.
 */
class CatalogCentreMarkPublished {
	private static String version = "1.0";
	/**
	 * Id of the publication, resolved in doInit by site name; it selects the assets and scopes the
	 * purge.
	 */
	private static long pubid;
	private static long pubtarget;
	/**
	 * Next id that GetID hands out; doInit replaces the zero with initPublishId.
	 */
	private static long internal_id = 0;
	/**
	 * Maps an asset oid to the nid of its existing non-session PubLog marker. It is loaded once
	 * and main never adds to it.
	 */
	private static Hashtable pub_log = null;
	private static DatabaseConnector outputDC = null;
	private static Exporter exp = null;
	private static ParseConfigFile pcf = null;

    /**
     * Main method for CatalogCentreMarkPublished class.  Generates data in accordance with the flow
     * described above.
     *
     * @param args	array of parameters passed to the application via the CLI ('config' file
	 *				is 1st and only elem in array)
     */
    public static void main(String[] args) {
		// A single command-line argument is expected.  Print usage and exit otherwise.
		if (args.length != 1) {
		    System.out.println("usage: CatalogCentreMarkPublished <configfile>");
			System.exit(0);
		}

		// Sets pcf, outputDC, exp and the ids, all of which the lines below dereference.
		doInit(args[0]);

		// Date used for the new PubSession object
		Date current_date = new Date(System.currentTimeMillis());
		// Default-locale date format, so the publishdate text depends on the JVM's locale.
		DateFormat df = DateFormat.getDateInstance();
		String date_string = df.format(current_date);
		DatabaseResult dr = outputDC.query("SELECT assetid, assettype FROM ASSETPUBLICATION WHERE pubid = " + pubid);

		String createdBy = pcf.lookupValue("createdby");

		// Ids are drawn in order: with initPublishId 5000, the context gets 5000, the session 5001
		// and the tree row 5002.
		String pubcontextid = Long.toString(GetID());
		String pubsessionid = Long.toString(GetID());

		// Create Context object
		System.out.println("[Publish Marker] PubContext...");
		exp.put("INSERT INTO PubContext (id, target, publication, forcepublish, depth, factors, locked) VALUES (" + pubcontextid + ", " + pubtarget + ", " + pubid + ", 'F', 1, null, 'T')");

		// Create PubSession object
		System.out.println("[Publish Marker] PubSession...");
		exp.put("INSERT INTO PubSession (id, publishedby, publishdate, msgcount, context, status) VALUES (" + pubsessionid + ", '" + createdBy + "', '" + date_string + "', 0, " + pubcontextid + ", 'D')");
	
		// Register the PubContext in the PubContextTree table
		System.out.println("[Publish Marker] PubContextTree...");
		exp.put("INSERT INTO PubContextTree (nid, nparentid, nrank, otype, oid, oversion, ncode) VALUES (" + Long.toString(GetID()) + ", 0, 1, 'PubContext', " + pubcontextid + ", null, null)");
	
		// Purge data out of PubLog for session markers
		System.out.println("[Publish Marker] Purge old publish history...");
		// The new session has no PubLog links yet, so this delete removes only links to earlier
		// sessions for this publication and target.
		exp.put("DELETE FROM PubLog WHERE otype = 'PubSession' AND oid IN (SELECT id FROM PubSession WHERE context IN (SELECT id FROM PubContext WHERE publication = " + pubid + " AND target = " + pubtarget + "))");	
	
		// Add a reference to the asset with both the session and the update tag
	    long rowcounter = 0;
		while (dr.advanceToRow()) {
		    long current_id = GetID();

			String currentid_string = Long.toString(current_id);

			// Report progress every 1000 assets...
			rowcounter++;
			// Prints at 1000, 2000 and so on; 2000 rows gives "2000 rows completed".
			if (rowcounter % 1000 == 0) {
				System.out.println("[Publish Marker] " + (rowcounter / 1000) + "000 rows completed...");
			}

			String currow = dr.getRowValue("assettype");
			String assetid = dr.getRowValue("assetid");
			String publogid;
			// An asset that already has a marker keeps it and only gains a link to the new
			// session.
			if ((publogid = (String)pub_log.get(assetid)) == null) {
				// New asset
				// Create marker for update
				publogid = Long.toString(GetID());
				exp.put("INSERT INTO PubLog (nid, nparentid, nrank, otype, oid, oversion, ncode) VALUES (" + publogid + ", 0, 0, '" + currow + "', " + assetid + ", null, null)");
				// Insert new PubLog row to link to session
				exp.put("INSERT INTO PubLog (nid, nparentid, nrank, otype, oid, oversion, ncode) VALUES (" + Long.toString(GetID()) + ", " + publogid + ", 1, 'PubSession', " + pubsessionid + ", null, null)");
			} else {
			    // Add the linkage to the new publish session
			    exp.put("INSERT INTO PubLog (nid, nparentid, nrank, otype, oid, oversion, ncode) VALUES (" + Long.toString(GetID()) + ", " + publogid + ", 1, 'PubSession', " + pubsessionid + ", null, null)");
			}
		}

		dr.close();


		System.out.println("[Publish Marker] " + rowcounter + " rows completed.");
		System.out.println("[Publish Marker] Done.");

		doExit();
    }

	private static void doExit() {
		if (outputDC!=null)
			outputDC.close();
		if (exp!=null)
			exp.close();
	}

	/**
	 * Post-increment returns the current value and then advances, so each call yields a distinct
	 * id.
	 */
	private static long GetID() {
	    return internal_id++;
	}

    private static void doInit(String filename) {
		System.out.println("Catalog Centre Publish Marker Version " + version);
		System.out.println("   Generating SQL to simulate a publish of all assets...");

		System.out.println("[Publish Marker] Initializing");

		System.out.println("[Publish Marker] Reading Config File...");
		pcf = new ParseConfigFile(filename);

		outputDC = new DatabaseConnector(pcf.lookupValue("outputJdbcDriver"), pcf.lookupValue("outputJdbcURL"), pcf.lookupEmptyValue("outputJdbcUsername"), pcf.lookupEmptyValue("outputJdbcPassword"));

		// Parsed with Long.parseLong, so a value that isn't numeric throws NumberFormatException
		// and stops the run.
		internal_id = Long.parseLong(pcf.lookupValue("initPublishId"));
		System.out.println("[Publish Marker] Seeding unique id at " + internal_id);

		String val = outputDC.readSingleValue("SELECT id FROM " + pcf.lookupValue("tablePublication") + " WHERE NAME = '" + pcf.lookupValue("siteName") + "'", "id");
		// The value is trimmed first, because parseLong rejects surrounding whitespace.
		pubid = Long.parseLong(val.trim());
		val = outputDC.readSingleValue("SELECT id FROM PubTarget WHERE NAME = '" + pcf.lookupValue("targetName") + "'", "id");
		pubtarget = Long.parseLong(val.trim());

		// Session-link rows are excluded, so the map holds only asset markers, keyed by oid.
		pub_log = outputDC.createHashTable("SELECT nid, oid FROM PubLog WHERE otype <> 'PubSession'", "oid", "nid");

		// compareTo must return 0, so only an exact, case-sensitive "jdbc" or "file" is accepted.
		if (pcf.lookupValue("outputMethod").compareTo("jdbc") == 0) {
		    exp = new Exporter(pcf.lookupValue("outputJdbcDriver"), pcf.lookupValue("outputJdbcURL"), pcf.lookupEmptyValue("outputJdbcUsername"), pcf.lookupEmptyValue("outputJdbcPassword"));
		} else if (pcf.lookupValue("outputMethod").compareTo("file") == 0) {
			exp = new Exporter(pcf.lookupValue("publishSQLFile"));
		} else {
		    System.out.println("value " + pcf.lookupValue("outputMethod") + " unknown for configuration parameter outputMethod.");
			// Exits with status 1 without calling doExit, so outputDC is left open.
			System.exit(1);
		}
    }
}
