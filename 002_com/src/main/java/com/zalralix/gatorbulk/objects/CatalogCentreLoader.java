/*
 * Reads every row of a configured input table and writes SQL statements that create one product
 * asset per row. Each product gets a main row, an extension row, a publication link, attribute
 * value rows with attribute map entries, and either group links or a root entry. doInit loads the
 * configuration, opens the connections and builds the name-to-id lookup tables that main then
 * relies on. Every inserted row takes its id from one static counter seeded from initId. When
 * enabled, a matching DELETE per inserted id goes to a separate exporter. All state is static, so
 * doInit must run before any other method.
 */
package com.zalralix.gatorbulk.objects;

import java.sql.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

class CatalogCentreLoader
{
    private static String  version = "4.0 (with delete option)";
    /**
     * Publication id of the configured site, written into every publication row.
     */
    private static long pubid;
    /**
     * Attribute name to attribute id, read from the output database.
     */
    private static Hashtable attributes = null;
    /**
     * Group name to group id; used both for the missing-group check and for linking.
     */
    private static Hashtable groups = null;
    /**
     * Template name to template id, used for the product's flextemplateid.
     */
    private static Hashtable types = null;
    private static Hashtable parents = null;
    /**
     * Attribute id to type name; decides both the storage column (getColumnName) and the literal
     * format (convertToDB2).
     */
    private static Hashtable attributeTypes = null;
    
    private static long internal_id = 0; //Internal id, incremented on every GetID() call, initialised from initId
    private static boolean generate_delete_file = false; //Means if a delete file is required
    
    /**
     * Target database: source of the lookup tables, the date formatting and the existing group
     * relations.
     */
    private static DatabaseConnector outputDC = null;
    /**
     * Source database holding the input rows and the column-to-attribute map.
     */
    private static DatabaseConnector inputDC = null;
    
    private static Exporter exp = null; //Save everything coming out from this.
    /**
     * Created only when generateDeleteFile is true; each DELETE it receives mirrors one id just
     * handed out by GetID.
     */
    private static Exporter deleteExporter = null;
    
    private static ParseConfigFile pcf = null;
    /**
     * Input column name to attribute name; drives which columns of each row become attribute
     * values.
     */
    private static Hashtable amap;

    //Table names, derived from the configuration
	private static String productTableName = null;
	/**
	 * Derived in doInit by appending suffixes to the configured product and group table names.
	 */
	private static String productExtensionTableName = null;
	private static String productAttributeTableName = null;
	private static String productGroupRelationTableName = null;
	private static String productGroupAttributeTableName = null;
	private static String productGroupRootTableName = null;	
	private static String productAMapTableName = null;
	private static String productGroupAMapTableName = null;
	private static String assetPublicationTableName = null;

    public static void main(String[] args)
    {
		if(args.length != 1)
		{
		        System.out.println("usage: CatalogCentreLoader <configfile>");
			System.exit(0);
		}
	
		// Fills every static lookup, connection and exporter used below.
		doInit(args[0]);
		
			java.sql.Date current_date = new java.sql.Date(System.currentTimeMillis());
	
			// Formatted once and reused as both created and updated date for every row.
			String date_string = outputDC.getDate(current_date);
	
			String inputTable = pcf.lookupValue("inputTable");
			String productsTable = productTableName;
	
			String createdBy = pcf.lookupValue("createdby");

			String inputTableNameColumn = pcf.lookupValue("inputTableNameColumn");
			String inputTableTemplateColumn = pcf.lookupValue("inputTableTemplateColumn");
			String inputTableRenderTemplateColumn = pcf.lookupValue("inputTableRenderTemplateColumn");
			String inputTableDescriptionColumn = pcf.lookupValue("inputTableDescriptionColumn");
			String inputTableGroupsColumn = pcf.lookupValue("inputTableGroupsColumn");
			String delimiter = pcf.lookupValue("multivalueDelimiter");
	
			String status = pcf.lookupValue("status");
	
			//First pass, do a 'group' scan to see what groups have been missed
			DatabaseResult rows = inputDC.query("SELECT * FROM " + inputTable);
			// Accumulates instead of stopping, so every unknown group is reported before exiting,
			// and nothing is exported when any is missing.
			boolean isError = false;
			String rowValue = null;
			while(rows.advanceToRow())
			{
				rowValue = (String)rows.getRowValue(inputTableGroupsColumn);
				if(!doInspectGroups(rowValue, delimiter))
				{
					isError = true;
				}
			}
			if(isError)
			{
				System.out.println("Error: There are missing groups, exiting.");
				System.exit(0);
			}
	
			//Second pass - import
			DatabaseResult dr = inputDC.query("SELECT * FROM " + inputTable);
	
			String current_id;
			// Zero disables all COMMIT statements; a non-numeric value throws
			// NumberFormatException.
			int commitFrequency = (new Integer(pcf.lookupValue("commitFrequency"))).intValue();
			long rowcounter = 0;
			
			System.out.println("Starting import...");
			while(dr.advanceToRow())
			{
				// The product's own id is taken first; every later row of this product points back
				// to it.
				current_id = GetID() + "";
	
				// With commitFrequency 500, COMMIT is emitted at the start of rows 500, 1000 and
				// so on, covering the statements of the rows before them. rowcounter only advances
				// here, so with zero the progress message never prints.
				if(commitFrequency != 0)
				{
				    rowcounter++;
				    if((rowcounter%commitFrequency) == 0 && rowcounter != 0)
			    	    exp.put("COMMIT");
				}
		
				// Progress every thousand rows, e.g. rowcounter 3000 prints "3000 rows output".
				if((rowcounter%1000) == 0 && rowcounter != 0)
				    System.out.println((rowcounter/1000) + "000 rows output");
				
				String assetName = dr.getRowValue(inputTableNameColumn);
				String templName = dr.getRowValue(inputTableTemplateColumn);
				String renderTemplName = dr.getRowValue(inputTableRenderTemplateColumn);
				
				// Quotes in text are doubled by replace, e.g. O'Neil becomes O''Neil. A null
				// template writes NULL. The description column must be non-null, since replace
				// throws IllegalArgumentException on null.
				exp.put("INSERT INTO " + productsTable +
					" (createdby, name, flextemplateid, id, template, status, createddate, updatedby, updateddate, description) VALUES (" +
					"'" + replace(createdBy,"'","''",true) + "', " + 
					"'" + ((assetName==null)?null:replace(assetName,"'","''",true)) + "', " + 
					((templName==null)?"NULL":types.get(templName)) + ", " + 
					current_id + ", " + 
					"'" + ((renderTemplName==null)?"":replace(renderTemplName,"'","''",true)) + "', " + 
					"'" + replace(status,"'","''",true) + "', " + 
					date_string + ", " + 
					"'" + replace(createdBy,"'","''",true) + "', " + 
					date_string + ", " + 
					"'" + replace((String)dr.getRowValue(inputTableDescriptionColumn),"'","''",true) + "')");
				
				if(generate_delete_file == true)
					generateSQLDelete(productsTable, current_id);
	
				exp.put("INSERT INTO " + productExtensionTableName +
					" (id,ownerid) VALUES (" +
					GetID() + "," +
					current_id + ")");
	
				if(generate_delete_file == true)
					generateSQLDelete(productExtensionTableName, GetCurrentID());
	
				// Links the product to the configured site, with the product table name as asset
				// type.
				exp.put("INSERT INTO " + assetPublicationTableName +
					" (id, pubid, assetid, assettype) VALUES (" +
					GetID() + "," +
					pubid + "," +
					current_id + ",'" +
					replace(productTableName, "'", "''", true) + "')");
	
				if(generate_delete_file == true)
					deleteExporter.put("DELETE FROM " + assetPublicationTableName + " WHERE id = '" + GetCurrentID() + "'");
	
				Object valueObj = null;
				// For each mapped input column, resolve the attribute id and the column its type
				// is stored in.
				for(Enumeration e = amap.keys(); e.hasMoreElements();)
				{
					String inputColumn = (String)e.nextElement();
					String attributeName = (String)amap.get(inputColumn);
	
					String attrID = (String)attributes.get(attributeName);
					String colName = getColumnName(attrID);
					// Fetched as an Object, so its runtime class chooses the branch below and is
					// checked again by convertToDB2.
					valueObj = dr.getRowValue2(inputColumn);
	
					int i=0,j=0;
		
					boolean wroteSomething = false;
		
					if(valueObj != null)
					{
						//String values may hold several delimited values, one row each
						if(valueObj.getClass().getName().compareTo("java.lang.String")==0)
						{
							String value = valueObj.toString();
							while(i<value.length())
							{
								j = value.indexOf(delimiter, i);
								if(j==-1)
								{
									j = value.length();
								}
								String subVal = value.substring(i,j);
								i=j+delimiter.length();
	
								exp.put("INSERT INTO " + productAttributeTableName +
									" (id,cs_ownerid,cs_attrid," + colName + ") VALUES (" +
									GetID() + "," +
									current_id + "," + 
									attrID + "," + 
									convertToDB2(attrID, (String)subVal, attributeName, inputColumn) + ")");
	
								if(generate_delete_file == true)
									generateSQLDelete(productAttributeTableName, GetCurrentID());
	
								wroteSomething = true;
							}		
						}
						else
						{
							exp.put("INSERT INTO " + productAttributeTableName +
								" (id,cs_ownerid,cs_attrid," + colName + ") VALUES (" +
								GetID() + "," +
								current_id + "," +
								attrID + "," + 
								convertToDB2(attrID, valueObj, attributeName, inputColumn) + ")");
	
							if(generate_delete_file == true)
								generateSQLDelete(productAttributeTableName, GetCurrentID());
	
							wroteSomething = true;
						}
					}
	
					// The attribute map entry is written only when at least one value row was, so
					// null values and empty strings leave no entry.
					if(wroteSomething)
					{
						// A null parent writes the entry without an inherited column, marking the
						// attribute as the product's own.
						addAMapEntry(null, current_id, attrID);
					}
				}	
		
	
				// Split with indexOf, unlike the StringTokenizer of the first pass. An empty
				// segment between adjacent delimiters becomes an empty name that is looked up here
				// and reported.
				String groupList = (String)dr.getRowValue(inputTableGroupsColumn);
				
				if(groupList != null)
				{
					int start,end;
					start = 0;
					end = 0;
		
					while(start < groupList.length())
					{
						end = groupList.indexOf(delimiter, start);
						if(end==-1)
							end = groupList.length();

						String val1 = groupList.substring(start, end);
						start = end + delimiter.length();
			
						//Link the group with the product in the group relation table
						rowValue = val1;
			
						String groupID = (String) (groups.get(rowValue));
			
						if (groupID == null)
						{
						    System.out.println("Illegal group specified: '" + rowValue + "'\n");
						}
						else
						{
							addImmediateParent(current_id, groupID);
						}
					} //end while
				}
				else
				{
					// A product with no groups value gets a root entry instead of group links.
					exp.put("INSERT INTO " + productGroupRootTableName + 
						" (id, rootid, roottype) VALUES (" +
						GetID() + "," +
						current_id + ",'" + replace(productTableName, "'", "''", true) + "')");
	
					if(generate_delete_file == true)
						generateSQLDelete(productGroupRootTableName, GetCurrentID());
				}
			}
	
			// Closes out the rows emitted after the last periodic COMMIT.
			if(commitFrequency != 0)
				exp.put("COMMIT");
	
			System.out.println("Done.");
			
			dr.close();

		doExit();
	}

    private static void doExit()
    {
		// Each resource is checked for null, so this works however far initialisation got.
		if(outputDC != null)
			outputDC.close();

		if(inputDC != null)
			inputDC.close();
		
		if(exp != null)
			exp.close();
			
		if(deleteExporter != null)
			deleteExporter.close();
    }

    /**
     * Returns true only when every listed name is a known group; a null list counts as valid.
     * StringTokenizer treats each delimiter character as a separator and drops empty tokens, so
     * "a||b" checks only a and b.
     */
    private static boolean doInspectGroups(String groupList, String delimiter)
    {
		boolean retval = true;
	
		if(groupList == null)
			return true;
			
		String val;
		StringTokenizer st = new StringTokenizer(groupList, delimiter);
		while(st.hasMoreTokens())
		{
			val = (String)st.nextToken();			
			if((String) (groups.get(val)) == null)
			{
				retval = false;
				System.out.println("Illegal group specified: '" + val + "'\n");
			}
		}
		return retval;
    }

    private static long GetID()
    {
		// Post-increment: with initId 1000 the first call returns 1000, the next 1001.
		return internal_id++;
    }

    private static long GetCurrentID()
    {
		// The value most recently returned by GetID; meaningful only after at least one call.
		return internal_id-1;
    }

    private static void generateSQLDelete(String tablename, String id)
    {
		// The id is written unquoted, matching the numeric ids of the inserts.
		deleteExporter.put("DELETE FROM " + tablename + " WHERE id = " + id);
    }

    private static void generateSQLDelete(String tablename, long id)
    {
		generateSQLDelete(tablename, id+"");
    }

    /**
     * Lookups read from the output database must be loaded before main builds statements that
     * resolve names through them.
     */
    private static void doInit(String filename)
    {
		System.out.println("Catalog Centre Bulk Loader Version " + version);
	
		pcf = new ParseConfigFile(filename);

		outputDC = new DatabaseConnector(pcf.lookupValue("outputJdbcDriver"),
			pcf.lookupValue("outputJdbcURL"),
			pcf.lookupEmptyValue("outputJdbcUsername"),
			pcf.lookupEmptyValue("outputJdbcPassword"));
	
		// Check to see if generating a delete file
		String delete_file = pcf.lookupValue("generateDeleteFile");
		// Any value other than true or false is reported and treated as false.
		if(delete_file.compareToIgnoreCase("true") == 0)
		{
			generate_delete_file = true;
			String delete_file_name = pcf.lookupValue("deleteFilename");
			deleteExporter = new Exporter(delete_file_name);
		}
		else
		{
			if(delete_file.compareToIgnoreCase("false") == 0)
				generate_delete_file = false;
			else
			{
				generate_delete_file = false;
				System.out.println("Invalid value, " + delete_file + ", for generateDeleteFile (true | false) assuming false");
			}
		}
		
		// Seeds the id counter; a non-numeric value throws NumberFormatException.
		internal_id = Long.parseLong(pcf.lookupValue("initId"));
	
		// get ids from database for attributes and types
		// throw them in a hashtable and check by value here
		// The publication id of the configured site is stored in 'pubid'
		String val = outputDC.readSingleValue("SELECT id FROM " + pcf.lookupValue("tablePublication") + 
					" WHERE NAME = '" + replace(pcf.lookupValue("siteName"), "'", "''", true) + "'", "id");
		// Trimmed first, since surrounding whitespace would make parseLong fail.
		pubid = Long.parseLong(val.trim());
	
		attributes = outputDC.createHashTable("SELECT id, name FROM " + pcf.lookupValue("tablePAttributes"), "name", "id");

		// Types live in the attribute table's _extension companion, keyed by ownerid, which is the
		// attribute id.
		attributeTypes = outputDC.createHashTable("SELECT ownerid,type FROM " + pcf.lookupValue("tablePAttributes")+"_extension", "ownerid", "type" );
		
		types = outputDC.createHashTable("SELECT id, name FROM " + pcf.lookupValue("tableProductTmpls"), "name", "id");
	
		groups = outputDC.createHashTable("SELECT id, name FROM " + pcf.lookupValue("tableGroups"), "name", "id");
	
		// outputMethod must be exactly jdbc or file; anything else ends the run with status 1.
		if(pcf.lookupValue("outputMethod").compareTo("jdbc") == 0)
			exp = new Exporter(pcf.lookupValue("outputJdbcDriver"), pcf.lookupValue("outputJdbcURL"),
				pcf.lookupEmptyValue("outputJdbcUsername"), pcf.lookupEmptyValue("outputJdbcPassword"));
		else
			if(pcf.lookupValue("outputMethod").compareTo("file") == 0)
				exp = new Exporter(pcf.lookupValue("outputFile"));
			else
			{
				System.out.println("value " + pcf.lookupValue("outputMethod") + " unknown for configuration parameter outputMethod.");
				System.exit(1);
			}
			
		inputDC = new DatabaseConnector(pcf.lookupValue("inputJdbcDriver"), pcf.lookupValue("inputJdbcURL"),
		                                pcf.lookupEmptyValue("inputJdbcUsername"), pcf.lookupEmptyValue("inputJdbcPassword"));
	
		amap = inputDC.createHashTable("SELECT * FROM " + pcf.lookupValue("inputAttributeMapTable"),
		                               pcf.lookupValue("inputAttributeMapTableKeyCol"),
		                               pcf.lookupValue("inputAttributeMapTableValCol"));
	
		// For a product table P and group table G this gives P_Extension, P_Mungo, P_AMap,
		// G_Group, G_Mungo, G_Root and G_AMap.
		productTableName = pcf.lookupValue("tableProducts");
		productExtensionTableName = productTableName+"_Extension";
		productAttributeTableName = productTableName+"_Mungo";
		productAMapTableName = productTableName+"_AMap"; 			
		productGroupRelationTableName = pcf.lookupValue("tableGroups")+"_Group";
		productGroupAttributeTableName = pcf.lookupValue("tableGroups")+"_Mungo";
		productGroupRootTableName = pcf.lookupValue("tableGroups")+"_Root";		
		productGroupAMapTableName = pcf.lookupValue("tableGroups")+"_AMap";				
		assetPublicationTableName = pcf.lookupValue("tableAssetPublication");
    }

    private static void addImmediateParent(String assetID, String parentAssetID)
    {
    	// check for parents required to set ancestor parent links
		DatabaseResult ancestors = outputDC.query("SELECT parentid FROM "+ productGroupRelationTableName +" WHERE childid="+parentAssetID);
		while(ancestors.advanceToRow())
		{
			// Links to the group's own parents are non-primary (primarycount 0).
			addLink((String)ancestors.getRowValue("parentid"), assetID, false);
		}
		ancestors.close();

    	// add primary link to the immediate parent group.
		addLink(parentAssetID, assetID, true);

		// Find all attributes, and their attribute values, associated with parent in the group AttributeMap table.
		DatabaseResult attrs = outputDC.query("SELECT attributeid FROM " +  productGroupAMapTableName +
						" WHERE ownerid="+parentAssetID);
	
		while(attrs.advanceToRow())
		{
			String attrID = (String)attrs.getRowValue("attributeid");
			//Record the link in the AttributeMap table of the issuing parent group.
			addAMapEntry(parentAssetID, assetID, attrID);

			//Store the attribute and the value of the appropriate type.
			String colName = getColumnName(attrID);
			// DISTINCT keeps a value the group holds several times from being copied more than
			// once.
			DatabaseResult attrvals = outputDC.query("SELECT DISTINCT " + colName + " FROM " + productGroupAttributeTableName +
							" WHERE cs_attrid="+attrID+" AND cs_ownerid="+parentAssetID);
			while(attrvals.advanceToRow())
			{
				exp.put("INSERT INTO " + productAttributeTableName + 
					" (id,cs_ownerid,cs_assetgroupid,cs_attrid," + colName + ") VALUES (" +
					GetID() + "," + 
					assetID + "," + 
					parentAssetID + "," +
					attrID + "," + 
					convertToDB2(attrID, attrvals.getRowValue(colName), attrID.toString(), colName)+ ")");
	
				if(generate_delete_file)
					generateSQLDelete(productAttributeTableName, GetCurrentID());				
			}
			attrvals.close();
		}	
		attrs.close();
    }

    //Converts a value to its SQL literal according to the attribute's type; null when it cannot be converted
    private static String convertToDB2(String attrID, Object value, String attrname, String columnname)
    {
		if(attrID==null)
		{
			System.out.println("Error: Attribute " + attrname + " is null");
		}
		
		if(value==null)
		{
			System.out.println("Info: Attribute " + attrname + ", value is null");
			return null;
		}
	
		// The attribute's type selects the literal format below.
		String type = (String)attributeTypes.get(attrID);
	
		// Built once so each rejecting branch can print the same message.
		String warningString = "Warning: Cannot convert column " + columnname + " (" + value.getClass().getName() + ") to attribute " + attrname + " (" + type + ")";
	
		if(type==null)
		{
			System.out.println("attributeTypes.get(attrID) returned null for attrID " + attrID);
		}
		
		String className = value.getClass().getName();
	
		if(type.compareTo("text")==0)
			return "'"+ replace(value.toString(),"'","''",true) +  "'";
		else if(type.compareTo("date")==0)
		{
			// Class names are compared exactly, so only java.sql.Timestamp passes; a plain
			// java.util.Date is rejected.
			if(className.compareTo("java.sql.Timestamp")!=0)
			{
				System.out.println(warningString);				
				return null;
			}
			return outputDC.getDate((java.util.Date)value);
		}
		else if(type.compareTo("url")==0)
		{
			System.out.println("Warning: url attributes are not supported");
		}
		else if(type.compareTo("string")==0)
		{
			return "'" + replace(value.toString(),"'","''", true) + "'";
		}
		else if(type.compareTo("float")==0)
		{
			// Float, Double and Integer are all accepted and written through toString.
			if(value.getClass().getName().compareTo("java.lang.Float")!=0 &&
				value.getClass().getName().compareTo("java.lang.Double")!=0 &&
				value.getClass().getName().compareTo("java.lang.Integer")!=0)
			{
				System.out.println(warningString);				
				return null;				
			}
			
			return value.toString();
		}
		else if(type.compareTo("money")==0)
		{
			if(value.getClass().getName().compareTo("java.lang.Float")!=0 &&
				value.getClass().getName().compareTo("java.lang.Double")!=0 &&
				value.getClass().getName().compareTo("java.lang.Integer")!=0)
			{
				System.out.println(warningString);				
				return null;				
			}
			
			return value.toString();
		}
		else if(type.compareTo("int")==0)
		{
			// Only Integer passes; a Long or Double value is rejected.
			if(value.getClass().getName().compareTo("java.lang.Integer")!=0)
			{
				System.out.println(warningString);				
				return null;
			}
			
			return value.toString();
		}
		else
		{
			System.out.println("Error: Unknown attribute type " + type);
		}
	
		// url and unknown types fall through to null. Concatenated into the caller's statement,
		// that null appears as the SQL word null.
		return null;
    }

    //Call this function for getting the actual column name in the DB where an attribute value should be stored
    private static String getColumnName(String attrID)
    {
		if(attrID==null)
		{
			System.out.println("Cannot retrieve null Column Name");
			return null;
		}
	
		String type = (String)attributeTypes.get(attrID);

		if(type==null)
			return null;
		
		// The value column is the type name plus "value", e.g. type int gives intvalue; a null id
		// or unknown type gives null.
		return type+"value";
    }
    
    /*** Internal functions to abstract away retval switches and failures for the group stuff -
     ***	do type checking in caller, if necessary!
     ***/

    /* Add the assetID object to the parentAssetID group
     */
    private static void addLink(String parentAssetID, String assetID, boolean isPrimary)
    {
		// refcount is always 1; primarycount is 1 only for the immediate parent link.
		exp.put("INSERT INTO " + productGroupRelationTableName +
			" (id,parentid,childtype,childid,refcount,primarycount) VALUES (" +
			GetID() + "," +
			parentAssetID + ",'" +
			replace(productTableName, "'", "''", true) + "'," +
			assetID + ",1," +
			(isPrimary?"1":"0") +  ")");

		if(generate_delete_file)
			generateSQLDelete(productGroupRelationTableName, GetCurrentID());
    }

    /* Add an 'inherited' or 'non-inherited' mapping to the attributemap table.
     */
    private static void addAMapEntry(String parentAssetID, String assetID, String attrID)
    {
		// For inherited entries the inherited column holds the parent group id; own attributes
		// leave it out.
		if(parentAssetID!=null)
		{
			exp.put("INSERT INTO " + productAMapTableName +
				" (id,ownerid,attributeid,inherited) VALUES (" +
				GetID() + "," +
				assetID + "," +
				attrID + "," +
				parentAssetID + ")");

			if(generate_delete_file)
				generateSQLDelete(productAMapTableName, GetCurrentID());
		}
		else
		{
			exp.put("INSERT INTO " + productAMapTableName +
				" (id,ownerid,attributeid) VALUES (" +
				GetID() + "," +
				assetID + "," +
				attrID + ")");

			if(generate_delete_file)
				generateSQLDelete(productAMapTableName, GetCurrentID());
		}
    }

    //Utility String replace
    private static String replace(String source, String target, String replacement, boolean replaceAll) 
    {
		// An empty target is rejected because it would match at every position and never advance.
		if(source==null||target==null||target.length()==0||replacement==null)
		{
			throw new IllegalArgumentException("null or empty String");
		}
	
		StringBuffer result = null;
		int oldpos = 0;
	
		// Runs once when replaceAll is false. replace("it's","'","''",true) appends "it''", sets
		// oldpos 3, finds no further match, then appends "s" for "it''s".
		do 
		{
			int pos = source.indexOf(target, oldpos);
			if(pos < 0)
				break;
			
			if(result == null)
				result = new StringBuffer();
			
			result.append(source.substring(oldpos,pos));
			result.append(replacement);
			pos += target.length();
			oldpos = pos;
		} while(replaceAll);
	
		// oldpos stays 0 only when nothing matched, since a match moves it past a non-empty
		// target; the source is then returned unchanged.
		if(oldpos == 0)
			return source;
		
		result.append(source.substring(oldpos));
	
		return new String(result);
    }
}
