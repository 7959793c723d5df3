/*
 * Runs a command-line bulk approval pass against a Content Server page. Chunks of asset ids are
 * read from the id-mapping and approval-target tables, each chunk is POSTed to the configured
 * page, and the flags for the assets the page reports as done are reset to 'F'. main parses
 * key=value arguments into static flags, then doInit loads the config file, opens the JDBC manager
 * and the append-mode log. doWork then fetches the notify and approval chunks, logs in once for
 * cookies, and posts the notify chunks before the approval chunks. The update methods parse the
 * tagged reply of each post and write the database changes, releasing each pooled connection in a
 * finally block.
 */
package com.zalralix.gatorbulk.objects;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.Utils;

import com.ralbevex.security.common.SecurityLogin;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sites.nio.nioPath;

/**
 * All run options live in static fields filled by main, so only one run per JVM is expected; only
 * the database manager is held per instance.
 */
public class BulkApprover
{
	private static String version ="5.0.1";
	private static String configFile=null;
	private static String outPutFile = null;
	private static String approvalTargetList=null;
	
	/**
	 * The b-prefixed flags record which arguments and actions were seen on the command line; main
	 * checks them before doWork reads them to choose which phases run.
	 */
	private static boolean bConfigFile=false;
	private static boolean bAction=false;
	private static boolean bMarkPublish=false;
	private static boolean bDoNotification=false;
	private static boolean bDoApprovals=false;
	private static boolean bOutPutFile=false;
	private static boolean bTargets=false;
	private static boolean bInit=false;

	
	/**
	 * Shared log writer, opened in append mode by doInit and closed at the end of a successful
	 * doWork, so doInit must run first.
	 */
	private static PrintWriter out = null;
	/**
	 * Parsed configuration, assigned in doInit and read by doWork for the URL, delimiter, filter,
	 * chunk size and table overrides.
	 */
	private static ParseConfigFile pcf = null;
	
	/**
	 * Set when doInit starts, so the elapsed time logged by doWork includes config parsing and
	 * connection setup.
	 */
	private static long beginTime = 0;
	private static long endTime = 0;
	
	/**
	 * Connection source for every query and update; doWork destroys all its connections in a
	 * finally block.
	 */
	private CSDBManager csDbManager = null;
	private static String adminUserName = null;
	private static String adminUserPassword = null;
	
	/**
	 * Default table names used in the SELECT and notify UPDATE strings; the setters below replace
	 * them only with non-empty names that pass Utils.isValidString.
	 */
	private static String MAPPING_TABLE="bulkloader_ids";
	private static String APPROVAL_TARGETS_TABLE="bulk_appr_targets";
	
    
	/**
	 * Each argument must have the form key=value with a case-insensitive key. config, action,
	 * output_file, username and password are required, and target_list is optional. Any missing
	 * required key prints usage and exits with status 1.
	 */
	public static void main(String[] args)
	{
		StringTokenizer st = null;
		String key = null;
		String val = null;
		String newVal = null;
		boolean uname=false;
		boolean passwd=false;
		
		
		// Fewer than five arguments cannot hold all five required keys, so the run stops before
		// parsing.
		if ((args != null) && (args.length < 5))
		{
			Usage();
			System.exit(1);
		}
		for (int i=0; i < args.length; i++)
		{
			// The value is only the text up to the next '='. An argument with no '=' makes the
			// second nextToken throw NoSuchElementException.
			st = new StringTokenizer(args[i],"=");
			key = st.nextToken();
			val = st.nextToken();
			if (key.compareToIgnoreCase("config") == 0)
			{
				bConfigFile=true;
				configFile = val;
			}
			else if (key.compareToIgnoreCase("action") == 0)
			{
				bAction=true;
				// Actions are comma separated, for example action=notify,approve. Any unrecognised
				// token clears bAction, which sends the run to usage and exit even if other tokens
				// were valid.
				StringTokenizer ast = new StringTokenizer(val,",");
				while (ast.hasMoreTokens())
				{
					newVal = (String)ast.nextToken();
					if (newVal.compareToIgnoreCase("notify") == 0)
						bDoNotification = true;
					else if ( newVal.compareToIgnoreCase("approve") == 0)
						bDoApprovals = true;
					else if (newVal.compareToIgnoreCase("mark_publish") == 0)
						bMarkPublish = true;
					else if (newVal.compareToIgnoreCase("initialize") == 0)
						bInit = true;
					else
						bAction = false;
				}
			}
			else if (key.compareToIgnoreCase("output_file") == 0)
			{
				bOutPutFile = true;
				outPutFile = val;
			}
			else if (key.compareToIgnoreCase("target_list") == 0)
			{
				bTargets = true;
				approvalTargetList = val;
			}
			else if (key.compareToIgnoreCase("username") == 0)
			{
				uname = true;
				adminUserName = val;
			}
			else if (key.compareToIgnoreCase("password") == 0)
			{
				passwd = true;
				adminUserPassword = val;
			}
		}
		// target_list is not checked here because doWork falls back to approvalTargetList from the
		// config file.
		if (!bConfigFile || !bAction || !bOutPutFile || !uname || !passwd )
		{
			Usage();
			System.exit(1);
		}
		
		// doInit must precede doWork, which relies on pcf, out and csDbManager. Any exception from
		// either exits with status 1 after printing the stack trace.
		BulkApprover bl = new BulkApprover();
		try 
		{
			bl.doInit();
			bl.doWork();
		}
		catch (Exception e)
		{
			System.err.println("Exception:"+e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}
	

	// usage
	private static void Usage()
	{	
	
		System.out.println(	"usage: BulkApprover <config=xxx> <action=initialize,notify,approve,mark_publish> <output_file=xxx> <target_list=xxx> <username=xxx> <password=xxx>");
		System.out.println("");
		System.out.println("\t\ttarget_list=<XXX>[optional, overrides approvalTargetList");
		System.out.println("");
		
		System.out.println("specify the following parameters in the config file");
		System.out.println("\t\tbulkApprovalURL=http://XXX:XXX/XXX/ContentServer?pagename=OpenMarket/Xcelerate/Actions/BulkApproval");
		System.out.println("\t\tapprovalTargetList=<XXX>");
		System.out.println("\t\tmultiValueDelimiter=<XXX>");
		System.out.println("\t\tassetIdSqlFilter==<XXX>[optional]");
		System.out.println("\t\tassetsChunkSize==<XXX>[optional, default=25]");
		System.out.println("AdminUserName and AdminUserPassword needs to be passed as command line as username=<username> and password=<password>");

	}

	/**
	 * Reads its settings from the config and command line, then fetches the notify chunks and the
	 * per-target approval chunks. If both are null it logs that there is nothing to do. Otherwise
	 * it logs in once and posts every notify chunk, then every approval chunk, handing each reply
	 * to the matching update method.
	 */
	public void doWork() throws Exception
	{
		String URL = (String)pcf.lookupValue("bulkApprovalURL");
		String user = adminUserName;
		// The password argument goes through Utilities.decryptString before it is used for the
		// login and for the authpassword field of every post.
		String password=Utilities.decryptString(adminUserPassword);
		// Optional table-name overrides are applied before any query runs, because the fetch
		// methods build their SQL from the static names.
		String apprTargetTableName = pcf.lookupOptionalValue("approvalTargetTableName");
		setApprovalTargetsTableName(apprTargetTableName);
		String ids = pcf.lookupOptionalValue("idMapTableName");
		setIdMapTableName(ids);
		// A target_list given on the command line takes precedence; the config value is read only
		// when none was given.
		if (approvalTargetList == null)
			approvalTargetList = (String)pcf.lookupValue("approvalTargetList");
		
		String multiValueDelimiter = (String)pcf.lookupValue("multiValueDelimiter");
		String sqlFilter = pcf.lookupOptionalValue("assetIdSqlFilter");
		String debug = pcf.lookupOptionalValue("debug");
		String chunkSize = pcf.lookupOptionalValue("assetsChunkSize");
		
		// The chunk size stays a string and is parsed with Integer.parseInt inside each chunking
		// loop, so a non-numeric value fails only once rows are being read.
		if (chunkSize == null)
		{
			System.out.println("Setting assetsChunkSize to default value of 25");
			chunkSize = "25";
		}
		
		try 
		{
	
			Vector notfyChunk = null;
			
			if (bDoNotification)
				notfyChunk = fetchNotifyAssets(chunkSize,sqlFilter);
		

			
			Vector targets = null;
			// The targets are split with multiValueDelimiter, not a comma; see createTargetsVector
			// for how empty and trailing entries behave.
			if ( (bDoApprovals) || (bMarkPublish) )
				targets = createTargetsVector(approvalTargetList,multiValueDelimiter);

			
			Vector apprChunk = null;
			
			if ( (bDoApprovals) || (bMarkPublish) )
				apprChunk = fetchApprovalAssets(targets, chunkSize, sqlFilter);
		

			// Both vectors are null only when the queries returned no rows or the matching action
			// was not requested. The message names the requested actions; for notify plus approve
			// it reads "No assets to notify,  approve found.  Exiting".
			if ( (apprChunk == null) && (notfyChunk == null) )
			{
				String userAction=null;
				
				if (bDoNotification)
				{
					userAction="notify";
					if ( (bDoApprovals) || (bMarkPublish) )
						userAction=userAction+", ";
				}
				if (bDoApprovals )
				{
					if (bDoNotification)
						userAction=userAction+" approve";
					else
						userAction="approve";
					if (bMarkPublish)
						userAction=userAction+", ";
				}
				
				if (bMarkPublish)
					userAction=userAction+" mark_publish";
				
				out.println("No assets to "+userAction+" found.  Exiting");
				System.out.println("No assets to "+userAction+" found.  Exiting");
			}
			else
			{
				String[] thisChunk = null;
				
				// A single login supplies the cookies reused by every post below. A null result
				// just means no cookies are set, and the posts still carry the username and
				// password fields.
				FTValList m_valCookies = getLoginCookie(URL, user, password);
				// handle approval notification first
				if ((notfyChunk != null) && (bDoNotification))
				{
					// Each element of notfyChunk is a String[4] of comma-joined ids, asset types,
					// update dates and notify flags, with the positions lining up across the four
					// strings.
					for (int i=0; i<notfyChunk.size(); i++)
					{
						FormPoster fp = new FormPoster();
						fp.setURL(URL);
						
						if (debug.compareToIgnoreCase("true") == 0)
							fp.setDump(true);			// prints out context if true
						fp.setTimeout(0);
						if (m_valCookies != null)
						    fp.setCookies(m_valCookies);
						fp.setAction("POST");		// set the submit type.

						fp.addTextValue("authusername",user);
						fp.addTextValue("authpassword",password);
						fp.addTextValue("doApprovalNotification","true");
					
	
						thisChunk = (String[])notfyChunk.elementAt(i);
	
						if (thisChunk != null)
						{
								fp.addTextValue("notificationIds", thisChunk[0]);
								fp.addTextValue("notificationATypes", thisChunk[1]);
								fp.addTextValue("notificationUDates", thisChunk[2]);
								fp.addTextValue("notificationNTypes", thisChunk[3]);
							}
						
		
						
		
						// Processing and mark-publish are switched off explicitly, so a notify
						// post never approves anything.
						fp.addTextValue("doApprovalProcessing","false");
						fp.addTextValue("doMarkPublish","false");
						out.println("Calling ContentServer page:"+URL+"  for approval notify processing");
						out.flush();
		
						// A failed post counts as a failed chunk: no reply is read.
						String s = fp.post() ? fp.getResponse() : null;	// get the response
						
						// The return value only selects the log message; a failed chunk is not
						// retried, and the loop goes on to the next chunk.
						if (updateAssetsNotified(debug, s))
						{
							if (debug.compareToIgnoreCase("true") == 0)
								out.println("Successful notify of "+ thisChunk[0] + " recorded in "+MAPPING_TABLE);
							else
								out.println("Successful notify recorded in "+MAPPING_TABLE);
						}
						else
						{
							out.println("ERRORS during Notify or Update of "+ thisChunk[0] + " in "+MAPPING_TABLE);
						}
					}
				}
				else
				{
					if (bDoNotification)
						out.println("No assets for approval notify found.");
				}
				// handle approval processing
				if ((apprChunk != null) && (bDoApprovals))
				{
					int thisChunkSize=0;
					// apprChunk is indexed by the same position j as targets, and each entry is
					// that target's vector of String[3] chunks, possibly null.
					for (int j=0; j<targets.size(); j++)
					{
						String thisTarget = (String)targets.elementAt(j);
						Vector thisTargetChunks = (Vector)apprChunk.elementAt(j);
						// thisChunkSize is reset to 0 after every target, so a target with a null
						// chunk vector runs no posts instead of reusing the previous target's
						// count.
						if (thisTargetChunks != null)
							thisChunkSize = thisTargetChunks.size();
						for (int i=0; i<thisChunkSize; i++)
						{
							FormPoster fp = new FormPoster();
							fp.setURL(URL);
							
							if (debug.compareToIgnoreCase("true") == 0)
								fp.setDump(true);			// prints out context if true
							fp.setTimeout(0);
							if (m_valCookies != null)
							    fp.setCookies(m_valCookies);
							fp.setAction("POST");		// set the submit type.
		
							fp.addTextValue("authusername",user);
							fp.addTextValue("authpassword",password);
							fp.addTextValue("doApprovalNotification","false");
							fp.addTextValue("doApprovalProcessing","true");
						
		
							thisChunk = (String[])thisTargetChunks.elementAt(i);
		
							if (thisChunk != null)
							{
									fp.addTextValue("apprIds", thisChunk[0]);
									fp.addTextValue("apprATypes", thisChunk[1]);
									fp.addTextValue("apprUDates", thisChunk[2]);
								}
							
			
							
			
							// doMarkPublish is only ever sent inside this loop, so mark_publish
							// reaches the page only when approve is also requested.
							if (bMarkPublish)
								fp.addTextValue("doMarkPublish","true");
							else
								fp.addTextValue("doMarkPublish","false");
							
							// Each post names a single target, and the page receives only the
							// chunks fetched for that target.
							fp.addTextValue("ApprovalTargetList",thisTarget);
							out.println("Calling ContentServer page:"+URL+"  for approval processing");
							out.flush();
			
							String s = fp.post() ? fp.getResponse() : null;	// get the response
							
							// The chunk's own id list is passed along, because the database update
							// on approval uses the ids that were sent rather than ids parsed from
							// the reply.
							if (updateAssetsApproved(debug, s,bMarkPublish,thisChunk[0]))
							{
								if (debug.compareToIgnoreCase("true") == 0)
									out.println("Successful approval of "+ thisChunk[0] + " recorded in "+MAPPING_TABLE);
								else
									out.println("Successful approval recorded in "+MAPPING_TABLE);
							}
							else
							{
								out.println("ERRORS during Approve or Mark_Publish or Update of "+ thisChunk[0] + " in "+MAPPING_TABLE);
							}
						}
						thisChunkSize = 0;
					}
					out.println("BulkApprover DONE.");
					System.out.println("BulkApprover DONE.");
				}
				else
				{
					if (bDoApprovals)
						out.println("No assets for approval or mark_publish found.");
				}
			}
		}
		finally
		{
			// Pooled connections are destroyed even when a phase throws. The elapsed-time line and
			// out.close below run only when no exception escapes.
			csDbManager.destroyAllConnections();	
		}	
		
		// This local hides the static endTime field, which therefore stays 0.
		long endTime = System.currentTimeMillis();
		out.println("Total elapsed time:"+(endTime-beginTime)/1000+" seconds");
		out.close();
	}
	
    /**
     * Builds the login address from the posting URL, posts the secure-login parameters there, and
     * returns all cookies found in the reply. Returns null when no username is given or when any
     * step throws, because the exception is caught and only printed.
     */
    private FTValList getLoginCookie(String postURL, String authUsername, String authPassword) 
    {
        FTValList m_valCookies=null;
        if(authUsername != null)
        {
            try
            {     
                String tokens[]=postURL.split("/");
                String baseUrl=tokens[0]+"//"+tokens[2]+"/"+tokens[3]+"/cssl";
                FormPoster fpx = new FormPoster();
                fpx.setAction("POST");
                fpx.setURL(baseUrl);
                fpx.addTextValue( "cs.contenttype", "text/html; charset=UTF-8" );                
                // SecurityLogin.secureLogin is given the base URL, a key file name and the
                // credentials as char arrays. Every entry of the map it returns is cast to String
                // and posted as a form field.
                Map<String, Object> secureParms = new SecurityLogin().secureLogin(baseUrl,"cse.public_key.pem",authUsername.toCharArray(),authPassword.toCharArray(),false,false);
                for( Map.Entry<String, Object> entry : secureParms.entrySet()){
    			fpx.addTextValue(entry.getKey(),(String)entry.getValue());
                }
                if (!fpx.post())
    			{
                    System.out.println("Failure executing post operation! Consult aldeno.txt for details.");
                    throw new Exception("Failure retriving token !  Consult sites.log.-608");
                }
                if(m_valCookies==null)
                m_valCookies=FormPoster.findAllCookies(fpx.getResponse());
            }
            catch(Exception ex)
            {
                System.out.println("Failure executing post operation! Consult sites.log for details."+ex.getMessage());
            }
    	}
        return m_valCookies;
    }
    
	/**
	 * Loads the config, makes sure the output file exists, opens the database manager from the
	 * outputJdbc* settings, then opens the log in append mode and writes a session header.
	 */
	private void doInit() throws Exception
	{
		System.out.println("FlexAsset BulkApprover Version "+version);
		beginTime = System.currentTimeMillis();
		
		pcf = new ParseConfigFile(configFile);
		if (pcf == null)
		{
			throw new Exception("Unable to parse bulkapprover configuration file "+configFile);
		}	
		// The file is created up front; the append-mode FileWriter below would also create it.
		Path f = nioPath.get(outPutFile);
		if (!Files.exists(f))
			Files.createFile(f);
		boolean bAppend=true;
		// initialize database connection
		try 
		{
			// Driver and URL are required, the username may be empty, the password is read through
			// lookupEncryptedValue and the charset is optional. A failure here exits the JVM with
			// status 1 instead of throwing.
			csDbManager = new CSDBManager (
					pcf.lookupValue("outputJdbcDriver"),
					pcf.lookupValue("outputJdbcURL"),
					pcf.lookupEmptyValue("outputJdbcUsername"),
					pcf.lookupEncryptedValue("outputJdbcPassword"),
					pcf.lookupOptionalValue("outputJdbcCharset"));
		}
		catch (Exception e)
		{
			System.out.println("Cannot make connection to Content Server database" + e.getMessage());
			System.exit(1);
		}

		// Append mode keeps the logs of earlier runs, and each session is separated by a blank
		// line and a timestamped header.
		out = new PrintWriter(new FileWriter(outPutFile,bAppend));
		DateFormat longTimestamp = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL);
		out.println("");	
		out.println("****BulkApprover***** session started on "+longTimestamp.format(new Date()));
		
	}
	
	
	/**
	 * Returns one vector of String[3] chunks per target, holding ids, asset types and update
	 * dates. The outer vector is created only when the first row is found for any target. After
	 * that, each later target appends its chunk vector, which is null when that target had no
	 * rows, and the method returns null if no target had rows.
	 */
	private Vector fetchApprovalAssets(Vector trgts, String chunkSize, String sqlFilter) throws Exception
	{
		Vector chunks=null;
		Vector tChunks=null;
		
		for (int j=0; j<trgts.size(); j++)
		{
			chunks = null;
			String thisTarget = (String)trgts.elementAt(j);
			Connection conn = csDbManager.getConnection();
			if ( conn == null )
				throw new Exception("fetchApprovalAssets():No Connection to CS Database");
			PreparedStatement pst = null;
			ResultSet rs = null;
			try
			{
				// Selects mapping rows flagged 'T' or 'V' for needs_approval and joined to the
				// given approval target through the asset id.
				String sql = "select map.asset_id assetid, map.asset_type  assettype,map.updated_date upd_date from " + MAPPING_TABLE + " map, " + APPROVAL_TARGETS_TABLE + " appr where (map.needs_approval='T' or map.needs_approval='V') and map.asset_id=appr.asset_id and appr.approval_target = ? ";
				
				// The configured assetIdSqlFilter is appended verbatim as an extra AND clause, so
				// it must be valid SQL over the aliases map and appr.
				if ((sqlFilter != null) && (!sqlFilter.equals("")) && (Utils.isValidString(sqlFilter)))
					sql = sql +" and " + sqlFilter;

				pst = conn.prepareStatement(sql);
				pst.setString(1,thisTarget);
				rs = pst.executeQuery();
				boolean stillChunking = true;
				String[] aChunk = null;
				// Each pass takes one row and then up to chunkSize-1 more. With chunkSize 25 and
				// 30 rows, the chunks hold 25 and 5 ids. With exactly 25 rows, the second pass
				// finds no row, leaves aChunk[0] null and adds nothing.
				while (stillChunking)
				{
					int i = 0;
					aChunk = new String[3];
					//get asset id and asset type for this approval target
					if (rs.next())
					{
						if (chunks == null)
							chunks = new Vector();
						if (tChunks == null)
							tChunks = new Vector();
						
						aChunk[0]=rs.getString("assetid");
						aChunk[1]=rs.getString("assettype");
						aChunk[2]=rs.getString("upd_date");
						i++;
					}
					else
					{
						stillChunking = false;
					}
					if (stillChunking)
					{
						// The loop starts at 1 because the first row of the chunk was already read
						// above.
						for (i=1; i<Integer.parseInt(chunkSize);i++)
						{
							if (!rs.next())
							{
								stillChunking=false;
								break;
							}
							else
							{
								aChunk[0] += ","+rs.getString("assetid");
								aChunk[1] += ","+rs.getString("assettype");
								aChunk[2] += ","+rs.getString("upd_date");
							}
						}
					}
					// Only a chunk that received at least one row is kept; the empty chunk built
					// on the final pass is dropped.
					if ((aChunk[0] != null) && (chunks != null) )
						chunks.addElement(aChunk);
				}

			}
			catch (SQLException e)
			{
				CSDBManager.processSQLException(e);
			}
			finally
			{
				if (rs != null)
					rs.close();
				if (pst != null)
					pst.close();
				if ( conn != null)
					csDbManager.releaseConnection(conn);
			
			}
			// The chunk vector is added after the finally block, so the connection is back in the
			// pool before the next target is queried.
			if (tChunks != null)
				tChunks.addElement(chunks);
		}

		return tChunks;
	}

	/**
	 * Chunks every mapping row flagged 'T' or 'V' for approval_notify into String[4] entries
	 * holding ids, types, update dates and notify flags, all comma-joined. Returns null when no
	 * row matches, which doWork reads as nothing to notify.
	 */
	private Vector fetchNotifyAssets(String chunkSize, String sqlFilter) throws Exception
	{
		Vector chunks=null;
		Connection conn = csDbManager.getConnection();
		if ( conn == null )
			throw new Exception("fetchNotifyAssets():No Connection to CS Database");
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			// No alias is used here, so an assetIdSqlFilter must name the mapping-table columns
			// directly to work in both queries.
			String sql = "select asset_id,asset_type,approval_notify,updated_date from " + MAPPING_TABLE + " where approval_notify='T' or approval_notify='V'";
			
			if ((sqlFilter != null) && (!sqlFilter.equals("")) && (Utils.isValidString(sqlFilter)))
				sql = sql +" and " + sqlFilter;

			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			boolean stillChunking = true;
			String[] aChunk = null;
			while (stillChunking)
			{
				int i = 0;
				aChunk = new String[4];
			
				//get asset id and asset type for this target
				if (rs.next())
				{
					if (chunks == null)
						chunks = new Vector();
					aChunk[0]=rs.getString("asset_id");
					aChunk[1]=rs.getString("asset_type");
					aChunk[2]=rs.getString("updated_date");
					aChunk[3]=rs.getString("approval_notify");
					i++;
				}
				else
				{
					stillChunking = false;
				}
				if (stillChunking)
				{
					for (i=1; i<Integer.parseInt(chunkSize);i++)
					{
						if (!rs.next())
						{
							stillChunking=false;
							break;
						}
						else
						{
						aChunk[0] += ","+rs.getString("asset_id");
						aChunk[1] += ","+rs.getString("asset_type");
						aChunk[2] += ","+rs.getString("updated_date");
						aChunk[3] += ","+rs.getString("approval_notify");
						}
					}
				}
				// As in fetchApprovalAssets, the final empty chunk is skipped because aChunk[0]
				// stays null.
				if ((aChunk[0] != null) && (chunks != null) )
					chunks.addElement(aChunk);
			}

		}
		catch (SQLException e)
		{
			CSDBManager.processSQLException(e);
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (pst != null)
				pst.close();
			if ( conn != null)
			{
				csDbManager.releaseConnection(conn);
				conn=null;
			}

			
		}

		return chunks;
	}	
	
	
	/**
	 * Splits targetlist on a delimiter string of any length. "a;b;;c" with ";" gives "a", "b", ""
	 * and "c". A trailing delimiter adds no empty entry, so "a;" gives just "a", and an empty list
	 * gives an empty vector.
	 */
	private Vector createTargetsVector(String targetlist, String delimiter) throws Exception
	{
		Vector trgts = new Vector();
		String stringToExamine = targetlist;
		
		int start=0;
		int end = 0;
		while (start < stringToExamine.length()) 
		{
			end = stringToExamine.indexOf(delimiter, start);
  		
			if (end == -1) //-1 signals that its the last one.
  				end = stringToExamine.length();
 			
			String val1 = stringToExamine.substring(start, end);
   			
 			start = end + delimiter.length();
  			trgts.addElement(val1);
		}		
		return trgts;	
	}

	/**
	 * Wraps each delimited value in single quotes and joins them with commas, so "101,102" becomes
	 * "'101','102'". Returns null for an empty string because the loop never runs.
	 */
	private String quoteStringOfIds(String targetlist, String delimiter) throws Exception
	{
		String quotedString=null;
		String stringToExamine = targetlist;
		
		int start=0;
		int end = 0;
		while (start < stringToExamine.length())
		{
			end = stringToExamine.indexOf(delimiter, start);

			if (end == -1) //-1 signals that its the last one.
				end = stringToExamine.length();

			String val1 = stringToExamine.substring(start, end);

			start = end + delimiter.length();
			if (quotedString == null)
				quotedString = "\'"+val1+"'";
			else
				quotedString=quotedString+",\'"+val1+"'";
		}
		return quotedString;
	}

	
	/**
	 * Returns false for a null reply (a failed post), one containing <fatal_error> or one without
	 * the page's <page_done> (such as an error page), and true otherwise, even when
	 * <notify_error> text is present. Ids inside <notify_success> get approval_notify set to
	 * 'F'; error text is logged, and page_done text is logged only in debug mode.
	 */
	private boolean updateAssetsNotified(String debug, String results) throws Exception
	{
		boolean result=true;
		if (results != null)
		{
			//handle fatal errors
			if (results.indexOf("<fatal_error>") >= 0 || results.indexOf("<page_done>") < 0)
			{
				out.println(results);
				System.out.println(results);
				result=false;
			}
			else
			{
				//handle notify success assets
				int start = results.indexOf("<notify_success>");
				int end = results.indexOf("</notify_success>");
				String successIds=null;
				// 16 is the length of "<notify_success>", so the substring starts just past the
				// opening tag; the same offset rule gives 14 and 11 for the tags below.
				if ((start >= 0) && (end >= 16))
					successIds=results.substring(start+16,end);
				if ((successIds != null) && !(successIds.equals("")))
				{
				//mark notified flag in the id mapping table
					Connection conn = csDbManager.getConnection();
					if ( conn == null )
						throw new Exception("updateAssetsNotified():No Connection to CS Database");
					PreparedStatement pst = null;
					ResultSet rs = null;
					try
					{
						if (Utils.isValidString(successIds))
						
						{
							// Each success id is bound as its own parameter of the IN clause.
							pst = prepareIdsUpdate(conn, "update " + MAPPING_TABLE + " set approval_notify='F' where asset_id in ", successIds);
							pst.executeUpdate();
						}
					}
					catch (SQLException e)
					{
						CSDBManager.processSQLException(e);
						result=false;
					}
					finally
					{
						if (rs != null)
							rs.close();
						if (pst != null)
							pst.close();
						if ( conn != null)
						{
							csDbManager.releaseConnection(conn);
							conn=null;
						}

						
					}
				}
				//handle notify error assets
				start = results.indexOf("<notify_error>");
				end = results.indexOf("</notify_error>");
				String errorlog= null;
				// A missing tag leaves start at -1, so the substring is skipped and nothing is
				// logged.
				if ((start >= 0) && (end >= 14))
					errorlog=results.substring(start+14,end);
				if ((errorlog != null) && !(errorlog.equals("")))
				{
					out.println("Notify - errors and debug: "+errorlog);
				}
				//handle notify page done assets
				start = results.indexOf("<page_done>");
				end = results.indexOf("</page_done>");
				String pageDone=  null;
				if ((start >= 0) && (end >= 11))
					pageDone=results.substring(start+11,end);
				// debug is compared directly, so it must be set in the config whenever a post is
				// made.
				if ((pageDone != null) && !(pageDone.equals("")) && (debug.equalsIgnoreCase("true")))
				{
					out.println("DONE: "+pageDone);
				}
			} 
		}
		else
		{
			out.println("Something amiss?!  Nothing in response from server");
			System.out.println("Something amiss?!  Nothing in response from server");
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns false for a null reply (a failed post), a <fatal_error> reply, a reply without the
	 * page's <page_done> or an SQLException. Otherwise it
	 * returns true and resets needs_approval to 'F' for assetList only when <approval_error> is
	 * absent or empty. Mark-publish errors and page_done text are logged but never change the
	 * result.
	 */
	private boolean updateAssetsApproved(String debug, String results, boolean bMarkPublish, String assetList) throws Exception
	{
		boolean result=true;
		if (results != null)
		{
			//handle fatal errors
			if (results.indexOf("<fatal_error>") >= 0 || results.indexOf("<page_done>") < 0)
			{
				out.println(results);
				System.out.println(results);
				result=false;
			}
			else
			{
				int start = results.indexOf("<approval_error>");
				int end = results.indexOf("</approval_error>");
				String apprError=null;
				// 16 is the length of "<approval_error>"; a non-empty block means the whole chunk
				// keeps its flags for a later run.
				if ((start >= 0) && (end >= 16))
					apprError=results.substring(start+16,end);
				if ((apprError != null) && !(apprError.equals("")))
				{
					out.println("Approve - errors and debug: "+apprError);
				}
				else //submit approvals were OK
				{
				//mark approval flag in bulkloader_ids
					Connection conn = csDbManager.getConnection();
					// assetList is the comma-joined id string the chunk was posted with, so every
					// id in the chunk is updated, not just the ids the page echoes back.
					if ( conn == null )
						throw new Exception("updateAssetsApproved():No Connection to CS Database");
					PreparedStatement pst = null;
					ResultSet rs = null;
					try
					{
						if (Utils.isValidString(assetList))
						{
							// Each id of the chunk is bound as its own parameter of the IN clause.
							pst = prepareIdsUpdate(conn, "update " + MAPPING_TABLE + " set needs_approval='F' where asset_id in ", assetList);
							pst.executeUpdate();
						}
					}
					catch (SQLException e)
					{
						CSDBManager.processSQLException(e);
						result=false;
					}
					finally
					{
						if (rs != null)
							rs.close();
						if (pst != null)
							pst.close();
						if ( conn != null)
						{
							csDbManager.releaseConnection(conn);
							conn=null;
						}

						
					}
				}
				//handle mark_publish errors if any
				start = results.indexOf("<mark_publish_error>");
				end = results.indexOf("</mark_publish_error>");
				String mpError= null;
				// 20 is the length of "<mark_publish_error>"; when that block is empty, success is
				// logged only if mark_publish was requested for this run.
				if ((start >= 0) && (end >= 20))
					mpError=results.substring(start+20,end);
				if ((mpError != null) && !(mpError.equals("")))
				{
					out.println("MarkPublish - errors and debug: "+mpError);
				}
				else if (bMarkPublish) //mark_publish was called for this chunk
				{
					//log successful mark_publish OK
					out.println("Mark_Publish succeeded for this chunk");
				}
				//handle page done
				start = results.indexOf("<page_done>");
				end = results.indexOf("</page_done>");
				String pageDone=  null;
				// 11 is the length of "<page_done>", the same offset used in updateAssetsNotified.
				if ((start >= 0) && (end >= 11))
					pageDone=results.substring(start+11,end);
				if ((pageDone != null) && !(pageDone.equals("")) && (debug.equalsIgnoreCase("true")))
				{
					out.println("DONE: "+pageDone);
				}
			} 
		}
		else
		{
			out.println("Something amiss?!  Nothing in response from server");
			System.out.println("Something amiss?!  Nothing in response from server");
			result = false;
		}
		return result;
	}
	
	/**
	 * The update with an IN clause of one parameter per id of the comma-joined list, each bound.
	 */
	private static PreparedStatement prepareIdsUpdate(Connection conn, String sql, String ids) throws SQLException
	{
		String[] each = ids.split(",");
		StringBuilder in = new StringBuilder("(");
		for (int i = 0; i < each.length; i++)
			in.append(i == 0 ? " ?" : ", ?");
		PreparedStatement pst = conn.prepareStatement(sql + in + " )");
		for (int i = 0; i < each.length; i++)
			pst.setString(i + 1, each[i].trim());
		return pst;
	}

    /**
     * Leaves the default mapping table in place for a null, empty or rejected name; doWork calls
     * it with the optional idMapTableName setting before any query.
     */
    public void setIdMapTableName(String mappingTable)
    {
    	if(mappingTable != null &&  mappingTable.length() > 0 &&
    			Utils.isValidString(mappingTable))
    	{
    		MAPPING_TABLE = mappingTable;
    	}
    }
    
    /**
     * Same rule as setIdMapTableName, for the approval-target table joined in fetchApprovalAssets;
     * doWork calls it with the optional approvalTargetTableName setting.
     */
    public void setApprovalTargetsTableName(String appr_target_table)
    {
    	if(appr_target_table != null &&  appr_target_table.length() > 0 &&
    			Utils.isValidString(appr_target_table))
    	{
    		APPROVAL_TARGETS_TABLE = appr_target_table;
    	}
    }
	
}
