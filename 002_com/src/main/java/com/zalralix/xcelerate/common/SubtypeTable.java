/*
 * Maintains a table that lists the subtypes belonging to each numeric owner id, one row per
 * subtype. Its name is the parent name with "_Subtypes" appended. install creates it, setSubtype
 * replaces an owner's rows, getSubtype reads them into a SubtypeList, and deleteOwner and
 * deleteOwners remove owners' rows. Owner ids are parsed as longs before they are joined into SQL
 * text.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISubtypeList;
import com.zalralix.xcelerate.interfaces.ISubtypeTable;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * SubtypeTable contains code to maintain a table which lists the subtypes
 * that belong to an owner.
 *
 */
public class SubtypeTable extends BaseTable implements ISubtypeTable
{
    private static final String idField = "id";
    private static final String owneridField="ownerid";
    private static final String subtypeField="subtype";

    /**
     * Constructs a SubtypeTable
     * 
     * @param ics
     * @param parentName
     */
    public SubtypeTable(ICS ics, String parentName)
    {
        // The table name is derived from the parent, so a parent "Page" gives "Page_Subtypes".
        super(ics,parentName + "_Subtypes");
    }

    /** 
     * Install the table
     * @param aclList
     * @throws AssetException
     */
    @Override
    public void install(String aclList)  throws AssetException
    {
        FTValList list=new FTValList();
        String varcharValue = XcelProperties.getRequiredProperty(getICS(),"cc.varchar");
        String notNullDescriptor = " NOT NULL";
        String owneridFieldType = "BIGINT";
        // Subtype names are limited to 64 characters of the configured varchar type.
        String subtypeFieldType = varcharValue + "(64)";

        list.setValString("ftcmd","createtable");
        list.setValString("aclList",aclList);
        list.setValString("systable","obj");
        list.setValString("tablename",getTableName());
        list.setValString("uploadDir","/");

        list.setValString("colname0",owneridField);
        list.setValString("colvalue0",owneridFieldType + notNullDescriptor);
        
        list.setValString("colname1",subtypeField);
        list.setValString("colvalue1",subtypeFieldType);
        
        callCatalogManager(list);
        // The unique index on (owner, subtype) stops one owner from listing the same subtype
        // twice.
        executeSQL("CREATE UNIQUE INDEX " + getIndexName() + " ON " + getTableName() + " (" + owneridField + "," + subtypeField + ")");
    }

    /** 
     * If possible, delete the table.
     * @throws AssetException
     */
    @Override
    public void deinstall() throws AssetException
    {
        FTValList list=new FTValList();

        list.setValString("ftcmd","deletetable");
        list.setValString("tablename",getTableName());
        callCatalogManager(list);
    }

    /** 
     * Set the subtype list.
     * @param ownerID
     * @param subtypelist
     * @throws AssetException
     */
    @Override
    public void setSubtype(String ownerID, ISubtypeList subtypelist) throws AssetException
    {
        // The owner's old rows are removed first, so the new list replaces rather than extends
        // them.
        deleteOwner(ownerID);
        FTValList list=new FTValList();
        list.setValString("ftcmd","addrows");
        list.setValString("tablename",getTableName());
        String[] subtype = subtypelist.getAllSubtypes();
        // Row keys pair each column name with the index, for example ownerid0 and subtype0, then
        // ownerid1 and subtype1.
        for(int i=0;i<subtype.length;i++)
        {
            list.setValString(owneridField + i,ownerID);
	        list.setValString(subtypeField + i,subtype[i]);
        }
        // An empty subtype array adds no rows, leaving the owner with none after the delete.
        if(subtype.length>0)
        {
            callCatalogManager(list);
        }
    }

    /** 
     * Get the subtype list.
     * @param ownerID
     * @return the subtypes of the owner
     * @throws AssetException
     */
    @Override
    public ISubtypeList getSubtype(String ownerID) throws AssetException
    {
        SubtypeList wsl=new SubtypeList();
        // The owner id goes through toIdValue, so a non-numeric id raises AssetException before
        // the query.
        IList x=querySQL("SELECT * FROM " + getTableName() + " WHERE " + owneridField + "=" + toIdValue(ownerID));
        try
        {
            for(int i=0;x != null && x.moveToRow(3,i+1);i++)
            {
                // Every row's subtype value is added as it is; unlike the role and site tables,
                // empty values get no all-types meaning.
                wsl.addType(x.getValue(subtypeField));
            }
        } catch(NoSuchFieldException e) {
			// An error code is set on the ICS before the exception is rethrown as AssetException.
			getICS().SetErrno(-12001);
            throw new AssetException(e.getMessage());
        }
        return(wsl);
    }

    /**
     * Delete this owner
     * @param ownerID
     * @throws AssetException
     */
    @Override
    public void deleteOwner(String ownerID) throws AssetException
    {
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + owneridField + "=" + toIdValue(ownerID));
    }
    

    /**
     * Delete all owner ids.
     * @param ownerids
     * @throws AssetException
     */
    @Override
    public void deleteOwners(String[] ownerids) throws AssetException
    {
        StringBuffer ids=new StringBuffer();
        boolean needscomma=false;
        // This builds a comma-separated list of parsed ids, so [" 5", "7"] gives "5,7". Any
        // invalid id throws before SQL is built.
        for(int i=0;i<ownerids.length;i++) {
            if(needscomma) ids.append(",");
            needscomma=true;
            ids.append(toIdValue(ownerids[i]));
        }
        String query = "SELECT " + idField + " FROM "
            + getTableName() + " WHERE " + owneridField
            + " IN (" + ids.toString() + ")" ;
        // The id-column select over the matching owners is passed to deleteSQL together with the
        // column to read.
        deleteSQL(query,idField);
    }


	/**
	 * This is an instance method because ISubtypeTable declares it.
	 */
	@Override
	public String getOwnerColumn() {
		return (owneridField);
	}

    /**
     * Converts an owner id to its numeric SQL form.
     */
    private static String toIdValue(String id) throws AssetException
    {
        try {
            // The id is trimmed and then parsed, so " 9 " becomes "9"; a null or non-numeric id
            // becomes an AssetException naming the id.
            return String.valueOf(Long.parseLong(id == null ? null : id.trim()));
        } catch (NumberFormatException e) {
            throw new AssetException("Invalid owner id: " + id);
        }
    }
}
