/*
 * Keeps a table that maps an association and a context ID to a class name, using the
 * catalog-manager and SQL helpers inherited from BaseTable. install creates the three-column table
 * and deinstall drops it. addObject replaces any row for the same association and context ID, so
 * each pair holds at most one class name. assertObjects and retractObjects read every row of one
 * association and add those IDs to a visitor object or remove them from it. Both stop with an
 * AssetException at the first ID the visitor object rejects.
 */
package com.zalralix.visitor.objectregistry;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.visitor.interfaces.IObjectRegistry;
import com.zalralix.visitor.interfaces.IVisitorObject;
import com.zalralix.visitor.util.Properties;

public class ObjectRegistry extends BaseTable implements IObjectRegistry
{

	// Columns
	private static final String associationField = "association";
	private static final String contextIDField = "contextid";
	private static final String classField = "class";

	// Constants
	private static final String ctObjectType = "BIGINT";

	/**
	 *Constructor
	 */
	public ObjectRegistry(ICS pICS)
	{
		super(pICS, "ObjectRegistry");
	}

	/**
	 * 
	 *@see com.zalralix.visitor.interfaces.IObjectRegistry#install
	 */
	public void install(String aclList) throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "createtable");

		String visitorRole = Properties.getRequiredProperty(getICS(), "vis.editrole");
		// The ACL is built from the required vis.editrole property plus Browser and SiteGod, and
		// it replaces whatever the caller passed in.
		aclList = visitorRole + ",Browser,SiteGod";

		args.setValString("aclList", aclList);
		args.setValString("systable", "obj");
		args.setValString("tablename", getTableName());
		args.setValString("uploadDir", "\\");

		String nullValue = Properties.getRequiredProperty(getICS(), "cc.null");
		String varcharValue = Properties.getRequiredProperty(getICS(), "cc.varchar");
		Properties.getRequiredProperty(getICS(), "cc.primary");

		// Columns are numbered from 0. Each column value is the varchar type from cc.varchar with
		// a length, then the null clause from cc.null, so association gets the varchar value plus
		// "(32) " plus the null value.
		args.setValString("colname0", associationField);
		args.setValString("colvalue0", varcharValue + "(32) " + nullValue);
		args.setValString("colname1", contextIDField);
		args.setValString("colvalue1", varcharValue + "(32) " + nullValue);
		args.setValString("colname2", classField);
		args.setValString("colvalue2", varcharValue + "(128) " + nullValue);

		callCatalogManager(args);
	}

	/**
	 * 
	 *@see com.zalralix.visitor.interfaces.IObjectRegistry#deinstall
	 */
	public void deinstall()
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "deletetable");
		args.setValString("tablename", getTableName());
		try
		{
			// Any AssetException from dropping the table is discarded, so deinstall never reports
			// failure to its caller.
			callCatalogManager(args);
		}
		catch (AssetException e)
		{
		}
	}

	/**
	 * 
	 *@see com.zalralix.visitor.interfaces.IObjectRegistry#addObject(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void addObject(String association, String contextID, String className) throws AssetException
	{
		// Deleting first makes the add an upsert: a second add for the same association and
		// context ID leaves one row, holding the newer class name.
		deleteObject(association, contextID);
		{
			FTValList args = null;
			{
				args = new FTValList();
				args.setValString("ftcmd", "addrow");
				args.setValString("tablename", getTableName());
				args.setValString(associationField, association);
				args.setValString(contextIDField, contextID);
				args.setValString(classField, className);
				callCatalogManager(args);
			}
		}
	}

	/**
	 * 
	 *@see com.zalralix.visitor.interfaces.IObjectRegistry#deleteObject(java.lang.String, java.lang.String)
	 */
	public void deleteObject(String association, String contextID) throws AssetException
	{
		// Selects the ids of the matching rows and hands them to deleteSQL by the id column. Both
		// values go through quoteSQLString first.
		deleteSQL("SELECT id FROM " + 
			     getTableName() + 
			     " WHERE " + associationField + "=" + quoteSQLString(association) + " AND " + contextIDField + "=" + quoteSQLString(contextID), "id");
	}

	/**
	 * 
	 *@see com.zalralix.visitor.interfaces.IObjectRegistry#assertObjects(java.lang.String, com.zalralix.visitor.interfaces.IVisitorObject)
	 */
	public void assertObjects(String association, IVisitorObject vc) throws AssetException
	{
		IList objects = querySQL("SELECT " + contextIDField + "," + classField + " FROM " + 
			     getTableName() + 
			     " WHERE " + associationField + "=" + quoteSQLString(association));
		try
		{
			// rows are 1-based
			for (int i = 0; objects.moveToRow(3, i + 1); i++)
			{
				String id = objects.getValue(contextIDField);
				String className = objects.getValue(classField);
				// Rows added before a failing one stay in the visitor object, because nothing is
				// undone when the exception is thrown.
				if (vc.addObjectID(id, className) == null)
				{
					throw new AssetException("Couldn't assert object: " + id);
				}
			}
		}
		catch (NoSuchFieldException e)
		{
			// A NoSuchFieldException from getValue is turned into a generic AssetException.
			throw new AssetException("Missing field");
		}
	}

	/**
	 * 
	 *@see com.zalralix.visitor.interfaces.IObjectRegistry#retractObjects(java.lang.String, com.zalralix.visitor.interfaces.IVisitorObject)
	 */
	public void retractObjects(String association, IVisitorObject vc) throws AssetException
	{
		IList objects = querySQL("SELECT " + contextIDField + " FROM " + 
			     getTableName() + 
			     " WHERE " + associationField + "=" + quoteSQLString(association));
		try
		{
			// rows are 1-based
			for (int i = 0; objects.moveToRow(3, i + 1); i++)
			{
				String id = objects.getValue(contextIDField);
				// As in assertObjects, IDs removed before the failing one stay removed.
				if (!vc.removeObjectID(id))
				{
					throw new AssetException("Couldn't remove object: " + id);
				}
			}
		}
		catch (NoSuchFieldException e)
		{
			// Unlike assertObjects, this path also sets an error number on ICS before throwing.
			getICS().SetErrno(-13700);
			throw new AssetException("Missing field");
		}
	}
}
