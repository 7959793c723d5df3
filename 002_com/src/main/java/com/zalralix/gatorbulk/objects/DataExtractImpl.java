/*
 * Reads records from a JDBC input source, turns each one into an asset description pushed into an
 * IPopulateDataSlice, and logs the result for each record in a feedback table. The constructor
 * opens one connection from the XML config. InitRequestInputData runs the query for a create
 * (1000), void (1010) or update (1020) request and keeps the ResultSet, its metadata and its
 * column names in fields. GetNextInputDataSet then walks that cursor and calls populateMe for each
 * row, which reads typed values through getRowValue2. EndRequestInputData closes the cursor. The
 * first InitRequestInputData also runs doInit, which loads the remaining settings, makes sure the
 * feedback table exists and reads the attribute map. UpdateStatus writes results through a
 * separate connection, so calls must run in the order Init, Get..., End for each request.
 */
package com.zalralix.gatorbulk.objects;

import COM.AldeNo.Util.Utils;

import com.zalralix.gatorbulk.interfaces.IDataExtract;
import com.zalralix.gatorbulk.interfaces.IFeedback;
import com.zalralix.gatorbulk.interfaces.IPopulateDataSlice;
import com.zalralix.gatorbulk.interfaces.IPopulateDataSlice2;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Data Extractor that extracts asset data from a database table. Each inputTable record
 * is converted into an asset of type productType. The inputTableNameColumn column from the
 * input table is used to set the asset's name. One input column can hold multiple values,
 * separated by the <code>multivalueDelimiter</code> configuration parameter; each of them is
 * added as a separate value of the mapped attribute.
 */

public class DataExtractImpl implements IDataExtract 
{
    private String  configFile = null;
    /**
     * Used only when bGenIds is true, that is when no unique id column is configured for inserts.
     */
    private UniqueIdManager idManager=null;
    /**
     * Supplies each inserted asset's unique id and is the sort column of the insert query; when
     * empty, inputTableNameColumn is used for sorting.
     */
    private String    uniqueIdColumnName=null;
    /**
     * Id column of the update table; update requests refuse to start without it.
     */
    private String    uniqueIdColumnNameForUpdates=null;
    private boolean bGenIds=false;

    /**
     * Supplies connections, reports SQL exceptions and builds the attribute map table.
     */
    private CSDBManager csDBManager=null;
    
    private ParseConfigFile pcf=null;
    /**
     * The single connection, opened with autocommit in the constructor, that all read queries and
     * the feedback table check share.
     */
    private Connection conn = null;
	/**
	 * Cursor state of the current request: columns holds column names in result order, so
	 * indexOf(name)+1 gives the JDBC column index.
	 */
	private ResultSet  rs   = null;
    private ResultSetMetaData rsmd = null;
	private Vector     columns = null;
    private int        numColumns = 0;    
    private PreparedStatement stmt = null;

    /**
     * Static, so only the first InitRequestInputData call in the class, across all instances,
     * loads settings through doInit.
     */
    static boolean  bFirstTime = true;

	boolean      bSlice       = false;
	/**
	 * Starts true so the first InitRequestInputData passes the sequence check.
	 */
	boolean      bEndRequest  = true;
	/**
	 * Initial type before any request; EndRequestInputData compares against it.
	 */
	private int  currentRequestType = 1030;
	private int  sliceSize       = 0;

	
    /**
     * Maps input column name to attribute name; loaded in doInit and walked for every inserted or
     * updated row.
     */
    private Hashtable amap=null;

    private String inputTable=null;
    private String inputTableForUpdates = null;
    private String feedbackTable=null;

    private String createdBy=null;
    private String updatedBy=null;

    private String inputTableNameColumn=null;
    private String inputTableTemplateColumn=null;
    private String inputTableDescriptionColumn=null;
    private String inputTableGroupsColumn=null;
    private String inputTableForUpdatesDeleteGroupsColumn=null;
    private String inputTableForUpdatesAddGroupsColumn=null;
	private String inputTablePathColumn=null;
	private String inputTableFilenameColumn=null;
    /**
     * Separates several values in one cell, for both attribute values and group lists.
     */
    private String delimiter=null;
    private String status=null;
    private String updatedStatus=null;
    private String productType=null;
    private String targetName=null;
    private String renderTemplate=null;
    private String siteName=null;

    /**
     * Row limit from inputLimitRows, on only when positive; numRows counts rows across all
     * GetNextInputDataSet calls of one request.
     */
    private boolean bLimitRows=false;
    private int     limitRows=-1;
    private int     numRows=0;

    
    /**
     * Constructor for data extracter
     *
     * @param configFile    XML configuration file
     */
    public DataExtractImpl(String configFile) throws Exception
    {
    	this.configFile    = configFile;
        // Any failure, including a missing config key, is rethrown with the original message
        // appended to a fixed prefix.
        try {
        	pcf=new ParseConfigFile( configFile );
            String    inpTable=pcf.lookupValue("inputTable");
            // inputTable stays null unless the config value is a valid string.
            if ( Utils.isValidString(inpTable)) {
            	inputTable=inpTable;
            }

            String    inpTableForUpdates=pcf.lookupOptionalValue("inputTableForUpdates");
            if ( Utils.isValidString(inpTableForUpdates)) {
            	inputTableForUpdates=inpTableForUpdates;
            }
           

            csDBManager = new  CSDBManager(
                                                pcf.lookupValue("inputJdbcDriver"),
                                                pcf.lookupValue("inputJdbcURL"),
                                                pcf.lookupEmptyValue("inputJdbcUsername"),
                                                pcf.lookupEncryptedValue("inputJdbcPassword"),
                                                pcf.lookupOptionalValue("inputJdbcCharset"));
            
            conn =csDBManager.getConnection();
            // Autocommit makes the feedback table creation in doInit take effect without an
            // explicit commit.
            conn.setAutoCommit(true);
        }
        catch ( Exception e ) {
            throw  new Exception("unable to get connection to input data provider"+e.getMessage());
        }
    }

    /**
     * Sets up the input data set for the given request
     *
     *@param  requestType   create new (1000), void (1010) or update (1020)
     *@param sliceOrNot   break data input set into slices
     *@param  sliceSize   size of each slice
     */
    public void InitRequestInputData(int requestType,boolean sliceOrNot,int sliceSize) throws Exception
    {
        // A new request is allowed only after EndRequestInputData has set bEndRequest; type 1030
        // skips this check.
        if ( requestType != 1030 && !bEndRequest) {
            throw new Exception("Out of sequence call to InitRequestInputData");
        }

        currentRequestType=requestType;
        bSlice=sliceOrNot;
        this.sliceSize=sliceSize;
        // Cleared here; EndRequestInputData for the same request type sets it again.
        bEndRequest=false;
        
        // Settings load lazily on the first request, not in the constructor.
        if ( bFirstTime ) {
        	bFirstTime=false;
            doInit();
		}

        if ( requestType == 1000 ) {
            try {
                // With input table T, no unique id column and name column N, the query becomes
                // "SELECT * FROM T order by N".
                String  orderBy = uniqueIdColumnName;
                if ( uniqueIdColumnName == null || uniqueIdColumnName.compareTo("") == 0 ) {
                    orderBy=inputTableNameColumn;
                }

                String sql="SELECT * FROM " + inputTable+" order by " + orderBy+"";
                stmt = conn.prepareStatement(sql);
                rs = stmt.executeQuery();
                rsmd = rs.getMetaData();
                numColumns=rsmd.getColumnCount();
                // Column names are kept so getRowValue2 and populateMe can find a column's
                // position by name.
                columns = new Vector(numColumns);                            
                for ( int i = 0; i < numColumns; i++ ) {
                    columns.insertElementAt(rsmd.getColumnName(i + 1), i);
                }
            } catch ( Exception e ) {
                csDBManager.processSQLException(e);
                // Closing and nulling the cursor makes a later GetNextInputDataSet return 101
                // instead of reading a half-built result.
                try {if ( rs != null) {rs.close();rs = null;}if ( stmt != null ) {stmt.close();stmt = null;}} catch ( Exception ee ) {}
                throw new Exception("Error reading from input table " + inputTable);
            }			
        } else if ( requestType == 1020 ) {
        		// Updates need both a table and an id column; rs and stmt are nulled first so
        		// GetNextInputDataSet reports end of data.
        		if ( inputTableForUpdates == null || inputTableForUpdates.compareTo("") == 0 ) {
        			rs=null;stmt=null;
        			throw  new Exception("No table name specified for key: inputTableForUpdates");
        		}

        		if (  uniqueIdColumnNameForUpdates == null || uniqueIdColumnNameForUpdates.compareTo("") == 0 ) {
        			rs=null;stmt=null;
        			throw  new Exception("No key/value specified:inputTableForUpdatesUniqueIdColumn");
        		}

        		try {
        			// The update query has no ordering, unlike the insert query.
        			String sql="SELECT * FROM " + inputTableForUpdates;
        			stmt = conn.prepareStatement(sql);
        			rs = stmt.executeQuery();
        			rsmd = rs.getMetaData();
        			numColumns=rsmd.getColumnCount();
        			columns = new Vector(numColumns);                            
        			for ( int i = 0; i < numColumns; i++ ) {
        				columns.insertElementAt(rsmd.getColumnName(i + 1), i);
        			}

        		} catch ( Exception e ) {
        			csDBManager.processSQLException(e);
            try {if ( rs != null)  {rs.close();rs = null;} if ( stmt != null ) {stmt.close();stmt = null;}} catch ( Exception ee ) {}
            throw new Exception("Error reading from input table " + inputTableForUpdates);
        		}			
        } else
        	if ( requestType == 1010   ) {
            try {

                // Selects each input_id that has a successful INSERT row in the feedback table and
                // no successful VOID row, so records already voided are not picked again;
                // populateMe reads the single column by position.
                String  sql = "SELECT input_id"
                    +" FROM "
                    + feedbackTable +" t0 " 
                    + "where action='INSERT' and status='OK' and not exists "  
                    +" (select 'foo' from "
                    + feedbackTable +"  t1 where t0.input_id=t1.input_id "
                    + " and t1.action='VOID' and status='OK')";


                stmt = conn.prepareStatement(sql);
                rs = stmt.executeQuery();
            } catch ( Exception e ) {
                csDBManager.processSQLException(e);
                try {if ( rs != null) {rs.close();rs = null;} if ( stmt != null ) {stmt.close();stmt = null;}} catch ( Exception ee ) {}
                throw new Exception("Error reading from input table " + inputTable);
            }
        } else { 
        	throw new Exception("Illegal request type:"+requestType);
        }
    }

    private void doInit() throws Exception
    {

        // Runs first; it also settles feedbackTable, which the void query and UpdateStatus use.
        createFeedbackTable();
        pcf.lookupValue("inputTable");
        String    itnColumn=pcf.lookupValue("inputTableNameColumn");
        if ( Utils.isValidString(itnColumn) ) {
            inputTableNameColumn=itnColumn;
        }
        inputTableTemplateColumn = pcf.lookupValue("inputTableTemplateColumn");
        inputTableDescriptionColumn = pcf.lookupValue("inputTableDescriptionColumn");
        inputTableGroupsColumn = pcf.lookupValue("inputTableGroupsColumn");
        inputTableForUpdatesDeleteGroupsColumn = pcf.lookupOptionalValue("inputTableForUpdatesDeleteGroupsColumn");
        inputTableForUpdatesAddGroupsColumn = pcf.lookupOptionalValue("inputTableForUpdatesAddGroupsColumn");
        // Path and filename columns are optional; populateMe reads them only when they are not
        // null.
        inputTablePathColumn = pcf.lookupOptionalValue("inputTablePathColumn");	
        inputTableFilenameColumn = pcf.lookupOptionalValue("inputTableFilenameColumn");	

        productType=pcf.lookupValue("tableProducts");
        
        createdBy=pcf.lookupValue("createdby");
        updatedBy=pcf.lookupOptionalValue("updatedby");
        

        delimiter=pcf.lookupValue("multivalueDelimiter");
        status = pcf.lookupValue("status");
        updatedStatus = pcf.lookupOptionalValue("updatedstatus");
        
        targetName=pcf.lookupValue("targetName");
        renderTemplate=pcf.lookupOptionalValue("renderTemplate");
        siteName=pcf.lookupValue("siteName");
            
        // A failed lookup of the unique id column is treated the same as no column configured.
        try {
            uniqueIdColumnName=pcf.lookupEmptyValue("inputTableUniqueIdColumn");
        } catch ( Exception ee ) {
            uniqueIdColumnName=null;
        }

        // With no id column for inserts, ids come from UniqueIdManager, and the insert query sorts
        // by the name column.
        if ( uniqueIdColumnName == null || uniqueIdColumnName.compareTo("") == 0 ) {
            System.out.println("No uniqueId Column name specified in configuration file for inserts");
            bGenIds=true;
            idManager=UniqueIdManager.Create();
            if ( idManager == null ) {
                throw  new Exception("Cannot instantiate UniqueIdManager class");
            }
        }

        uniqueIdColumnNameForUpdates = pcf.lookupOptionalValue("inputTableForUpdatesUniqueIdColumn");

        String    lookUpValue=pcf.lookupValue("inputAttributeMapTable");
        if ( Utils.isValidString(lookUpValue) ) {
        	// Builds the map from the whole map table, keyed by the key column's values with the
        	// value column's values as entries; populateMe treats keys as input column names and
        	// values as attribute names.
        	amap  = csDBManager.getNewHashTableFromQuery(conn,
        			pcf.lookupValue("inputAttributeMapTableKeyCol"),
        			pcf.lookupValue("inputAttributeMapTableValCol"),
        			"SELECT * FROM " + lookUpValue);	
        }

        // The map is required; it stays null when the table name is not a valid string.
        if ( amap == null ) {
            throw  new Exception("cannot read input table:"
                +pcf.lookupValue("inputAttributeMapTable"));
        }
        
        String lSize	=pcf.lookupOptionalValue("inputLimitRows");
		
        // parseInt throws on non-numeric text; "0" or a negative value leaves the limit off, while
        // "50" caps each request at 50 rows.
        if ( lSize != null && lSize.compareTo("") != 0 ) {
        	limitRows = Integer.parseInt( lSize );
        	if ( limitRows > 0 ) {
        		bLimitRows=true;
        	}
        }
    }

    private void createFeedbackTable() throws Exception
    {
    	String    ft = pcf.lookupOptionalValue("inputFeedbackTable");
    	if ( Utils.isValidString(ft) ) {
    		feedbackTable=ft;
    	}

    	if ( feedbackTable == null || feedbackTable.compareTo("") == 0 ) {
    		// Defaults to bulk_feedback when the config names no feedback table.
    		feedbackTable="bulk_feedback";
    	}

    	try  {

    		// The never-true condition returns no rows, but the query throws SQLException when the
    		// table is missing, and that exception leads to the create below.
    		String  sql = "select 'x' from "
    			+ feedbackTable 
    			+ " where 0>1";
    		stmt = conn.prepareStatement(sql);
    		rs = stmt.executeQuery();

    	}catch ( SQLException  e ) {
    		System.out.println("Warning: feedback table "
    				+ feedbackTable + " does not exist in input source.  Creating one..");

    		// The five columns match, in order, the five parameters of the insert in UpdateStatus:
    		// input_id, csee_id, action, status, error_msg.
    		String  sql = "create table " 
    			+ feedbackTable 
    			+ " (input_id varchar(255) not null, "
    			+ "csee_id varchar(64), "
    			+ "action varchar(20),"
    			+ "status varchar(10), "
    			+ "error_msg varchar(255))"; 
    		try  {
    			if(stmt != null){
    				stmt.close();
    			}
    			stmt = conn.prepareStatement(sql);
    			stmt.executeUpdate();

    		} catch ( SQLException ee ) {
    			csDBManager.processSQLException(ee);
    			throw  new Exception("Cannot create feedback table:"+feedbackTable);
    		}

    	} finally {
            // Closes whichever statement ran; the next InitRequestInputData replaces the rs and
            // stmt fields.
            try {  if ( rs != null )   {  rs.close();  }  if ( stmt!= null)  {  stmt.close(); } } catch ( Exception ex ) {  }
    	}
    }

    /**
     * Data Set Extractor
     *
     *@param  dataSlice   object to populate with asset data
     *@return  status   result of operation: 101 at end of data, 100 when a slice was extracted, -1 on error
     */
    public int GetNextInputDataSet(IPopulateDataSlice dataSlice) throws Exception
    {
        // A null cursor means no request is open or its setup failed, and is reported as end of
        // data.
        if ( rs == null ) {
            return(101);
        }
        
        // i counts rows delivered in this call; numRows counts rows across the whole request.
        int     i = 0;
        try  {			
			while ( rs.next() ) {
				// With limit 3 and slice size 2, the first call returns 100 after two rows. The
				// second call fills row 3, then advances to row 4, breaks and returns 100. The
				// third call advances again, breaks with i at 0 and returns 101.
				if ( bLimitRows && numRows >= limitRows ) {
					break;
				}
				populateMe(currentRequestType,dataSlice,rs);
				i++;
				numRows++;
				// Returns after exactly sliceSize rows and leaves the cursor in place for the next
				// call; with sliceSize 0, i never matches, so the whole set goes in one call.
				if (bSlice == true && i == sliceSize) {
					return(100);
				}
			}			
        } catch ( Exception e ) {
            csDBManager.processSQLException(e);
            try {
                if ( rs != null ) {
                    rs.close();
                }
                if ( stmt != null ) {
                    stmt.close();
                }
            } catch ( Exception ee ) {}
            // After an error the cursor is closed and -1 returned; the caller gets no exception.
            return -1;
        }
		// 100 is returned even when this call emptied the cursor, so the end shows up as 101 on
		// the following call.
		if ( i == 0 ) {
			return (101);
		}
		return (100);
    }


	void populateMe(int requestType, IPopulateDataSlice ds,ResultSet rs)
		throws SQLException
	{
		int         i;
		

		
		if ( rs == null ) {
			return;
		}			
		
		
		// A row is added for every cursor row, before the request type is checked, including
		// update rows later skipped for a missing id.
		ds.AddNewRow();
		
		if ( requestType == 1000 ) {
			if (bGenIds) {
				// Generated ids when no id column is configured, otherwise the configured column's
				// value.
				ds.SetAssetUniqueId(idManager.getNextId());
			} else {
				ds.SetAssetUniqueId(rs.getString(uniqueIdColumnName));
			}
			
			ds.SetFlexAssetType(this.productType);
			ds.SetAssetName(rs.getString(inputTableNameColumn));
			ds.SetAssetDescripiton(rs.getString(inputTableDescriptionColumn));
			
			// Path and filename can only be set through the extended slice interface.
			if (ds instanceof IPopulateDataSlice2) {
				IPopulateDataSlice2 dSlice2 = (IPopulateDataSlice2) ds;
				if (inputTablePathColumn != null){
					dSlice2.SetAssetPath(rs.getString(inputTablePathColumn));
				}
				if(inputTableFilenameColumn != null){
					dSlice2.SetAssetFilename(rs.getString(inputTableFilenameColumn));					
				}
			}
	
			ds.SetAssetStatus(this.status);
			ds.SetCreatedByUserName(this.createdBy);
			ds.SetApprovalTargetName(this.targetName);
			ds.SetDefinitionAssetName(rs.getString(inputTableTemplateColumn));
			ds.SetSiteName(this.siteName);
			ds.SetRenderTemplateName(this.renderTemplate);
			ds.SetStartMenuName("");
			
			String  inputColName;
			String  attrName;

			Object  value;
			// Each mapped column is read by SQL type with bNullCheck false, so SQL NULL integers
			// and numerics arrive as 0 rather than null.
			Enumeration attrList = amap.keys();
			
			while ( attrList.hasMoreElements() ) {
				inputColName = (String) attrList.nextElement();
				attrName = (String) amap.get(inputColName);
				
				value = getRowValue2(inputColName,false);
				
				// Strings are split on the delimiter into separate values; numbers, dates and null
				// are added as one value.
				if ( value != null && value.getClass().getName().compareTo("java.lang.String") == 0) {	
					String  stringToExamine = (String)value;
					int     start = 0;
					int     end = 0;
					
					// With delimiter ";", "a;b;c" yields a, b, c; "a;;b" yields a, empty, b; "a;"
					// yields only a; an empty string yields nothing.
					while ( start < stringToExamine.length() )  {
						end = stringToExamine.indexOf(delimiter,start);
						if ( end == -1 ) {
							end = stringToExamine.length();
						}					
						String  val1 = stringToExamine.substring(start, end);
						
						start = end + delimiter.length();										
						ds.AddAttributeValueObject(attrName, val1);
					}	
				} else {
					ds.AddAttributeValueObject(attrName, value);
				}
			}	
			
			// The groups cell is split the same way, each piece becoming a parent group; a null
			// cell adds none.
			String groupList=rs.getString(inputTableGroupsColumn);
			if ( groupList != null ) {
				int  start = 0;  
				int  end = 0;
	
				while ( start < groupList.length() ) {
				    end=groupList.indexOf(delimiter,start);
				    if ( end == -1 ) {
					    end=groupList.length();
				    }			 
				    String    val1 = groupList.substring(start, end);
				    start = end+delimiter.length();				    
	
				    ds.AddParentGroup(val1);
				}
			}
		} else if ( requestType == 1010  ) {	         

			// The void query's only column, input_id, becomes the asset id.
			String id=rs.getString(1);
			ds.SetAssetUniqueId(id);	         		
			ds.SetCreatedByUserName(this.createdBy);
		} else if ( requestType == 1020 ) {	     
        	String  id;
			id=rs.getString(uniqueIdColumnNameForUpdates);

        	// Rows with no id are logged and left unfilled after AddNewRow.
        	if ( id == null || id.compareTo("") == 0 ) {
        		System.err.println("Skipping input record for update; no unique id found");
        		return;
        	}

        	ds.SetAssetUniqueId(id);	         		
			ds.SetAssetName(rs.getString(inputTableNameColumn));
			ds.SetAssetDescripiton(rs.getString(inputTableDescriptionColumn));	         		
			ds.SetCreatedByUserName(this.createdBy);
			ds.SetAssetStatus(this.status);

			if (ds instanceof IPopulateDataSlice2 ) {
				IPopulateDataSlice2 updateSlice=(IPopulateDataSlice2)ds;
				// Update status and updater name are set only through the extended slice
				// interface.
				updateSlice.SetAssetUpdateStatus(updatedStatus);
				updateSlice.SetUpdatedByUserName(updatedBy);
				if (inputTablePathColumn != null){
					updateSlice.SetAssetPath(rs.getString(inputTablePathColumn));
				}
				if(inputTableFilenameColumn != null){
					updateSlice.SetAssetFilename(rs.getString(inputTableFilenameColumn));
				}
			}

			ds.SetRenderTemplateName(this.renderTemplate);

			String  inputColName;
			String  attrName;

			Object  value;
			Enumeration attrList = amap.keys();

			while ( attrList.hasMoreElements() ) {
				inputColName = (String) attrList.nextElement();
				attrName = (String) amap.get(inputColName);

				// Mapped columns absent from the update table are skipped, so nothing is added for
				// them.
				i=columns.indexOf(inputColName);
				if ( i < 0 ) {
					continue;
				}

				// bNullCheck true makes SQL NULL numbers and dates arrive as null rather than 0.
				value = getRowValue2(inputColName,true);

				if ( value != null && value.getClass().getName().compareTo("java.lang.String") == 0) {																					
					String  stringToExamine = (String)value;
					int     start = 0;
					int     end = 0;

					while ( start < stringToExamine.length() )  {
						end = stringToExamine.indexOf(delimiter,start);
						if ( end == -1 ) {
							end = stringToExamine.length();
						}					
						String  val1 = stringToExamine.substring(start, end);

						start = end + delimiter.length();										
						ds.AddAttributeValueObject(attrName, val1);
					}	    		
				} else {
					ds.AddAttributeValueObject(attrName, value);
				}
			}

			// add any new parent groups listed in the input row
			String groupList=null;
			// The add-groups column is optional; when unset, no groups are added.
			if ( inputTableForUpdatesAddGroupsColumn !=  null && inputTableForUpdatesAddGroupsColumn.compareTo("") != 0 ) {
				groupList=rs.getString(inputTableForUpdatesAddGroupsColumn);
			}

			if ( groupList != null ) {
				int  start = 0;
				int  end = 0;

				while ( start < groupList.length() ) {
				    end=groupList.indexOf(delimiter,start);
				    if ( end == -1 ) {
					    end=groupList.length();
				    }			 
				    String    val1 = groupList.substring(start, end);
				    start = end+delimiter.length();

				    ds.AddParentGroup(val1);
				}
			}

			// remove the parent groups listed in the input row
			groupList = null;
			// Groups in the delete column are split like the others and passed to
			// AddParentGroupForDelete.
			if ( inputTableForUpdatesDeleteGroupsColumn != null 
					&& 	inputTableForUpdatesDeleteGroupsColumn.compareTo("") != 0 ) {
				groupList = rs.getString(inputTableForUpdatesDeleteGroupsColumn);
			}
			
			if ( groupList != null ) {
				int  start = 0;
				int  end = 0;

				while ( start < groupList.length() ) {
					end = groupList.indexOf(delimiter, start);
					if ( end == -1 ) {
						end = groupList.length();
					}			 
					String  val1 = groupList.substring(start, end);
					start = end+delimiter.length();

					ds.AddParentGroupForDelete(val1);
				}
			} 
		}
	}

    /**
     * Turns the named column of the current row into a Java object chosen by its JDBC type; it
     * returns null for unknown column names, unlisted types or SQL errors.
     */
    private Object getRowValue2(String column, boolean bNullCheck)
    {
    	// Zero-based position in columns, so every JDBC call adds 1.
    	int col=columns.indexOf(column);
    	
    	if ( col <= -1 ) {
            return null;
        }
        
    	try {
    		switch ( rsmd.getColumnType(col+1) ) {
    		case Types.INTEGER:
    		case Types.SMALLINT:
    		{
    			// getInt gives 0 for SQL NULL; wasNull tells the two apart only when bNullCheck is
    			// set.
    			Integer val = new Integer(rs.getInt(col+1)); 
    			if ( bNullCheck && rs.wasNull() ) {
    				val=null;
    			}
    			
    			return val;  	               
    		}
    		case Types.CHAR:
    		case Types.VARCHAR:
    		{
    			return(rs.getString(col+1)); 
    		}
	        case Types.LONGVARCHAR:
	        {
	             // Reads the whole character stream in 4096-char chunks into one string.
	             StringBuffer sb=new StringBuffer();
	             Reader reader = rs.getCharacterStream(col+1); 
		         char [] buff = new char[4096];
				 for(;;) {
				 try{
				 int size;
				          if((size = reader.read(buff)) < 0) {
				reader.close();
				break;
				          }
				          sb.append(buff, 0, size);
				        } catch(Exception e) {} 
				      }
	              return sb.toString();
	        }

    		case Types.NUMERIC:
    		{
    			// Scale 0 gives a Long read through getInt; other scales, for example
    			// NUMERIC(10,2), give a Float made from the double value.
    			if (rsmd.getScale(col+1)==0) {            		
    				Long val = new Long((long) rs.getInt(col+1)); 
    				if ( bNullCheck && rs.wasNull() ) {
    					val=null;
    				}
    				return val;
    			} else {
    				Float val = new Float(rs.getDouble(col+1)); 
    				if ( bNullCheck && rs.wasNull() ) {
    					val=null;
    				}
    				return val;
    			}  			            	           	
            }
            case Types.DOUBLE:
            {
            	// DOUBLE columns are also narrowed to Float.
            	Float  val=new  Float(rs.getDouble(col+1));
            	if ( bNullCheck && rs.wasNull() ) {
            		val=null;
            	}
            	return val;
            }
            case Types.DATE:
            {
            	Date val=rs.getDate(col+1);
            	if ( bNullCheck && rs.wasNull() ) {
            		val=null;
            	}
            	return val;
            }
            case Types.TIMESTAMP:
            {
            	Timestamp val = rs.getTimestamp(col+1); 
            	if ( bNullCheck && rs.wasNull() ) {
            		val=null;
            	}
            	
            	return val;
            }
            case Types.CLOB:{
            	String sBuffer = "";
            	try{
		            // Reads the CLOB line by line and joins the lines without separators, so
		            // "a\nb" comes back as "ab"; on a read error the text read so far is returned.
		            BufferedReader in = new BufferedReader(rs.getCharacterStream(col+1));
		            String str = in.readLine();
		            while (str!=null) {
		                sBuffer+=str;
		                str = in.readLine();
		            }                
            	}catch(Exception ex){
            		System.out.print("Clob is empty");
            	}
	            return sBuffer;
            }
    		default:
    		{
    			// Unlisted types, such as BIGINT or BLOB, are logged and yield null.
    			System.out.println("Found unknown type "
    					+ rsmd.getColumnTypeName(col+1)+" ("+rsmd.getColumnType(col+1)+")"); 
    			return null;
            }
    		}
    	} catch ( SQLException e ) {
    		csDBManager.processSQLException(e);
            return null;
        }
    }

    /**
     * End Input Data request - Resources allocated for given extract
     * operation should be released
     */
    public void EndRequestInputData(int requestType) throws Exception
    {	
        // A call for a type other than the current one is ignored, leaving bEndRequest false, so
        // the next non-1030 InitRequestInputData throws.
        if ( requestType != currentRequestType ) {
            return;
        }
        
        try {
	        if ( rs != null ) {
	            rs.close();
	        }
	        
	        if ( stmt != null ) {
				stmt.close();
	        }
		} catch ( Exception ee ) {
        }

        bEndRequest=true;
        // Resetting numRows makes the row limit apply per request.
        numRows=0;
    }

    
    /**
     * Records the processing status of each input record in the feedback table
     *
     *@param  requestType  create, update or void request
     *@param  processingStatus  operation status
     */
    public void UpdateStatus(int requestType, IFeedback processingStatus)
    	throws Exception
    {
        int     retVal = -1;
        String  inputId = null;
        String  cseeId = null;
        String  error = null;
        String  action = null;
        String  status = null;

        Connection updateConn = null;
        // Uses its own connection from csDBManager, leaving the read cursor on conn untouched, and
        // releases it at the end.
        updateConn = csDBManager.getConnection();		
        updateConn.setAutoCommit(true);

        // The INSERT and VOID strings written here are what the void query matches on.
        if(requestType == 1000) {
            action = "INSERT";
        } else if(requestType == 1010) {
            action = "VOID";
        } else if (requestType == 1020 ) {
        	action="UPDATE";
        }
	    
        PreparedStatement feedbackStmt = updateConn.prepareStatement(
            		"insert into " + feedbackTable + " VALUES(?,?,?,?,?)"); 
        for(Iterator input =
                processingStatus.GetInputDataKeyValList(); input.hasNext();)
        {
        	try {
        		inputId = (String) input.next();
        		cseeId = processingStatus.GetCseeAssetId(inputId);
        		retVal = processingStatus.GetStatus(inputId);
        		error = processingStatus.GetErrorDescription(inputId);
        		status = null;

        		// Status codes map as -1 to FAIL, 0 to OK, 1 to SKIPPED and anything else to
        		// UNKNOWN; the void query only counts OK rows.
        		if(retVal == -1) {
        			System.out.println(" Error for input id " + inputId + " " + action + " " + error);
        			status = "FAIL"  ;
        		} else if(retVal == 0) {
        			status =  "OK"  ;
        		} else if(retVal == 1) {
        			System.out.println(" Unprocessed input id " + inputId + " " + action + " " + error);
        			status = "SKIPPED";
        		} else {
        			status = "UNKNOWN";
        		}

        		// Trimmed to 250 characters to fit the error_msg varchar(255) column.
        		if(error.length() > 250) {
        			error = error.substring(0,250);
        		}

        		feedbackStmt.setString(1,inputId);
        		feedbackStmt.setString(2,cseeId);
        		feedbackStmt.setString(3,action);
        		feedbackStmt.setString(4,status);
        		feedbackStmt.setString(5,error);
        		feedbackStmt.executeUpdate();

        	} catch(SQLException e) {
                csDBManager.processSQLException(e);
            } catch ( Exception ex ) { 
        }
        }

        feedbackStmt.close();
     	csDBManager.releaseConnection(updateConn);	

    }

    protected void finalize() throws Throwable  
    {
    	// On garbage collection, closes any open cursor and every connection csDBManager holds.
    	if ( csDBManager != null ) {
    	    try {
    	    	if ( conn != null ) {
    	    		if ( rs != null ) {
    	    			rs.close();
    	    		}
    	    		if ( stmt != null ) {
    	    			stmt.close();
    	    		}
    	    	}
    	    	csDBManager.destroyAllConnections();
    	    } catch(Exception e) {
    	    }
    	}
    }
    
}
