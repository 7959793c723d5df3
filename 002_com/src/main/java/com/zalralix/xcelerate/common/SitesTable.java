/*
 * Maintains a two-column cross-reference table that pairs a numeric owner id with numeric site
 * ids, one row per site. install creates the table and its indexes. getSites and getSitesMultiple
 * read rows into SiteList objects, and setSites replaces an owner's rows, optionally keeping only
 * sites that a PublicationCache accepts. A row with an empty site column stands for all sites: it
 * is written when the list reports no sites and is read back as setAll. Single owner ids are
 * parsed as longs before they are joined into SQL text.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SitesTable contains the code to create the crossref table, that attaches one or
 * more sites to an OID.
 *
 */
public class SitesTable extends BaseTable
{
    private static final String ownerIDField="ownerid";
    private static final String pubIDField="pubid";

    /** bigint */
    private static final String idType  = "BIGINT";

    /**
     * Constructor
     * 
     * @param ics ICS context 
     * @param tableName Table name
     */
    public SitesTable(ICS ics, String tableName)
    {
        super(ics,tableName);
    }

    /**
     * install the table
     * @param  aclList   Access control list for table
     * @throws AssetException Exception thrown if installation fails
     */
    public void install(String aclList) throws AssetException
    {
        FTValList list=new FTValList();
        String nullValue = XcelProperties.getRequiredProperty(getICS(),"cc.null");
        // The site column takes the configured null keyword so that a row can hold only an owner,
        // meaning all sites.
        String nullDescriptor = " " + nullValue;
        String notNullDescriptor = " NOT NULL";

        list.setValString("ftcmd","createtable");
        list.setValString("aclList",aclList);
        list.setValString("systable","obj");
        list.setValString("tablename",getTableName());
        list.setValString("uploadDir","/");

        list.setValString("colname0",ownerIDField);
        list.setValString("colvalue0", idType + notNullDescriptor);

        list.setValString("colname1",pubIDField);
        list.setValString("colvalue1", idType + nullDescriptor);

        callCatalogManager(list);
        // The unique index on (owner, site) prevents duplicate pairs; the owner-only index serves
        // per-owner selects and deletes.
        executeSQL("CREATE UNIQUE INDEX " + getIndexName() + " ON " + getTableName() + " (" + ownerIDField + "," + pubIDField + ")");
        executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" + ownerIDField + ")");
    }

    /**
     * deinstall the table.
     * @throws AssetException Exception thrown if deinstallation fails
     */
    public void deinstall() throws AssetException
    {
        FTValList list=new FTValList();

        list.setValString("ftcmd","deletetable");
        list.setValString("tablename",getTableName());
        callCatalogManager(list);
    }

    /**
     * Get site column
     * 
     * @return site col name
     */
    public static String getSiteColumn()
    {
        return pubIDField;
    }

    /**
     * Get owner column ID.
     * 
     * @return owner col ID name
     */
    public static String getOwnerColumn()
    {
        return ownerIDField;
    }

    /**
     * Get a list of sites for the given owner
     * @param ownerID access control asset owner id.
     * @return an access control asset site list.
     * @throws AssetException if failing to get site list for a given owner id
     */
    public ISiteList getSites(String ownerID) throws AssetException
    {
        SiteList wsl=new SiteList();
        // The owner id goes through toIdValue first, so a non-numeric id raises AssetException
        // before the query.
        IList x=querySQL("SELECT " + pubIDField + " FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toIdValue(ownerID));

        // With no data, the loop is skipped and an empty SiteList is returned.
        if (x.hasData()) {
            try
            {
                String str;

                for(int i=0;x.moveToRow(3,i+1);i++)
                {
                    str=x.getValue(pubIDField);
                    // A null or empty site id marks the owner as covering all sites.
                    if((str==null)||(str.length()==0))
                    {
                        wsl.setAll();
                    }
                    else
                    {
                        // The site value is parsed as a Long; a value that is not numeric throws
                        // NumberFormatException, which is not caught here.
                        wsl.addSite(new Long(str));
                    }
                }
            } catch(NoSuchFieldException e) {
                getICS().SetErrno(-12001);
                throw new AssetException(e.getMessage());
            }
        }
        return(wsl);
    }

    /** 
     * Retreive a map of sitelists for ownerids.
     * @param ownerIDs An array of owner ids.
     */
    public Map getSitesMultiple(String[] ownerIDs) throws AssetException
    {
        HashMap map = new HashMap();

        // An empty array returns an empty map at once, while a null array drops the WHERE clause
        // and reads every owner in the table.
        if (ownerIDs != null && ownerIDs.length == 0) {
            return map;
        }

        StringBuffer sb = new StringBuffer("SELECT * ");
        sb.append(" FROM ").append(getTableName());
        if (ownerIDs != null) {
            sb.append(" WHERE ").append(ownerIDField);
            sb.append(" IN(");
            for(int i = 0; i < ownerIDs.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                // One placeholder is added per id, so two ids give "IN(?,?)".
                sb.append("?");
            }
            sb.append(")");
        }
        PreparedStmt stmt = new PreparedStmt(sb.toString(), Collections.singletonList(getTableName()));
        StatementParam param = stmt.newParam();
        if (ownerIDs != null) {
            for(int i = 0; i < ownerIDs.length; i++) {
                // Placeholders are bound as VARCHAR to the given strings, in array order.
                stmt.setElement(i, java.sql.Types.VARCHAR);
                param.setString(i, ownerIDs[i]);
            }
        }

        IList x=querySQL(stmt, param, true);
        if (x.hasData()) {
            try
            {
                String str;

                for(int i = 0; x.moveToRow(3,i+1); i++)
                {
                    String ownerID = x.getValue(ownerIDField);
                    // Rows are grouped by owner id, so each owner found gets one SiteList
                    // collecting all its rows; owners with no rows are absent from the map.
                    SiteList wsl = (SiteList)map.get(ownerID);
                    if (wsl == null) {
                        wsl = new SiteList();
                        map.put(ownerID, wsl);
                    }
                    str=x.getValue(pubIDField);
                    if((str == null) || (str.length() == 0)) {
                        wsl.setAll();
                    } else {
                        wsl.addSite(new Long(str));
                    }
                }
            } catch(NoSuchFieldException e) {
                getICS().SetErrno(-12001);
                throw new AssetException(e.getMessage());
            }
        }
        return map;
    }

    /**
     * Delete an owner and their associated sites
     * 
     * @param ownerID 
     * @throws AssetException
     */
    public void deleteOwner(String ownerID) throws AssetException
    {
        // Removes every row for the owner, including any all-sites row.
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toIdValue(ownerID));
    }

    /**
     * Converts an owner id to its numeric SQL form.
     */
    private static String toIdValue(String id) throws AssetException
    {
        try {
            // The id is trimmed and then parsed, so " 17 " becomes "17"; a null or non-numeric id
            // becomes an AssetException.
            return String.valueOf(Long.parseLong(id == null ? null : id.trim()));
        } catch (NumberFormatException e) {
            throw new AssetException("Invalid owner id: " + id);
        }
    }

    /** 
     * Insert the table with a set of sites and an owner id.
     * @param ownerID The id, of the owner, to use as the ownerID
     * @param sitelist A list of sites that need to be associated with the owner.
     * @throws AssetException If the insertion fails
     */
    public void setSites(String ownerID, ISiteList sitelist) throws AssetException
    {
        // Passes a null cache, so every site in the list is written.
        setSites(ownerID,sitelist,null);
    }

    /** 
     * Insert the table with a set of sites and an owner id.
     * If a publication cache is passed, only sites in it will be added to the table
     * @param ownerID The id, of the owner, to use as the ownerID
     * @param sitelist A list of sites that need to be associated with the owner.
     * @param pc An optional PublicationCache, which will filter the sites that get set; null sets all sites.
     * @throws AssetException If the insertion fails
     */
    public void setSites(String ownerID, ISiteList sitelist, PublicationCache pc)
            throws AssetException
    {
        // Deleting first makes the call a full replacement of the owner's sites.
        deleteOwner(ownerID);
        FTValList list=new FTValList();

        list.setValString("ftcmd","addrows");
        list.setValString("tablename",getTableName());
        int i=0;
        Long[] sites=sitelist.getAllSites();
        // A null site array writes one owner-only row, which getSites reads back as all sites.
        if(sites==null)
        {
            list.setValString(ownerIDField+i,ownerID);
            i++;
        }
        else
        {
            int j=0;
            while(j<sites.length)
            {
                String siteID=sites[j].toString();
                // Only sites accepted by the cache are written. Because i counts only written
                // rows, the keys stay consecutive: for sites 1, 2, 3 with 2 rejected, the rows are
                // ownerid0/pubid0=1 and ownerid1/pubid1=3.
                if ((pc == null) || pc.checkPublication(siteID)) {
                    list.setValString(ownerIDField+i,ownerID);
                    list.setValString(pubIDField+i,siteID);
                    i++;
                }
                j++;
            }
        }
        // If every site is filtered out, or the array is empty, no rows are added and the owner is
        // left with none after the delete.
        if(i>0)
        {
            callCatalogManager(list);
        }
    }

}
