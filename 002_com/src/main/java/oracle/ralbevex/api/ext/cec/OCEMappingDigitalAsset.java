/*
 * Keeps a mapping table that links an asset, identified by asset type, asset id and an optional
 * attribute name, to a cecid and cectype pair, along with a publication id and a creation time.
 * Table creation follows the same lazy pattern as the other catalog tables: the first instance
 * checks SystemInfo, records the result in a static flag and calls install only if the table is
 * missing. Rows are inserted one at a time or from a list through add. They are removed by id
 * through delete and looked up either by id or by the triple of asset type, asset id and attribute
 * name.
 */
package oracle.ralbevex.api.ext.cec;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OCEMappingDigitalAsset extends BaseTable {

	public static final String INTEGRATIONTABLENAME = "OCEDigitalAsset";

	/*--- Field names ---*/
	public static final String idField = "id";
	public static final String assettypeField = "assettype";
	public static final String attrnameField = "attributename";
	public static final String assetIdField = "assetid";
	public static final String pubidField = "pubid";
	public static final String cecIdField = "cecid";
	public static final String createdDateField = "created";
	public static final String cectypeField = "cectype";
	
	/**
	 * Holds the cached existence check for this table alone; null until the first constructor
	 * runs, after which it is never changed.
	 */
	private static volatile Boolean tbleExist;

	public OCEMappingDigitalAsset(ICS ics) {
		super(ics, INTEGRATIONTABLENAME);
		if(tbleExist==null){
			// The assignment must precede createTbl, which unboxes the flag; failures below are
			// logged and never retried.
			tbleExist = isTableExist();
			try {
				createTbl();
			} catch (Exception e) {
				ExportSetConfig.log.error(" Error creating the table "
						+ INTEGRATIONTABLENAME, e);
			}
		}
	}
	
	/*---Column names ---*/
	public static String getIDColumn() {
		return idField;
	}

	public static String getAssettypeIdColumn() {
		return assettypeField;
	}

	public static String getAttributeColumn() {
		return attrnameField;
	}

	public static String getAssetIdColumn() {
		return assetIdField;
	}



	public static String getCreatedDateColumn() {
		return createdDateField;
	}

	public static String getCectypeColumn() {
		return cectypeField;
	}
	


	public static String getPubidColumn() {
		return pubidField;
	}

	public static String getCecIdColumn() {
		return cecIdField;
	}

	protected void createTbl() throws Exception {
		// Skips creation when the first SystemInfo check already found the table.
		if(!tbleExist){
		install("Browser,Visitor,xceladmin");
		}
	
	}

	protected void deleteTbl() throws Exception {
		boolean tableExists = isTableExist();
		if(tableExists){
		FTValList lst = new FTValList();
		lst.setValString("ftcmd", "deletetable");
		lst.setValString("tablename", getTableName());
		
		callCatalogManager(lst);
		}
	}
	
	protected boolean isTableExist(){
		boolean ret = false;
		// The table name goes straight into the SQL text, and any matching SystemInfo row means
		// the table exists.
		String tableExistSQL= "SELECT * from "+ "SystemInfo"+"  where "+"tblname"+"='" +getTableName() +"'";
		PreparedStmt stmt = new PreparedStmt (tableExistSQL, Collections.singletonList ( "SystemInfo" ) );
		StatementParam param = stmt.newParam();
		IList result = getICS().SQL(stmt, param, true);
		if (null != result && result.hasData()) {
			ret = true;
		}
		return ret;
	}
	

	
	/**
	 * Sends a createtable command with six numbered column pairs, indexes 0 to 5. The upload
	 * directory is "/", and the command is sent once through callCatalogManager.
	 */
	public void install(String acllist) throws AssetException {
		FTValList list = new FTValList();
		String optionalNullValue = XcelProperties.getRequiredProperty(
				getICS(), "cc.null");
		String varcharValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.varchar");
		String numericValueForPrimaryKey = XcelProperties.getProperty(getICS(),
				"cc.primary");

		// NULL is a leading space plus the cc.null property text, so it can be appended to a type
		// exactly as SDNULL is.
		String NULL = " "+ optionalNullValue;
		String SDNULL = " NOT NULL";

		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", acllist);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir","/");
		String numericType= "BIGINT";
		String assettypeType= varcharValue + "(32)";
		String subtypeType= varcharValue + "(64)";
		String configType= varcharValue + "(255)";
		String propType= varcharValue + "(4000)";
		int index=0;
		
		list.setValString("colname" + index, "assettype");
		list.setValString("colvalue" + index, assettypeType + SDNULL);
		
		index++;
		list.setValString("colname" + index, "attributename");
		// attributename is the only column built with NULL rather than NOT NULL, so a mapping may
		// leave the attribute name empty while every other listed column is required.
		list.setValString("colvalue" + index, subtypeType + NULL);

		index++;
		list.setValString("colname" + index, "assetid");
		list.setValString("colvalue" + index, subtypeType + SDNULL);

		index++;
		list.setValString("colname" + index, "cecid");
		list.setValString("colvalue" + index, subtypeType + SDNULL);

		index++;
		list.setValString("colname" + index, "cectype");
		list.setValString("colvalue" + index, configType + SDNULL);

		index++;
		list.setValString("colname" + index, "created");
		list.setValString("colvalue" + index,
				XcelProperties.getProperty(getICS(),
						"cc.datetime") + SDNULL);


		callCatalogManager(list);
	}

	
	public void deinstall() throws AssetException {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	/**
	 * Inserts one mapping row and returns the key that the catalog manager leaves in newid.
	 */
	public Long add(OCEMappingDigitalAssetBean exportItemBean)
			throws AssetException {
		FTValList list = new FTValList();

		list.setValString("ftcmd", "addrow");
		list.setValString("tablename", getTableName());
		list.setValString(assettypeField,
				exportItemBean.getAssetType());
		list.setValString(attrnameField, exportItemBean.getAttributeName());
		list.setValString(OCEMappingDigitalAsset.assetIdField,
				exportItemBean.getAssetId());
		list.setValString(cecIdField,
				exportItemBean.getCecId());
		list.setValString(cectypeField,
				exportItemBean.getCecType());
		// created is always the insert time; any date held in the bean is ignored.
		String dateStr = Util.formatJdbcDate(new Date());
		list.setValString(createdDateField, dateStr);
		// String.valueOf turns a null pubid into the text "null" rather than failing.
		list.setValString(pubidField, String.valueOf(exportItemBean.getPubid()));
		callCatalogManager(list);
		String autoId = getICS().GetVar("newid");
		return Long.valueOf(autoId);
	}
	
	/**
	 * Calls the single-row add for each bean in list order, one catalog call per bean. An empty
	 * list does nothing, and an AssetException stops the loop so later beans are not added.
	 */
	public void add(
			List<OCEMappingDigitalAssetBean> exportDigitalAssetBeans)
			throws AssetException{
		
		for(OCEMappingDigitalAssetBean bean:exportDigitalAssetBeans){
			add(bean);
		}
		
	}

	/**
	 * Delete the digital asset info from the digital asset table.
	 * 
	 * @param id
	 * @throws AssetException
	 */
	public void delete(Long id) throws AssetException {
		FTValList list = new FTValList();
		// The deleterow command is keyed by the id column. A null id fails with a
		// NullPointerException when it is unboxed for Long.toString, before any command is sent.
		list.setValString("ftcmd", "deleterow");
		list.setValString(OCEMappingDigitalAsset.getIDColumn(),Long.toString(id));
		list.setValString("tablename", this.getTableName());
		list.setValString(
				OCEMappingDigitalAsset.getIDColumn(),
				String.valueOf(id));
		callCatalogManager(list);
		
	}
	
	public IList getById(Long id) {

		StringBuilder query = new StringBuilder("SELECT").append(" * ")
				.append("FROM").append(" ").append(getTableName()).append(" ")
				.append("WHERE").append(" ").append(idField).append("=?");

		PreparedStmt stmt = new PreparedStmt(
				query.toString(),
				Arrays.asList(getTableName()));
		// Binds placeholder 0 to the id column's type so setLong matches the stored key.
		stmt.setElement(0, getTableName(), idField);
		StatementParam param = stmt.newParam();
		param.setLong(0, id);
		return querySQL(stmt, param, true);
	}
	
	/**
	 * Parameters arrive as type, id, attribute, and are bound to placeholders 0, 1 and 2 in that
	 * order, whatever order the method name suggests. Rows stored with a NULL attributename cannot
	 * match, since SQL equality with NULL is never true.
	 */
	public IList getByAssetTypeAttrNameAndAssetId(String assetType, String assetId, String attrName) {

		StringBuilder query = new StringBuilder("SELECT").append(" * ")
				.append("FROM").append(" ").append(getTableName()).append(" ")
				.append("WHERE").append(" ").append(assettypeField).append("=? AND ")
				.append(assetIdField).append("=? AND ").append(attrnameField).append("=?");

		PreparedStmt stmt = new PreparedStmt(
				query.toString(),
				Arrays.asList(getTableName()));
		// Each setElement index must match the position of its "?" in the WHERE clause, or values
		// would be bound against the wrong column types.
		stmt.setElement(0, getTableName(), assettypeField);
		stmt.setElement(1, getTableName(), assetIdField);
		stmt.setElement(2, getTableName(), attrnameField);

		StatementParam param = stmt.newParam();
		param.setString(0, assetType);
		param.setString(1, assetId);
		param.setString(2, attrName);
		return querySQL(stmt, param, true);
	}
	

}
