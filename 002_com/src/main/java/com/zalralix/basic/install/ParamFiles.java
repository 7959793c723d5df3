/*
 * Runs installer actions that read and rewrite key=value ini and properties files, set JVM system
 * properties, and put computed values into the shared installer variables table. The computed
 * values are OS-dependent choices, the OS name, a timestamp and values found in files. The caller
 * gets the action names from fetchSupportedActions, checks each action's inputs with
 * validateParameters, gets a label from getActionDisplayName, then runs doAction. doAction picks a
 * branch by action name, reads inputs from htParams and writes results into htVariables. The
 * ini-rewriting actions load every line into memory first, write back only the entries they keep,
 * then append the target key with its new value.
 */
package com.zalralix.basic.install;

import COM.AldeNo.Interfaces.ICSInstallActionHandler;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public
class ParamFiles
implements ICSInstallActionHandler
	{
	  /**
	   * Action names returned by fetchSupportedActions and matched in every other method by exact,
	   * case-sensitive compareTo equality.
	   */
	  protected static final String SETPARAM = "SETPARAM";
	  protected static final String FINDPARAM = "FINDPARAM";
      /**
       * Keys looked up in htParams; their meaning depends on the action. For SETSYSPROP, FILENAME
       * holds a system property name. In SETPARAM it is a file path. DATA usually names the
       * htVariables entry that receives a result.
       */
      protected static final String FILENAME = "FILENAME";
	  protected static final String SETSYSPROP = "SETSYSPROP";
      protected static final String DATA = "DATA";
      protected static final String PARAM = "PARAM";
	  protected static final String SETPARAMSPEC = "SETPARAMSPEC";
      /**
       * Candidate values for SETPARAMSPEC, one of which is written depending on the database type
       * read from the DBTYPEINI file and on APPSERVER.
       */
      protected static final String FORSQLNAS = "FORSQLNAS";
      protected static final String FORORACLENAS = "FORORACLENAS";
      protected static final String FORSQLWEBLOGIC = "FORSQLWEBLOGIC";
      protected static final String FORORACLEWEBLOGIC = "FORORACLEWEBLOGIC";
      protected static final String APPSERVER = "APPSERVER";
      protected static final String DBTYPEINI = "DBTYPEINI";

	  /**
	   * Inputs of SETNTCLASSPATH: CONDITIONNAME chooses between the FORNTNAS and FORNTWEBLOGIC
	   * values written under PARAM.
	   */
	  protected static final String SETNTCLASSPATH = "SETNTCLASSPATH";
      protected static final String FORNTNAS = "FORNTNAS";
      protected static final String FORNTWEBLOGIC = "FORNTWEBLOGIC";
      protected static final String CONDITIONNAME = "CONDITIONNAME";
      
      /**
       * Inputs of SETPATH: VALUEFORYES is stored when APPSERVER matches SERVERNAME ignoring case
       * and surrounding blanks, otherwise VALUEFORNO.
       */
      protected static final String SETPATH = "SETPATH";
	  protected static final String SERVERNAME = "SERVERNAME";     
	  protected static final String VALUEFORYES = "VALUEFORYES";     
	  protected static final String VALUEFORNO = "VALUEFORNO";


// Gator property actions
  protected static final String SETGATORPROPVAL	= "SETGATORPROPVAL";
  /**
   * GETGATORPROPVAL copies PROPERTY from PROPFILE into the variable named by NAME; SETGATORPROPVAL
   * stores VALUE under PROPERTY in PROPFILE.
   */
  protected static final String GETGATORPROPVAL = "GETGATORPROPVAL";
  protected static final String PROPFILE = "PROPFILE";
  protected static final String NAME = "NAME";
  protected static final String PROPERTY = "PROPERTY";
  protected static final String VALUE = "VALUE";

/**
 * SETOSVALUE chooses among four values by operating system and server match; GETOSNAME and GETDATE
 * store their result under DATA.
 */
protected static final String GETOSNAME = "GETOSNAME";
protected static final String SETOSVALUE = "SETOSVALUE";
protected static final String YESVALUEFORNT = "YESVALUEFORNT";
protected static final String NOVALUEFORNT = "NOVALUEFORNT";
protected static final String YESVALUEFORUNIX = "YESVALUEFORUNIX";
protected static final String NOVALUEFORUNIX = "NOVALUEFORUNIX";
protected static final String GETDATE = "GETDATE";



  /**
   * Lists every action this handler answers for; each listed name needs a matching branch in
   * validateParameters, getActionDisplayName and doAction.
   */
  public
  String[] fetchSupportedActions()
	{
	  // The array length must equal the number of entries assigned below; adding an action means
	  // growing it, or the new index throws.
	  String[] sRC = new String[11];
	  sRC[0] = SETPARAM;
	  sRC[1] = FINDPARAM;
	  sRC[2] = SETPARAMSPEC;
	  sRC[3] = SETSYSPROP;
	  sRC[4] = SETNTCLASSPATH;
	  sRC[5] = SETPATH;
	  sRC[6] = SETGATORPROPVAL;
	  sRC[7] = GETOSNAME;
	  sRC[8] = SETOSVALUE;
	  sRC[9] = GETDATE;
	  sRC[10] = GETGATORPROPVAL;
	  return sRC;
	}

  /**
   * Returns true only when every input the action reads is present and non-empty; an unrecognised
   * action, a missing key or an empty string all give false.
   */
  public
  boolean
  validateParameters(String sAction, Hashtable htParams)
	{
	  boolean bRC = false;
	    // compareTo returning 0 means the strings are equal, so "setosvalue" in lower case matches
	    // no branch.
	    if (sAction.compareTo(SETOSVALUE) == 0)
      {
        String sServername = (String) htParams.get(SERVERNAME);
	    String sYesvaluefornt = (String)htParams.get(YESVALUEFORNT);
        String sNovaluefornt = (String)htParams.get(NOVALUEFORNT);
        String sYesvalueforunix = (String)htParams.get(YESVALUEFORUNIX);
        String sNovalueforunix = (String)htParams.get(NOVALUEFORUNIX);
        String sAppserver = (String)htParams.get(APPSERVER);
	    String sData = (String)htParams.get(DATA);

        if ((sData != null && sData.length() > 0) &&
           (sYesvaluefornt != null && sYesvaluefornt.length() > 0) &&
           (sNovaluefornt != null && sNovaluefornt.length() > 0) &&
           (sYesvalueforunix != null && sYesvalueforunix.length() > 0) &&
           (sNovalueforunix != null && sNovalueforunix.length() > 0) &&
           (sAppserver != null && sAppserver.length() > 0))
           bRC = true;
      }

      else if (sAction.compareTo(GETDATE) == 0)
      {
         String sData = (String)htParams.get(DATA);
        if ((sData != null && sData.length() > 0))
           bRC = true;
      }
      
      else if (sAction.compareTo(GETOSNAME) == 0)
      {
	    String sData = (String)htParams.get(DATA);
 
        if ((sData != null && sData.length() > 0))
           bRC = true;
      }
      
    else if (sAction.compareTo(SETPARAM) == 0)
	{
	  String sTemp;
	  sTemp = (String)htParams.get(FILENAME);
	  String sTemp2;
	  sTemp2 = (String)htParams.get(DATA);
	  String sTemp3;
	  sTemp3 = (String)htParams.get(PARAM);

	  // SETPARAM needs the target file, the key to replace and its new value.
	  if ((sTemp != null && sTemp.length() > 0) &&
		  (sTemp2 != null && sTemp2.length() > 0) &&
		  (sTemp3 != null && sTemp3.length() > 0))
		bRC = true;
	}
    else if (sAction.compareTo(FINDPARAM) == 0)
	{
	  String sTemp;
	  sTemp = (String)htParams.get(FILENAME);
	  String sTemp2;
	  sTemp2 = (String)htParams.get(PARAM);
	  String sTemp3;
	  sTemp3 = (String)htParams.get(DATA);

	  if ((sTemp != null && sTemp.length() > 0) &&
		  (sTemp2 != null && sTemp2.length() > 0) &&
		  (sTemp3 != null && sTemp3.length() > 0))
		bRC = true;
	}
	else if (sAction.compareTo(SETPARAMSPEC) == 0)
	{
	  String sTemp;
	  sTemp = (String)htParams.get(FILENAME);
	  String sTemp2;
	  sTemp2 = (String)htParams.get(PARAM);
	  String sTemp3;
      sTemp3 = (String)htParams.get(FORSQLNAS);
      String sTemp4;
      sTemp4 = (String)htParams.get(FORORACLENAS);
      String sTemp5;
      sTemp5 = (String)htParams.get(FORSQLWEBLOGIC);
      String sTemp6;
      sTemp6 = (String)htParams.get(FORORACLEWEBLOGIC);
      String sTemp7;
	  sTemp7 = (String)htParams.get(APPSERVER);
      String sTemp8;
      sTemp8 = (String)htParams.get(DBTYPEINI);

	  // SETPARAMSPEC demands all eight inputs, including every candidate value, even though only
	  // one of them is written.
	  if ((sTemp != null && sTemp.length() > 0) &&
		  (sTemp2 != null && sTemp2.length() > 0) &&
		  (sTemp3 != null && sTemp3.length() > 0) &&
		  (sTemp4 != null && sTemp4.length() > 0) &&
		  (sTemp5 != null && sTemp5.length() > 0) &&
		  (sTemp6 != null && sTemp6.length() > 0) &&
		  (sTemp7 != null && sTemp7.length() > 0) &&
		  (sTemp8 != null && sTemp8.length() > 0))
		bRC = true;
	}
	else if (sAction.compareTo(SETNTCLASSPATH) == 0)
	{
	  String sTemp;
	  sTemp = (String)htParams.get(FILENAME);
	  String sTemp2;
	  sTemp2 = (String)htParams.get(PARAM);
	  String sTemp3;
      sTemp3 = (String)htParams.get(FORNTNAS);
      String sTemp4;
      sTemp4 = (String)htParams.get(FORNTWEBLOGIC);
      String sTemp5;
      sTemp5 = (String)htParams.get(CONDITIONNAME);

	  if ((sTemp != null && sTemp.length() > 0) &&
		  (sTemp2 != null && sTemp2.length() > 0) &&
		  (sTemp3 != null && sTemp3.length() > 0) &&
		  (sTemp4 != null && sTemp4.length() > 0) &&
		  (sTemp5 != null && sTemp5.length() > 0))
		bRC = true;
	}
	else if (sAction.compareTo(SETSYSPROP) == 0)
	{
	  String sTemp;
	  sTemp = (String)htParams.get(FILENAME);
	  String sTemp2;
	  sTemp2 = (String)htParams.get(PARAM);
	  
	  // SETSYSPROP needs only the property name (under FILENAME) and its value (under PARAM).
	  if ((sTemp != null && sTemp.length() > 0) &&
	  (sTemp2 != null && sTemp2.length() > 0))
		bRC = true;
	}
	else if (sAction.compareTo(SETPATH) == 0)
      {
        String sTemp2;
        String sTemp3;
        String sTemp4;
        String sTemp5;
        String sTemp6;
		sTemp2 = (String)htParams.get(SERVERNAME);
		sTemp3 = (String)htParams.get(VALUEFORYES);
		sTemp4 = (String)htParams.get(VALUEFORNO);
		sTemp5 = (String)htParams.get(APPSERVER);
		sTemp6 = (String)htParams.get(DATA);

	  	if ((sTemp2 != null && sTemp2.length() > 0) &&
		  	(sTemp3 != null && sTemp3.length() > 0) &&
		  	(sTemp4 != null && sTemp4.length() > 0) &&
		  	(sTemp5 != null && sTemp5.length() > 0) &&
		  	(sTemp6 != null && sTemp6.length() > 0) )
		  	bRC = true;
	}
	else if(sAction.compareTo(SETGATORPROPVAL)==0)
	{
		String sTemp1 = (String)htParams.get(PROPFILE);
		String sTemp2 = (String)htParams.get(PROPERTY);
		String sTemp3 = (String)htParams.get(VALUE);
		
		// The property file, property name and new value must all be non-empty before
		// SETGATORPROPVAL may run.
		if(	(sTemp1 != null	&& sTemp1.length() > 0) &&
			(sTemp2 != null && sTemp2.length() > 0) &&
			(sTemp3 != null && sTemp3.length() > 0)	)
		  bRC = true;
	}
	else if(sAction.compareTo(GETGATORPROPVAL)==0)
	{
		String sTemp1 = (String)htParams.get(PROPFILE);
		String sTemp2 = (String)htParams.get(PROPERTY);
		String sTemp3 = (String)htParams.get(NAME);
		
		// GETGATORPROPVAL needs NAME as the htVariables key that receives the value read.
		if(	(sTemp1 != null	&& sTemp1.length() > 0) &&
			(sTemp2 != null && sTemp2.length() > 0) &&
			(sTemp3 != null && sTemp3.length() > 0)	)
		  bRC = true;
	}

	return bRC;
	}

  /**
   * Builds a human-readable label for the action from its inputs; an unrecognised action yields
   * the empty string.
   */
  public
  String
  getActionDisplayName(String sAction, Hashtable htParams)
  {
	String sRC = "";
    if (sAction.compareTo(SETOSVALUE) == 0)
      {
        String sServername = (String) htParams.get(SERVERNAME);
	    String sYesvaluefornt = (String)htParams.get(YESVALUEFORNT);
        String sNovaluefornt = (String)htParams.get(NOVALUEFORNT);
        String sYesvalueforunix = (String)htParams.get(YESVALUEFORUNIX);
        String sNovalueforunix = (String)htParams.get(NOVALUEFORUNIX);
        String sAppserver = (String)htParams.get(APPSERVER);
	    String sData = (String)htParams.get(DATA);
       	sRC = "Setting"  + sServername + " to " + sServername + "Setting"  + sData + " to " + DATA;
      }
      else if (sAction.compareTo(GETDATE) == 0)
      {
         String sData = (String)htParams.get(DATA);
        sRC = "Setting"  + sData + " to " + DATA;
      }
      
    else if (sAction.compareTo(GETOSNAME) == 0)
      {
	    String sData = (String)htParams.get(DATA);
        sRC = "Setting"  + sData + " to " + DATA;
      }
      
    else if (sAction.compareTo(SETPARAM) == 0)
	{
	  String sTemp;
	  sTemp = (String)htParams.get(FILENAME);
	  String sTemp2;
	  sTemp2 = (String)htParams.get(DATA);
	  String sTemp3;
	  sTemp3 = (String)htParams.get(PARAM);
	  sRC = "Setting " + sTemp3 + " in file " + sTemp + " to " + DATA;
	}
    else if (sAction.compareTo(FINDPARAM) == 0)
	{
	  String sTemp;
	  sTemp = (String)htParams.get(FILENAME);
	  String sTemp2;
	  sTemp2 = (String)htParams.get(PARAM);
	  String sTemp3;
	  sTemp3 = (String)htParams.get(DATA);
	  sRC = "Finding " + sTemp2 + " in file " + sTemp;
	}
    else if (sAction.compareTo(SETPARAMSPEC) == 0)
	{
	  String sTemp;
	  sTemp = (String)htParams.get(FILENAME);
	  String sTemp2;
	  sTemp2 = (String)htParams.get(PARAM);
	  String sTemp8;
	  sTemp8 = (String)htParams.get(DBTYPEINI);
	  sRC = "Finding DBtype in file " + sTemp8 + "and change the variable " + sTemp2 + "in file " + sTemp;
	}
	  else if (sAction.compareTo(SETNTCLASSPATH) == 0)
	{
	  String sTemp;
	  sTemp = (String)htParams.get(FILENAME);
	  String sTemp2;
	  sTemp2 = (String)htParams.get(PARAM);
	  sRC = "Seting the Jars Classpath into visitor.ini ";
	}
    else if (sAction.compareTo(SETSYSPROP) == 0)
	{
	  String sTemp;
	  sTemp = (String)htParams.get(FILENAME);
	  String sTemp2;
	  sTemp2 = (String)htParams.get(PARAM);
	  sRC = "Seting the system properties for the Transact.ini ";
	}
    else if (sAction.compareTo(SETPATH) == 0)
      {
        String sTemp2;
        String sTemp3;
        String sTemp4;
        String sTemp5;
        String sTemp6;
		sTemp2 = (String)htParams.get(SERVERNAME);
		sTemp3 = (String)htParams.get(VALUEFORYES);
		sTemp4 = (String)htParams.get(VALUEFORNO);
		sTemp5 = (String)htParams.get(APPSERVER);
		sTemp6 = (String)htParams.get(DATA);
       	sRC = "Setting the variables " + " for " + sTemp2;
      }
	else if(sAction.compareTo(SETGATORPROPVAL) == 0)
	{
		String sTemp1 = (String)htParams.get(PROPFILE);
		String sTemp2 = (String)htParams.get(PROPERTY);
		String sTemp3 = (String)htParams.get(VALUE); 

		sRC = "Setting the variables " + " for " + sTemp1;
	}
	else if(sAction.compareTo(GETGATORPROPVAL) == 0)
	{
		String sTemp1 = (String)htParams.get(PROPFILE);
		String sTemp2 = (String)htParams.get(PROPERTY);
		String sTemp3 = (String)htParams.get(NAME);

		sRC = "Getting variable " + "PROPERTY" + " from " + sTemp1;
	}

	return sRC;
  }

  /**
   * No action is marked for immediate execution; this returns false whatever the action.
   */
  public
  boolean
  executeActionImmediately(String sAction, Hashtable htParams)
	{
	return false;
	}

  /**
   * Runs one action and reports success. The first three checks are separate ifs and the rest form
   * an else-if chain, but since action names differ at most one branch runs. Results go into
   * htVariables, which the installer shares across actions. File and property branches return
   * false on a caught failure. Other branches, and any unrecognised action, reach the final return
   * true.
   */
  public
  boolean
  doAction(String sAction, Hashtable htParams, Hashtable htVariables)
	{
		// All actions log to the same named category.
		Log log = LogFactory.getLog("oracle.wcsites.install");
    
    if (sAction.compareTo(SETOSVALUE) == 0)
      {
        String sServername = (String) htParams.get(SERVERNAME);
	    String sYesvaluefornt = (String)htParams.get(YESVALUEFORNT);
        String sNovaluefornt = (String)htParams.get(NOVALUEFORNT);
        String sYesvalueforunix = (String)htParams.get(YESVALUEFORUNIX);
        String sNovalueforunix = (String)htParams.get(NOVALUEFORUNIX);
        String sAppserver = (String)htParams.get(APPSERVER);
        String sData = (String)htParams.get(DATA);
        
        try
          { 
            String osname = null;
            String rval = null;
            String osv = null;
          
            // Only the first three characters of os.name are compared, so any name starting with
            // "Win" selects the NT values. Every other name selects the Unix values.
            osname = System.getProperty("os.name");
            if(osname == null) osv = "";
            // Names of three characters or fewer are used whole; a longer name is cut to its first
            // three.
            if(osname.length() <= 3) osv = osname;
            if(osname.length() > 3) osv = osname.substring(0,3);
           
               if(osv.compareTo("Win") == 0)
                 {
                    // The server match trims APPSERVER and ignores case. For example, " WebLogic "
                    // matches a SERVERNAME of "weblogic".
                    if(sAppserver.trim().equalsIgnoreCase(sServername))
                    {
                      htVariables.put(sData, sYesvaluefornt);
                      log.info ("\n Wrote '" + sYesvaluefornt + "' to " + sData);
                     }
                    else
                      {
                      htVariables.put(sData, sNovaluefornt);
                      log.info("\n Wrote '" + sNovaluefornt + "' to " + sData);
                      }
                 }
               // Runs for every name that did not start with "Win", so exactly one of the two
               // blocks sets DATA.
               if(osv.compareTo("Win") != 0)
                  {
                     if(sAppserver.trim().equalsIgnoreCase(sServername))
                      {
                      htVariables.put(sData, sYesvalueforunix);
                      log.info("\n Wrote '" + sYesvalueforunix + "' to " + sData);
                     }
                     else
                       {
                       htVariables.put(sData, sNovalueforunix);
                       log.info("\n Wrote '" + sNovalueforunix + "' to " + sData);
                       }
                   }

          }
        catch (Exception e)
          {
             // Failures here are only logged; the method goes on and returns true at the end.
             log.error("\n Wrote '" + sData + "' to Data", e);   
          }
        }
        
        if (sAction.compareTo(GETDATE) == 0)
          {
            String sData = (String)htParams.get(DATA);
            try
              { 
                // Getting date as MMddyyHHmmss
                
                                                                                       
                 String Drval = null;
		          String Year = null;
		          String Mon = null;
		          String Day = null;
		          String Hour = null;
		          String Min = null;
		          String Sec = null;
		          String DatVal = null;
			       // The JDBC-formatted timestamp is cut at fixed offsets, which assumes a
			       // year-month-day hour:minute:second layout. Characters 2-3 are the two-digit
			       // year, 5-6 the month, 8-9 the day, 11-12 the hour, 14-15 the minutes and 17-18
			       // the seconds.
			       Drval = Util.formatJdbcDate(new Date());
			       Year = Drval.substring(2,4);
			       Mon = Drval.substring(5,  7);
             
			       Day = Drval.substring(8, 10);
			       Hour = Drval.substring(11, 13);
			       Min = Drval.substring(14, 16);
			       Sec = Drval.substring(17, 19);
			       // The pieces are joined with no separators into twelve digits, month first and
			       // seconds last.
			       DatVal = Mon + Day + Year + Hour + Min + Sec;
                 htVariables.put(sData, DatVal);
                }
                 catch (Exception e)
                { 
                   // A failure is logged at info level, DATA is left unset and the action still
                   // counts as successful.
                   log.info("\n Exception caught in GETDATE: ", e);
                }    
            }

     if (sAction.compareTo(GETOSNAME) == 0)
      {
	    String sData = (String)htParams.get(DATA);
        try
          { 
            String rval = null;
            // The OS name is stored exactly as the JVM reports it, without trimming or shortening.
            rval = System.getProperty("os.name");
            htVariables.put(sData, rval);
            }
        catch (Exception e)
          {
             // Hashtable rejects null keys and values, so a missing DATA or os.name lands here;
             // the method still returns true.
             log.info("\n Wrote '" + sData + "' to Data", e);   
          }
        }   
    if (sAction.compareTo(SETPARAM) == 0)
	{
	  String sTemp;
	  sTemp = (String)htParams.get(FILENAME);
	  String sTemp2;
	  sTemp2 = (String)htParams.get(DATA);
	  String sTemp3;
	  sTemp3 = (String)htParams.get(PARAM);
	  // Holds the file's lines in their original order until the rewrite below.
	  FileLines fl = new FileLines();
	  try
	  {
		// The whole file is read before anything is written, because the same path is rewritten
		// afterwards.
		FileReader fr = new FileReader(sTemp);
		BufferedReader br = new BufferedReader(fr);
		while (true)
		{
		final String x = br.readLine();
		if (x == null)
			break;
		fl.addLine(x);
		}
	  br.close();
	  // The file is deleted after reading because the writer below opens it in append mode.
	  // Without the delete, the kept lines would be added after the old content instead of
	  // replacing it.
	  final Path f = nioPath.get(sTemp);
		try
        {
            Files.deleteIfExists(f);
        }
        catch(final IOException ioe)
        {
            log.error("\n Could not delete " + sTemp + " " + ioe);
            // If the old file cannot be removed, nothing is written and the action fails.
            return false;
        }
	  }
	catch (Exception e) 
		{
       	// A missing or unreadable file is only logged. The write below still runs and, with
       	// CREATE, produces a file holding just the new entry.
       	log.error("\n Exception caught in SETPARAM: ", e);
		}

	  try
		{
      // CREATE lets the file be made from scratch; APPEND adds to the empty file left by the
      // delete above.
      final BufferedWriter fw = Files.newBufferedWriter(nioPath.get(sTemp), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
          StandardOpenOption.APPEND);
		final Enumeration e = fl.getLines();
		while (e.hasMoreElements())
		{
		  final String line = (String)e.nextElement();
		  boolean writeMe = false;
		  // Blank lines, lines starting with '#', lines without '=' and lines whose key equals
		  // PARAM exactly are all dropped. For example, "a=1", "#c", "b=2" with PARAM b and DATA 3
		  // becomes "a=1" then "b=3". Comments vanish, and every old copy of the key is replaced
		  // by one entry at the end.
		  if (line.length() > 0 && line.charAt(0) != '#')
		  {
			final int eqpos = line.indexOf("=");
			// Keys are compared untrimmed, so "b =2" has the key "b " and is kept even when PARAM
			// is "b".
			if (eqpos != -1 && (line.substring(0, eqpos)).compareTo(sTemp3) != 0)
			writeMe = true;
		  }
		  if (writeMe)
		  {
      fw.write(line, 0, line.length());
			fw.newLine();
		  }
		}

		// The new entry is always written last, as key=value with no spaces around '='.
		fw.write(sTemp3, 0, sTemp3.length());
		fw.write("=", 0, 1);
		fw.write(sTemp2, 0, sTemp2.length());
		fw.newLine();
		fw.close();
      log.info("\n Wrote '" + sTemp2 + "' to " + sTemp);
		return true;
		}
	catch (Exception e)
		{
		log.error("\n Got exception writing to " + sTemp + ": ", e);
		return false;
		}
	}
  else if (sAction.compareTo(FINDPARAM) == 0)
	{
	  String sTemp;
	  sTemp = (String)htParams.get(FILENAME);
	  String sTemp2;
	  sTemp2 = (String)htParams.get(PARAM);
	  String sTemp3;
	  sTemp3 = (String)htParams.get(DATA);

	  try
	  {
	  String rval = null;
	  // Scans the whole file and does not stop at the first match, so when a key appears twice the
	  // last occurrence wins.
	  BufferedReader br = new BufferedReader(new FileReader(sTemp));
	  while (true)
		{
		String x = br.readLine();
		if (x == null)
			break;
		if (x.length() == 0)
			continue;
		if (x.charAt(0) == '#')
			continue;
		int eqpos = x.indexOf("=");
		if (eqpos == -1)
			throw(new Exception("Bad ini file"));
		if ((x.substring(0, eqpos)).compareTo(sTemp2) == 0)
			rval = x.substring(eqpos + 1);
		}
	  // A key that is not found stores the empty string under DATA and still counts as success.
	  if (rval == null)
		rval = "";
	  htVariables.put(sTemp3, rval);
	  }
	catch (Exception e)
	  {
	  log.error("\n Got exception reading from " + sTemp + ": ", e);
	  return false;
	  }
	}
	else if (sAction.compareTo(SETPARAMSPEC) == 0)
	{
	  String VFilename;
	  VFilename = (String)htParams.get(FILENAME);
	  String VParam;
	  VParam = (String)htParams.get(PARAM);
      String VForSqlNas;
      VForSqlNas = (String)htParams.get(FORSQLNAS);
      String VForOracleNas;
      VForOracleNas = (String)htParams.get(FORORACLENAS);
      String VForSqlWeblogic;
      VForSqlWeblogic = (String)htParams.get(FORSQLWEBLOGIC);
      String VForOracleWeblogic;
      VForOracleWeblogic = (String)htParams.get(FORORACLEWEBLOGIC);
      String VAppserver;
      VAppserver = (String)htParams.get(APPSERVER);
      String VDbtypeini;
      VDbtypeini = (String)htParams.get(DBTYPEINI);

      String DBType  = null;
      FileLines fl = new FileLines();

      try
	  {
	  // Finds cs.dbtype in the DBTYPEINI file using the same line rules as FINDPARAM; a missing
	  // entry leaves DBType as "".
	  BufferedReader br = new BufferedReader(new FileReader(VDbtypeini));
	  while (true)
		{
		String x = br.readLine();
		if (x == null)
			break;
		if (x.length() == 0)
			continue;
		if (x.charAt(0) == '#')
			continue;
		int eqpos = x.indexOf("=");
		if (eqpos == -1)
			throw(new Exception("Bad ini file"));
		if ((x.substring(0, eqpos)).compareTo("cs.dbtype") == 0)
			DBType = x.substring(eqpos + 1);
		}
	  if (DBType == null)
		DBType = "";
	  }
	catch (Exception e)
	  {
	  log.error("\n Got exception reading from " + VFilename + ": ", e);
	  return false;
	  }

	  try
	  {
		// Loads the target file for rewriting; if this read fails, the file is rewritten from an
		// empty line list.
		FileReader fr = new FileReader(VFilename);
		BufferedReader br = new BufferedReader(fr);
		while (true)
		{
		final String x = br.readLine();
		if (x == null)
			break;
		fl.addLine(x);
		}
	  br.close();
	  }
	catch (Exception e)
		{
		log.error("\n Exception caught in SETPARAMSPEC: ", e);
		}

	  try
		{
      // Without explicit options the writer creates or truncates the file, so no delete is needed
      // here, unlike SETPARAM.
      final BufferedWriter fw = Files.newBufferedWriter(nioPath.get(VFilename), StandardCharsets.UTF_8);
		final Enumeration e = fl.getLines();
		while (e.hasMoreElements())
		{
		final String line = (String)e.nextElement();
		boolean writeMe = false;
		if (line.length() > 0 && line.charAt(0) != '#')
		{
		final int eqpos = line.indexOf("=");
		if (eqpos != -1 && (line.substring(0, eqpos)).compareTo(VParam) != 0)
		writeMe = true;
		}
		if (writeMe)
		{
    fw.write(line, 0, line.length());
		fw.newLine();
		}
		}

		fw.write(VParam, 0, VParam.length());
		fw.write("=", 0, 1);

		// DBType "ORACLE" or "SQL Server" (trimmed, any case) selects the candidate pair, and
		// APPSERVER "NAS21" or "WEBLOGIC" selects within it. Any other APPSERVER leaves the line
		// as "PARAM=" with an empty value.
		if (DBType.trim().equalsIgnoreCase("ORACLE"))
		  {
          if (VAppserver.trim().equalsIgnoreCase("NAS21"))
               fw.write(VForOracleNas, 0, VForOracleNas.length());
          else if (VAppserver.trim().equalsIgnoreCase("WEBLOGIC"))
                  fw.write(VForOracleWeblogic, 0, VForOracleWeblogic.length());
		   fw.newLine();
		   fw.close();
           log.info("\n Wrote '" + VParam + "' to " + VFilename);
		  }
		else if (DBType.trim().equalsIgnoreCase("SQL Server"))
		      {
              if (VAppserver.trim().equalsIgnoreCase("NAS21"))
                 fw.write(VForSqlNas, 0, VForSqlNas.length());
              else if (VAppserver.trim().equalsIgnoreCase("WEBLOGIC"))
                 fw.write(VForSqlWeblogic, 0, VForSqlWeblogic.length());
		      fw.newLine();
		      fw.close();
     	      log.info("\n Wrote '" + VParam + "' to " + VFilename);
		      }
               }
	catch (Exception e)
		{
		log.error("\n Got exception writing to " + VFilename + ": ", e);
		return false;
		}
	}
	else if (sAction.compareTo(SETNTCLASSPATH) == 0)
	{
	  String VFilename;
	  VFilename = (String)htParams.get(FILENAME);
	  String VParam;
	  VParam = (String)htParams.get(PARAM);
      String VFORNTNAS;
      VFORNTNAS = (String)htParams.get(FORNTNAS);
      String VFORNTWEBLOGIC;
      VFORNTWEBLOGIC = (String)htParams.get(FORNTWEBLOGIC);
      String VConditionname;
      VConditionname = (String)htParams.get(CONDITIONNAME);
	  FileLines fl = new FileLines();

      try
	  {
		// Reads the target file in full before the writer below truncates it.
		FileReader fr = new FileReader(VFilename);
		BufferedReader br = new BufferedReader(fr);
		while (true)
		{
		final String x = br.readLine();
		if (x == null)
			break;
		fl.addLine(x);
		}
	  br.close();
	  }
	catch (Exception e)
		{
		// an unreadable file is simply rewritten below
		}

	  try
		{
      // Opens the file with default options, which create or truncate it, then writes back only
      // the lines kept by the filter.
      final BufferedWriter fw = Files.newBufferedWriter(nioPath.get(VFilename), StandardCharsets.UTF_8);
		final Enumeration e = fl.getLines();
		while (e.hasMoreElements())
		{
		final String line = (String)e.nextElement();
		boolean writeMe = false;
		if (line.length() > 0 && line.charAt(0) != '#')
		{
		final int eqpos = line.indexOf("=");
		if (eqpos != -1 && (line.substring(0, eqpos)).compareTo(VParam) != 0)
		writeMe = true;
		}
		if (writeMe)
		{
    fw.write(line, 0, line.length());
		fw.newLine();
		}
		}

		fw.write(VParam, 0, VParam.length());
		fw.write("=", 0, 1);

		// CONDITIONNAME, trimmed and compared ignoring case, picks the value written after
		// "PARAM=".
		if (VConditionname.trim().equalsIgnoreCase("nas21"))
		  {
               fw.write(VFORNTNAS, 0, VFORNTNAS.length());
		   fw.newLine();
		   fw.close();
           log.info("\n Wrote '" + VParam + "' to " + VFilename);
		  }
		else if (VConditionname.trim().equalsIgnoreCase("weblogic"))
		      {
                fw.write(VFORNTWEBLOGIC, 0, VFORNTWEBLOGIC.length());
		      fw.newLine();
		      fw.close();
     	      log.info("\n Wrote '" + VParam + "' to " + VFilename);
		      }
               }
	catch (Exception e)
		{
		log.error("\n Got exception writing to " + VFilename + ": ", e);
		return false;
		}
	}

	else if (sAction.compareTo(SETSYSPROP) == 0)
	  {
	  String sTemp1;
	  String sTemp2;
	  sTemp1 = (String)htParams.get(FILENAME);
	  sTemp2 = (String)htParams.get(PARAM);
		  try
			{
				// Changes the live JVM-wide property set, so every later reader in the same
				// process sees the new value. Here FILENAME is the property name and PARAM its
				// value.
				Properties propTable = System.getProperties();
	  		  	propTable.put(sTemp1, sTemp2);
		      	System.setProperties(propTable);
			}
		catch (Exception e)
			{
			log.error("\n Got exception in SETSYSPROP reading from " + sTemp1 + ": ", e);
			return false;
			}
		}

	else if (sAction.compareTo(SETPATH) == 0)
      {
        String sSERVERNAME;
	    String sVALUEFORYES;
        String sVALUEFORNO;
        String sAPPSERVER;
        String sDATA;
	  	sSERVERNAME = (String)htParams.get(SERVERNAME);
	  	sVALUEFORYES = (String)htParams.get(VALUEFORYES);
	  	sVALUEFORNO = (String)htParams.get(VALUEFORNO);
      	sAPPSERVER = (String)htParams.get(APPSERVER);
	  	sDATA = (String)htParams.get(DATA);

	    try
		 {
         // Same match rule as SETOSVALUE but with no operating-system split: the match picks
         // VALUEFORYES, otherwise VALUEFORNO.
         if(sAPPSERVER.trim().equalsIgnoreCase(sSERVERNAME))  
         {
                 htVariables.put(sDATA, sVALUEFORYES);
        	     log.info("\n Wrote '" + sVALUEFORYES + "' to " + sDATA);
         }
         else
         {  
		         htVariables.put(sDATA, sVALUEFORNO);
                 log.info("\n Wrote '" + sVALUEFORNO + "' to " + sDATA);
         }
	  	}
		catch (Exception e)
			{
			// A null DATA key or value makes the Hashtable put throw, which ends here with false.
			log.error("\n Got exception writing to " + sDATA + ": ", e);
			return false;
			}
		}
	else if (sAction.compareTo(GETGATORPROPVAL) == 0)
	{
		String sPropFile = (String)htParams.get(PROPFILE);
		String sProperty = (String)htParams.get(PROPERTY);
		String sName = (String)htParams.get(NAME);
		String property = null;
		boolean bRC = false;
		InputStream fis;
		
		// The path is used as given, only passed through Utilities.osSafeSpec. SETGATORPROPVAL, by
		// contrast, puts the CSAppServerLib directory in front.
		String sWholePropFile = Utilities.osSafeSpec(sPropFile);
		final Path f = nioPath.get(sWholePropFile);
		// A missing file gives false without logging, and htVariables is left untouched.
		if(Files.exists(f))
		{
			try
			{
        fis = Files.newInputStream(f);
 
				Properties props = new Properties();	
				props.load(fis);
				fis.close();

				property = props.getProperty(sProperty);

				// The variable is set only when the property exists; an absent property returns
				// false.
				if(property != null)
				{
					//setting the property in hashtable
					htVariables.put(sName,property);
					bRC = true;
				}
			}
			catch(IOException ie)
			{
				// Read errors go to standard output rather than the log and leave the result
				// false.
				System.out.println("Error in Setting Prop Val: " + ie.toString());
			}
		}
		
		return bRC;
	}

	else if (sAction.compareTo(SETGATORPROPVAL) == 0)
	{
		String sPropFile = (String)htParams.get(PROPFILE);
		String sProperty = (String)htParams.get(PROPERTY);
		String sVal = (String)htParams.get(VALUE);

		boolean bRC = false;//return code
		
		OutputStream fos;
		InputStream fis;

		//fetching the "CSAppServerLib" location from hash
		String sPropFileLocation = "";
		try
		{
			// The target directory comes from an earlier step that stored CSAppServerLib in the
			// shared variables.
			sPropFileLocation = (String)htVariables.get("CSAppServerLib");
		}
		catch(Exception e)
		{
			log.error("\n Error grabbing values from hash: ", e);
		}
		
		// The file name is joined to the directory with '/' before being made OS-safe, so PROPFILE
		// is relative to CSAppServerLib.
		String sWholePropFile = sPropFileLocation + "/" + sPropFile;

		//make the path safe for the current OS
		sWholePropFile = Utilities.osSafeSpec(sWholePropFile);
        
		Path f = nioPath.get(sWholePropFile);
    // A missing file is created empty, along with its directory, so the load below always has a
    // file to read.
    if ( !Files.exists(f)){
			try
			{
				final Path dir = nioPath.get(sPropFileLocation);
        if(!Files.exists(dir))
        {
            Files.createDirectories(dir);
        }				
				fos = Files.newOutputStream(f);
				fos.close();

			}
			catch(IOException ioe)
			{
				System.out.println("Error saving property file: " + ioe.toString());
			}
		}
		if( Files.exists(f) ){
			try
			{
        fis = Files.newInputStream(f);
				
				Properties props = new Properties();	
				// All existing entries must be loaded before newOutputStream truncates the file,
				// or they would be lost. Only PROPERTY changes; the rest are written back with it.
				props.load(fis);
				props.setProperty(sProperty,sVal);
        fos = Files.newOutputStream(f);
				// Properties.store writes the given header and a timestamp comment ahead of the
				// entries, and their order in the file is not kept.
				props.store(fos,"ContentServer install properties");
        fos.close();
				fos = null;
        f = null;
				fis.close();
        bRC=true;
			}
			catch(IOException ie)
			{
				System.out.println("Error in Setting Prop Val: " + ie.toString());
			}
		}
		
		// True only when the load, update and store all completed.
		return bRC;

	}

  // Reached by every branch that did not return earlier, including SETOSVALUE, GETDATE and
  // GETOSNAME even when they only logged an error.
  return true;
  }

}
