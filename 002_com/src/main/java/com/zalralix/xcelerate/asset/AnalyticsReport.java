/*
 * Reads and writes report definitions kept in the AnalyticsReports table, each row becoming an
 * AnalyticsReportBean with id, asset type, subtype, dimension group, name, publication and report.
 * The lookups bind placeholders in fixed SELECT statements through ics.SQL and turn every returned
 * row into a bean through _getBean. save checks the whole batch for duplicates first and only then
 * runs a single transaction that updates beans with a positive id and inserts the others through
 * the catalog manager. Every write flushes the table's catalog afterwards.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.zalralix.basic.interfaces.AssetException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsReport {
	
	public static final String analyticsReportsTable = "AnalyticsReports";
	
	private ICS ics = null;

	/**
	 * Column names, used both to bind statement elements and to read and write row values.
	 */
	private static final String idField="id";
	private static final String assettype ="assettype"; 
	private static final String subtype="subtype"; 
	private static final String dgroup="dgroup"; 
	private static final String name ="name"; 
	private static final String publication="publication"; 
	private static final String report="report";
	
	public AnalyticsReport(ICS theics) {
		ics = theics;
	}
	
	/**
	 * Each ? is paired, in order, with the column given to setElement at the same index. The
	 * subtype queries also match rows whose subtype is null or empty, so reports defined for the
	 * bare asset type come back alongside subtype-specific ones.
	 */
	private static String selectTypeReportSQL = "SELECT * FROM " + analyticsReportsTable + " WHERE assettype=?";
	private static String selectTypeSubtypeReportSQL = "SELECT * FROM "
			+ analyticsReportsTable + " WHERE assettype=? AND (subtype=? OR subtype is NULL OR subtype='')";
	private static String selectTypeDGroupReportSQL = "SELECT * FROM " + analyticsReportsTable + " WHERE assettype=? AND dgroup=?";
	private static String selectTypeSubtypeSiteReportSQL = "SELECT * FROM "
			+ analyticsReportsTable + " WHERE assettype=? AND (subtype=? OR subtype is NULL OR subtype='') AND publication=?";
	
	public List<AnalyticsReportBean> getForType(String type) throws AssetException {
		PreparedStmt stmt = new PreparedStmt(selectTypeReportSQL,Collections.singletonList(analyticsReportsTable));
		stmt.setElement(0, analyticsReportsTable, assettype);
		StatementParam param = stmt.newParam();
		param.setString(0, type);
		IList list = ics.SQL(stmt, param, true);
		
		List<AnalyticsReportBean> ret = new ArrayList<AnalyticsReportBean>();
		// A null or empty result gives an empty list, never null.
		if (null !=list && list.hasData()) {
			int rows = list.numRows();
			for(int x=0; x < rows; x++){
				// IList rows are 1-based, so loop index 0 moves to row 1.
				list.moveTo(x + 1);
				ret.add(_getBean(list));
			}
		}
		
		return ret;
	}

	
	/**
	 * @param type -- asset type to search
	 * @param dgrp -- name of the dimension group
	 */
	public List<AnalyticsReportBean> getForTypeAndDGroup(String type, String dgrp) throws AssetException {
		PreparedStmt stmt = new PreparedStmt(selectTypeDGroupReportSQL,Collections.singletonList(analyticsReportsTable));
		stmt.setElement(0, analyticsReportsTable, assettype);
		stmt.setElement(1, analyticsReportsTable, dgroup);
		StatementParam param = stmt.newParam();
		param.setString(0, type);
		param.setString(1, dgrp);
		IList list = ics.SQL(stmt, param, true);
		
		List<AnalyticsReportBean> ret = new ArrayList<AnalyticsReportBean>();
		if (null !=list && list.hasData()) {
			int rows = list.numRows();
			for(int x=0; x < rows; x++){
				list.moveTo(x + 1);
				ret.add(_getBean(list));
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Rows whose subtype is null or blank are included, so a type with reports for subtypes A and
	 * B plus one generic report returns two reports for sty A.
	 */
	public List<AnalyticsReportBean> getForTypeAndSubType(String ty, String sty) throws AssetException {
		PreparedStmt stmt = new PreparedStmt(selectTypeSubtypeReportSQL
				,Collections.singletonList(analyticsReportsTable));
		stmt.setElement(0, analyticsReportsTable, assettype);
		stmt.setElement(1, analyticsReportsTable, subtype);
		
		StatementParam param = stmt.newParam();
		param.setString(0, ty);
		param.setString(1, sty);
		
		
		IList list =  ics.SQL(stmt,param,true);
		
		
		List<AnalyticsReportBean> ret = new ArrayList<AnalyticsReportBean>();
		if (null !=list && list.hasData()) {
			int rows = list.numRows();
			for(int x=0; x < rows; x++){
				list.moveTo(x + 1);
				ret.add(_getBean(list));
			}
		}
		
		return ret;
		
	}
	
	/**
	 * Get the reports for this combination:
	 * 1. asset type
	 * 2. asset sub type (this could be blank)
	 * 3. site (publication)
	 * 
	 * @param ty
	 * @param sty
	 * @param pub
	 */
	public List<AnalyticsReportBean> getForTypeSubTypeAndSite(String ty, String sty, String pub) throws AssetException {
		// A null subtype is bound as an empty string, so the query still matches the generic rows
		// whose subtype is null or blank.
		if (StringUtils.isEmpty(sty) ) { sty = "";	}
		
		
		PreparedStmt stmt = new PreparedStmt(selectTypeSubtypeSiteReportSQL
				,Collections.singletonList(analyticsReportsTable));
		stmt.setElement(0, analyticsReportsTable, assettype);
		stmt.setElement(1, analyticsReportsTable, subtype);
		stmt.setElement(2, analyticsReportsTable, publication);
		
		StatementParam param = stmt.newParam();
		param.setString(0, ty);
		param.setString(1, sty);
		param.setString(2, pub);
		
		
		IList list =  ics.SQL(stmt,param,true);
		
		
		List<AnalyticsReportBean> ret = new ArrayList<AnalyticsReportBean>();
		if (null !=list && list.hasData()) {
			int rows = list.numRows();
			for(int x=0; x < rows; x++){
				list.moveTo(x + 1);
				ret.add(_getBean(list));
			}
		}
		
		return ret;

	}
	
	/**
	 * Get all the reports for a given asset, their subtype and a List of 
	 * sites (publications).
	 * 
	 * @param ty
	 * @param sty
	 * @param pubArr
	 */
	public List<AnalyticsReportBean> getForTypeSubTypeAndSites(
			String ty, 
			String sty, 
			String[] pubArr) throws AssetException{
		
		List<AnalyticsReportBean> ret = new ArrayList<AnalyticsReportBean>();
		
		// Runs one query per site and appends the results in array order. A null or empty array
		// returns an empty list without querying, and a site listed twice contributes its rows
		// twice.
		if (null != pubArr && pubArr.length > 0){
			int rows = pubArr.length;
			for(int x=0; x < rows; x++){
				List<AnalyticsReportBean> res = new ArrayList<AnalyticsReportBean>();
				res = this.getForTypeSubTypeAndSite(ty,sty, pubArr[x] );
				ret.addAll(res);
			}
		}
		
		return ret;
	}
	
	/**
	 * A missing column raises NoSuchFieldException, which is rethrown as AssetException. A
	 * non-numeric id makes Long.parseLong throw NumberFormatException, which is not caught here.
	 */
	private AnalyticsReportBean _getBean(IList list) throws AssetException {
		AnalyticsReportBean bean= new AnalyticsReportBean();
		
		try {
			bean.setAssettype(list.getValue(assettype));
			bean.setReport(list.getValue(report));
			bean.setId(Long.parseLong(list.getValue(idField)));
			bean.setSubtype(list.getValue(subtype));
			bean.setDgroup(list.getValue(dgroup));
			bean.setName(list.getValue(name));
			bean.setPublication(list.getValue(publication));
			
			
		}
		catch(NoSuchFieldException e) {
			throw new AssetException(e);
		}
		return bean;
	}
	
	/**
	 * Same query as getForTypeAndSubType, but when no row matches it falls back to every report of
	 * the asset type. save relies on this for its duplicate check.
	 */
	private List<AnalyticsReportBean> getReport(String type, String aSubtype) throws AssetException {
		PreparedStmt stmt = new PreparedStmt(selectTypeSubtypeReportSQL,Collections.singletonList(analyticsReportsTable));
		stmt.setElement(0, analyticsReportsTable, assettype);
		stmt.setElement(1, analyticsReportsTable, subtype);
		
		StatementParam param = stmt.newParam();
		param.setString(0, type);
		param.setString(1, aSubtype);
		
		
		IList list =  ics.SQL(stmt,param,true);
		
		
		List<AnalyticsReportBean> ret = new ArrayList<AnalyticsReportBean>();
		if (null !=list && list.hasData()) {
			int rows = list.numRows();
			for(int x=0; x < rows; x++){
				list.moveTo(x + 1);
				ret.add(_getBean(list));
			}
		}
		else {
			ret = getReport(type);
		}
		
		return ret;
	}
	
	private List<AnalyticsReportBean> getReport(String type) throws AssetException {
		PreparedStmt stmt = new PreparedStmt(selectTypeReportSQL,Collections.singletonList(analyticsReportsTable));
		stmt.setElement(0, analyticsReportsTable, assettype);
		StatementParam param = stmt.newParam();
		param.setString(0, type);
		IList list = ics.SQL(stmt, param, true);
		
		List<AnalyticsReportBean> ret = new ArrayList<AnalyticsReportBean>();
		if (null !=list && list.hasData()) {
			int rows = list.numRows();
			for(int x=0; x < rows; x++){
				list.moveTo(x + 1);
				ret.add(_getBean(list));
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns false, with nothing written, when any bean equals a stored report of its type and
	 * subtype but carries a different id. A new bean has id 0 or less, so an equal existing row
	 * always blocks it.
	 */
	public boolean save(final List<AnalyticsReportBean> reports) throws AssetException {
		
		
		TransactionBlock transactionBlock = TransactionBlockFct.newTransactionBlock();
		// Runs only inside transactionBlock.execute(). An update or insert failure becomes
		// TransactionAbortException, which aborts the whole batch.
		transactionBlock.add(new TransactionUnit() {
			public void execute()
				throws TransactionAbortException {
				for(AnalyticsReportBean report: reports){
					if(report.getId() > 0){
						try {
							update(report.getId(), report);
						} catch (Exception e) {
							throw new TransactionAbortException(e);
						}
					}
					else {
						try {
							insert(report);
						} catch (Exception e) {
							throw new TransactionAbortException(e);
						}
					}
				}
			}
		});
		
		// The duplicate check comes after the unit is built but before it executes, so returning
		// false skips every write.
		for( AnalyticsReportBean report : reports){
			List<AnalyticsReportBean> listOfReports = this.getReport(report.getAssettype(), report.getSubtype());
			if(listOfReports != null && listOfReports.size() > 0){
				for(AnalyticsReportBean oldBean: listOfReports){
					if(report.equals(oldBean) && report.getId() != oldBean.getId()){
						return false;
					}
					
				}
			}
		}
		
		// Any failure while running the transaction is rethrown as AssetException, and true is
		// returned only after every row has been written.
		try {
			transactionBlock.execute();
		}
		catch(Exception e) {
			throw new AssetException(e);
		}
		return true;
		
	}
	
	public void delete(long id) {
	    // The id is a long concatenated into the statement, so no string value reaches the SQL
	    // text.
	    String sql = "DELETE FROM " + analyticsReportsTable + " WHERE " + idField + "=" + id;
	        ics.SQL(analyticsReportsTable, sql, null, -1, true, new StringBuffer());
	        ics.FlushCatalog(analyticsReportsTable);
	       
	 }
	
	private void update(long id, AnalyticsReportBean bean) throws Exception {
		FTValList lst = new FTValList();
		// updaterow2 names the row by id and rewrites every column from the bean.
		lst.setValString("ftcmd", "updaterow2");
		lst.setValString("tablename",analyticsReportsTable);
		lst.setValString(idField,String.valueOf(id));
		lst.setValString(assettype,bean.getAssettype());
		lst.setValString(subtype,bean.getSubtype());
		lst.setValString(report,bean.getReport());
		lst.setValString(dgroup,bean.getDgroup());
		lst.setValString(name,bean.getName());
		lst.setValString(publication,bean.getPublication());

		callCatalogManager(lst);
		ics.FlushCatalog(analyticsReportsTable);
	}
	
	private void insert(AnalyticsReportBean bean) throws Exception {
		FTValList lst = new FTValList();
		// No id is passed, so insert leaves the id to the catalog manager.
		lst.setValString("ftcmd", "addrow");
		lst.setValString("tablename",analyticsReportsTable);
		lst.setValString(assettype,bean.getAssettype());
		lst.setValString(subtype,bean.getSubtype());
		lst.setValString(report,bean.getReport());
		lst.setValString(dgroup,bean.getDgroup());
		lst.setValString(name,bean.getName());
		lst.setValString(publication,bean.getPublication());

		callCatalogManager(lst);
		ics.FlushCatalog(analyticsReportsTable);
	}
	
	protected void callCatalogManager(FTValList lst) throws Exception {
		// Clears errno first so a code left by an earlier call cannot be read as this call's
		// result.
		ics.ClearErrno();
		if (!ics.CatalogManager(lst))
		{
		int result = ics.GetErrno();
		throw new Exception("Error: errno=" + result +
		" on call to catalog manager for table '" +
		analyticsReportsTable + "'");
		}
		else
		{
		// Even after a true return, any errno other than 0 or -101 still throws.
		int result = ics.GetErrno();
		if ((result != 0) && (result != -101))
		throw new Exception("Error: errno=" + result +
		" on call to catalog manager for table '" +
		analyticsReportsTable + "'");
		}
		}

}
