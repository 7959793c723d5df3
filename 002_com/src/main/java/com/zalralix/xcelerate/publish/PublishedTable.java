/*
 * Maintains the PublishedAssets table. For each publish key held in the companion PubKeyTable, it
 * records the sub-assets (type, id, version, date) that were published under that key. Inserts and
 * most deletes go through catalog-manager addrows/deleterows commands, built as numbered FTValList
 * arguments. Bulk deletes and lookups use raw SQL joined to the key table on pubkeyid. Almost
 * every operation first writes, looks up or invalidates the key in keyTable and only then edits
 * rows here, so the two tables stay in step through call order. Publishing a batch also dispatches
 * asset-statistics events, deferred to commit when a transaction block is active.
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.query.AssetStatisticsAction;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionCallback;
import com.ralbevex.cs.core.db.TransactionEvent;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.zalralix.basic.event.AssetStatisticsEventListner;
import com.zalralix.basic.event.AssetStatisticsItem;
import com.zalralix.basic.event.AssetStatisticsItemImpl;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetStatisticsEventRegistry;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.interfaces.IPublishPoints;
import com.zalralix.xcelerate.interfaces.IPublishSubAsset;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;
import com.zalralix.xcelerate.interfaces.IPublishedAsset;
import com.zalralix.xcelerate.interfaces.IPublishedAssets;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class PublishedTable extends BaseTable
{
    /**
     * The runtime name of the table.
     */
    static final public String PBTABLENAME = "PublishedAssets";
    
    // Fields
    private static final String idField           = "id";
    /**
     * Holds the PubKeyTable id a row belongs to; rows are grouped, joined and bulk-deleted by this
     * value.
     */
    private static final String pubKeyField       = "pubkeyid";
    private static final String assetTypeField    = "assettype";
    private static final String assetIDField      = "assetid";
    private static final String assetVersionField = "assetversion";
    /**
     * Compared against the live asset's date in the approved-asset subquery, where an older stored
     * date marks the asset as changed since publish.
     */
    private static final String assetDateField    = "assetdate";

    /**
     * Built in the constructor over the same ICS; every key write, lookup, invalidation and
     * removal in this class goes through it.
     */
    private PubKeyTable keyTable;

    /**
     * These getters expose the column names so callers can build SQL against this table without
     * copying the literals.
     */
    public static String getIDColumn(){return idField;}
    public static String getPubKeyColumn(){return pubKeyField;}
    public static String getAssetTypeColumn(){return assetTypeField;}
    public static String getAssetIDColumn(){return assetIDField;}
    public static String getAssetVersionColumn(){return assetVersionField;}
    public static String getAssetDateColumn(){return assetDateField;}
    
    public PublishedTable(ICS ics)
    {
        super(ics,PBTABLENAME);
        keyTable = new PubKeyTable(ics);
    }

    public void install(String acllist) throws AssetException
    {
        FTValList args = new FTValList();
	// The null keyword is read from properties and given a leading space at the next step, so it
	// can be appended straight after a type, as with notnullstr.
	String nullstr = XcelProperties.getRequiredProperty(
		this.getICS(),"cc.null");
	String vcstr = XcelProperties.getRequiredProperty(
		this.getICS(),"cc.varchar");
	nullstr = " " + nullstr;
	String notnullstr = " NOT NULL";

        args.setValString("ftcmd","createtable");
        args.setValString("aclList",acllist);
        args.setValString("systable","obj");
        args.setValString("tablename",this.getTableName());
        args.setValString("uploadDir","/");
        String longstr = "BIGINT";
        // Asset type values are stored in a 32-character varchar column.
        String strstr = vcstr + "(32)";
        String datestr = XcelProperties.getRequiredProperty(
		this.getICS(),"cc.datetime");
        // The catalog manager reads colnameN/colvalueN pairs; the post-increment sits in the
        // colvalue call so each name and value share the same N (0 through 4).
        int col=0;

        // the pubkeyid field; a foreign key to the key table
        args.setValString("colname"+col,pubKeyField);
        args.setValString("colvalue"+col++,longstr + notnullstr);

        // the assettype field; NOT NULL
        args.setValString("colname"+col,assetTypeField);
        args.setValString("colvalue"+col++,strstr + notnullstr);

        // the assetid field; NOT NULL
        args.setValString("colname"+col,assetIDField);
        args.setValString("colvalue"+col++,longstr + notnullstr);

        // the assetversion field; possibly NULL
        args.setValString("colname"+col,assetVersionField);
        args.setValString("colvalue"+col++,longstr+nullstr);

        args.setValString("colname"+col,assetDateField);
        args.setValString("colvalue"+col++,datestr + notnullstr);

        // now create the table
        this.callCatalogManager(args);

	// indexes on (assetid, assetversion) and on (pubkeyid)
	executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() +
		" (" + assetIDField + ',' + assetVersionField + ')');
	executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() +
		" (" + pubKeyField + ')');

	// The key table is installed last, so if creating this table or its indexes throws, the key
	// table is never created.
	keyTable.install(acllist);
    }
    
    public void deinstall() throws AssetException
    {
	AssetException ae = null;

	/*
            A failure to delete the PubKey table is rethrown only
	    after the main table has been deleted.
	*/
	try
	{
	    keyTable.deinstall();
	}
	catch(AssetException e)
	{
	    ae = e;
	}

        // The main table is deleted even when the key table's deinstall failed; that failure was
        // stored above and is rethrown after this step.
        FTValList args = new FTValList();

        args.setValString("ftcmd", "deletetable");
        args.setValString("tablename", this.getTableName());
        this.callCatalogManager(args);

	if(ae != null) throw ae;	// problem with PubKey table
    }

    /**
     * Caps the IN list of one DELETE; 450 ids become statements of 200, 200 and 50.
     */
    private static final int MAX_DELETE = 200;	// in a single query

    /**
     * Delete all rows relating to the given assets of one asset type.
     * Called when deletion of such assets is noted.
     */
    public void noteDeleteAssets(String assettype, Long[] ids) throws AssetException
    {
	// Returns the ids of the key rows removed for these assets; rows here that point at those keys
	// must go as well.
	Long[] pubkeys = this.keyTable.deleteAssets(assettype, ids);
	int i = 0;
	int ct=0;
	StringBuffer sb = new StringBuffer();

	// first, delete the rows of this table that refer to the removed keys

	for(i = 0; i < pubkeys.length;)
	{
	    // The flush runs at the top of the loop, once the buffer already holds 200 ids, before the
	    // next id is appended; any tail is flushed after the loop.
	    if(ct == MAX_DELETE)	// clear out this query
	    {
		deleteKeys(sb.toString()); ct = 0;
		sb = new StringBuffer();
	    }
	    if(ct>0) sb.append(",");
	    sb.append(pubkeys[i++]); ct++;
	}

	if(ct > 0) deleteKeys(sb.toString());

	// second, delete the rows of this table for the asset ids

	for(i = ct = 0, sb = new StringBuffer(); i < ids.length;)
	{
	    if(ct == MAX_DELETE)	// clear out this query
	    {
		deleteRows(sb.toString()); ct = 0;
		sb = new StringBuffer();
	    }
	    if(ct>0) sb.append(",");
	    sb.append(ids[i++]); ct++;
	}

	if(ct > 0) deleteRows(sb.toString());
    }

    /**
     * Takes a ready comma list of ids; the callers shown only call it with ct > 0, so the IN list
     * is never empty.
     */
    protected void deleteKeys(String where) throws AssetException
    {
	executeSQL("DELETE FROM " + getTableName() + " WHERE " +
		pubKeyField + " IN (" + where + ")");
    }

    /**
     * The WHERE clause tests only assetid.
     */
    protected void deleteRows(String where) throws AssetException
    {
	executeSQL("DELETE FROM " + getTableName() + " WHERE " +
		assetIDField + " IN (" + where + ")");
    }

    /**
     * Collects the primary-key ids of every row under each asset's key into one deleterows
     * command, as id0, id1, and so on. The "Dont fail" flag lets rows already gone pass without
     * error.
     */
    public void removeAssetPublishRecord(Long target,IPublishedAssets assets)
	throws AssetException
    {
	FTValList args = new FTValList();
	args.setValString("ftcmd","deleterows");
	args.setValString("tablename",getTableName());

	args.setValString("Dont fail if row not found" ,"yes");

	int col = 0;		// the deleterows call's argument
	Enumeration e = assets.getAssets();
	try
	{
	    while (e.hasMoreElements())
	    {
		IPublishedAsset pba = (IPublishedAsset) e.nextElement();

		// Returns null when the target has no key row for this asset.
		Long key = keyTable.lookup(target,pba.getKey());

		/*
		    If the key doesn't exist in the db then we don't have
		    anything in the db to delete.
		*/
		if (key==null)
		{
		    continue;
		}

		/* For every IPublishedAsset, select the row ids for its key
		   and delete the rows by their primary key. */
		IList l = querySQL("SELECT " + idField + " FROM " +
		    getTableName() + " WHERE " + pubKeyField + "=" + key);

		if (l.hasData())
		{
		    // IList rows are numbered from 1; the loop ends when moveToRow returns false.
		    for(int i=0; l.moveToRow(3, i+1); i++ )
		    {
			args.setValString(idField + col, l.getValue(idField));
			col++;
		    }
		}
		else
		{
		    // nothing left to delete for this key
		    continue;
		}

		// if the tag is large, run in several pieces to avoid string
		// size restrictions in the content server

		if(col > 1000)
		{
		    callCatalogManager(args);
		    col = 0;
		    args.removeAll();
		    args.setValString("ftcmd","deleterows");
		    args.setValString("tablename",getTableName());
		    args.setValString("Dont fail if row not found" ,"yes");
		}
	    }
	}
	catch(NoSuchFieldException nsfe)
	{
	    getICS().SetErrno(-12001);
	    throw new AssetException(nsfe.getMessage());
	}

	// Sends the last partial batch; when nothing was collected, no command is issued.
	if(col>0) callCatalogManager(args);
    }

    /**
     * Writes the key first to obtain its id, then adds one row per sub-asset in a single addrows
     * call, with column suffixes 0, 1, 2 and so on. This overload sends no statistics event.
     */
    public void addAssetPublishRecord(Long target,IPublishedAsset pa)
	throws AssetException
    {
	FTValList args = new FTValList();
	args.setValString("ftcmd","addrows");
	args.setValString("tablename",getTableName());

	int col = 0;		// the addrows call's argument

	IPublishSubAssets sub = pa.getSubAssets();

	// publish status id: 2 when incomplete, 1 when complete
	Long keyid = keyTable.write(target, pa.getKey(),
		sub.isIncomplete() ? 2 : 1);

	for(Enumeration e = sub.getAll(); e.hasMoreElements();)
	{
	    IPublishSubAsset sasset = (IPublishSubAsset) e.nextElement();

	    args.setValString(pubKeyField+col,keyid.toString());
	    args.setValString(assetTypeField+col,sasset.getAssetType());
	    args.setValString(assetIDField+col,sasset.getAssetID().toString());

	    // When the version is null its column is left out, so the row keeps NULL in the nullable
	    // assetversion column.
	    if(sasset.getAssetVersion() != null)
		args.setValString(assetVersionField+col,sasset.getAssetVersion()
			.toString());

	    args.setValString(assetDateField+col,sasset.getAssetDate());

	    col++;
	}

	// A key with no sub-assets still gets its key row written, but no rows are added here.
	if(col > 0) callCatalogManager(args);
    }
    
    /**
     * Batch form: every asset's key is written before its sub-asset rows are queued, and all rows
     * share one addrows command until the size limit forces a flush.
     */
    public void addAssetPublishRecord(Long target, IPublishedAssets pas) throws AssetException
    {
        FTValList args = new FTValList();
        args.setValString("ftcmd","addrows");
        args.setValString("tablename",getTableName());
        
        List<AssetId> publishedAssets = new ArrayList<AssetId>();

        int col = 0;            // the addrows call's argument
        Enumeration enu = pas.getAssets();
        while(enu.hasMoreElements())
        {
            IPublishedAsset pa = (IPublishedAsset) enu.nextElement();
            IPublishSubAssets sub = pa.getSubAssets();
            // publish status id: 2 when incomplete, 1 when complete
            Long keyid = keyTable.write(target, pa.getKey(),
                    sub.isIncomplete() ? 2 : 1);

            for(Enumeration e = sub.getAll(); e.hasMoreElements();)
            {
                IPublishSubAsset sasset = (IPublishSubAsset) e.nextElement();

                args.setValString(pubKeyField+col,keyid.toString());
                args.setValString(assetTypeField+col,sasset.getAssetType());
                args.setValString(assetIDField+col,sasset.getAssetID().toString());

                if(sasset.getAssetVersion() != null)
                    args.setValString(assetVersionField+col,sasset.getAssetVersion()
                            .toString());

                args.setValString(assetDateField+col,sasset.getAssetDate());
                
                // Each published sub-asset is recorded for the event; the list keeps duplicates
                // when one sub-asset appears under several keys.
                publishedAssets.add(new AssetIdImpl(sasset.getAssetType(), sasset.getAssetID().longValue()));
                col++;
            }
            
            // if the tag is large, run in several pieces to avoid string
            // size restrictions in the content server

            if(col > 1000)
            {
                    callCatalogManager(args);
                    col = 0;
            	    args.removeAll();
            	    args.setValString("ftcmd","addrows");
            	    args.setValString("tablename",getTableName());
            }
        }

        if(col > 0) callCatalogManager(args);
        
        // Runs only after every addrows call has returned; if any call throws, no event is sent.
        _fireAssetsPublishedEvent(publishedAssets);
    }
    
    /**
     * Creates the statistics registry table and registers the listener when the table is missing.
     * An EventException raised there is caught without action, so publishing goes on.
     */
    private void _fireAssetsPublishedEvent(final List<AssetId> publishedAssets)
    {
        final AssetStatisticsEventRegistry registry = new AssetStatisticsEventRegistry();
        if (!registry.isTableExist(getICS()))
        {
            try
            {
                registry.install(getICS());
                registry.registerListener(new AssetStatisticsEventListner(), true);
            }
            catch (final EventException e) 
            { }
        }
        
        // Inside a transaction block, dispatch is deferred to POST_COMMIT with GLOBAL scope, so a
        // rolled-back publish sends no events. Without a block, events go out at once.
        TransactionBlock blk = TransactionBlockFct.getCurrentBlock();
        if (null != blk)
        {
            // dispatch only after the surrounding transaction commits
            blk.registerCallback(TransactionEvent.POST_COMMIT, new TransactionCallback() 
            {
                public void execute() throws Exception
                {
                    _fireAssetStaticsEvent(registry, publishedAssets);
                }
            }, TransactionBlock.Scope.GLOBAL);
        }
        else
        {
            _fireAssetStaticsEvent(registry, publishedAssets);
        }
    }
    
    /**
     * The user is taken from the pubsess session object and falls back to the username session
     * variable when that value is blank or the session is absent.
     */
    private void _fireAssetStaticsEvent(AssetStatisticsEventRegistry registry, List<AssetId> publishedAssets)
    {
        try
        {
            SimpleDispatcher<AssetStatisticsItem, AssetStatisticsEventRegistry> dispatcher = new SimpleDispatcher<AssetStatisticsItem, AssetStatisticsEventRegistry>();
            dispatcher.setRegistry(registry);
            
            String username = getICS().GetSSVar("username");
            PubSession pubSession = (PubSession) getICS().GetObj("pubsess");
            String sessionUser = (pubSession != null) ? pubSession.getUser() : null;
            if (!Utilities.goodString(sessionUser))
            {
                sessionUser = username;
            }
            
            for (AssetId assetId : publishedAssets)
            {
                // Each item gets its own timestamp, and the site name is looked up again for every
                // item.
                AssetStatisticsItemImpl assetStaticsItem = new AssetStatisticsItemImpl(assetId, null, sessionUser, 
                        new Date(), AssetStatisticsAction.PUBLISHED, _getCurrentSiteName(getICS()));
                assetStaticsItem.setICS(getICS());
                dispatcher.dispatchEvent(assetStaticsItem);
            }
        }
        catch (EventException ee) 
        {
           // The first failed dispatch skips the remaining items; the failure is reported through
           // errno rather than thrown.
           getICS().SetErrno(ErrorCode.m_iEventFailed);
        }
    }
    
    /**
     * Prefers the primarypubid request variable over the pubid session variable. It returns null
     * when neither is set or no publication has that id.
     */
    private static String _getCurrentSiteName(ICS ics)
    {
        String ret = null;
        
        String pubid = ics.GetVar("primarypubid");
        if (pubid == null) pubid = ics.GetSSVar("pubid");
        if (null != pubid)
        {
            Publication p = Publication.Load(ics, "id", pubid);
            if(null != p)
            {
                ret = p.GetName();
            }
        }
        
        return ret;
    }
    
    /**
     * Record a publish key for the target with publish status id 0.
     */
    public void recordKey(Long target, IPublishKey key) throws AssetException
    {
	keyTable.write(target, key, 0);
    }

    /**
     * Delete all rows corresponding to the passed key.
     */
    public void invalidateKey(Long targetID,IPublishKey key) 
	throws AssetException
    {
	// Returns null when the key has no row; otherwise every row under the returned key id is
	// deleted.
	Long pubKeyID = keyTable.invalidate(targetID, key);
	if(pubKeyID == null) return;	// nothing to invalidate

        String sql = "DELETE FROM " + getTableName() + " WHERE " +
                pubKeyField + "=" + pubKeyID;
        executeSQL(sql);
    }

    /**
     * For each key row returned by invalidateAll, this table's id column is tested against that
     * key id. Matching ids are queued in one deleterows command, sent only when count is above
     * zero.
     */
    public void invalidateAllKeys(Long targetID) throws AssetException
    {
	IList il = keyTable.invalidateAll(targetID);
	int count = 0;
	FTValList args = new FTValList();
	args.setValString("ftcmd","deleterows");
	args.setValString("tablename",getTableName());

	try
	{
	    for(int i=0; il.moveToRow(3, i+1); i++ )
	    {
	        String keyid = il.getValue(PubKeyTable.getIDColumn());
		String sql = "SELECT * FROM " + getTableName() +
		    " WHERE " + idField + "=" + keyid;

	        IList testx = querySQL(sql);
		if(testx.hasData())
	        {
	            args.setValString(idField+count,keyid);
		    count++;
	        }
	    }
	}
	catch(NoSuchFieldException e)
	{
	    getICS().SetErrno(-12001);
	    throw new AssetException(e.getMessage());
	}

	if(count>0) callCatalogManager(args);
    }

    /**
     * The EXISTS subquery holds when the stored row for a child asset has a different version, or
     * an older date, than the live child. For example, stored version 3 against live version 4
     * counts the asset. The caller's column and table fragments are inserted as given, so they
     * must be valid SQL for the joined tables.
     */
    public int countApprovedAssets(Long pubID, String childIDcol,
	String childIDverCol, String childDateCol, String chldTblTargetIDCol,
	String joinTbls,
	String parentSearchCol, String joinCriteria, String retdTblsAll,
	String retdJoinsAll, String retdTblsApprvd, String retdJoinsApprvd,
	String srcTblKeyCol) 
	throws AssetException
    {
	String pbTbl = getTableName();
	String pbSubQuery =
	"EXISTS(" +
	    "SELECT 'x' FROM " +
		retdTblsAll +
	    " WHERE " +
		pbTbl + "." + assetIDField + "=" + childIDcol + " AND " +
		retdJoinsAll +
		" AND " +
		"(" +
		    pbTbl + "." + assetVersionField + "!=" +
			childIDverCol + 
		" OR " +
		    pbTbl + "." + assetDateField + "<" +
			childDateCol +
		")" +
	    ")";
	// This table's pubkeyid is passed as the column to join to the key table. The last argument
	// puts this table's name before srcTblKeyCol with a comma.
	String keyTblIDcol = pbTbl + "." + pubKeyField;
	return keyTable.countApprovedAssets(pubID, pbTbl,
	    pbSubQuery, keyTblIDcol,
	    chldTblTargetIDCol,
	    retdTblsApprvd,
	    retdJoinsApprvd,
	    joinTbls,
	    joinCriteria,
	    parentSearchCol,
	    pbTbl + "," + srcTblKeyCol);
    }
			

    /**
     * Builds the same subquery as countApprovedAssets, so the count and the returned keys use the
     * same condition.
     */
    public IPublishKey[] findApprovedAssets(Long pubID, String childIDcol,
	String childIDverCol, String childDateCol, String chldTblTargetIDCol,
	String joinTbls,
	String parentSearchCol, String joinCriteria, String retdTblsAll,
	String retdJoinsAll, String retdTblsApprvd, String retdJoinsApprvd,
	String srcTblKeyCol) 
	throws AssetException
    {
	String pbTbl = getTableName();
	String pbSubQuery =
	"EXISTS(" +
	    "SELECT 'x' FROM " +
		retdTblsAll +
	    " WHERE " +
		pbTbl + "." + assetIDField + "=" + childIDcol + " AND " +
		retdJoinsAll +
		" AND " +
		"(" +
		    pbTbl + "." + assetVersionField + "!=" +
			childIDverCol + 
		" OR " +
		    pbTbl + "." + assetDateField + "<" +
			childDateCol +
		")" +
	    ")";
	String keyTblIDcol = pbTbl + "." + pubKeyField;
	return keyTable.findApprovedAssets(pubID, pbTbl,
	    pbSubQuery, keyTblIDcol,
	    chldTblTargetIDCol,
	    retdTblsApprvd,
	    retdJoinsApprvd,
	    joinTbls,
	    joinCriteria,
	    parentSearchCol,
	    pbTbl + "," + srcTblKeyCol);
    }
			

    /**
     * Returns true when no key record exists for the given target and key.
     */
    public boolean checkUnknownKey(Long id,IPublishKey k)
	throws AssetException
    {
	// Returns true when lookup finds no key row for this target.
	Long l = keyTable.lookup(id,k);

	if(l==null) return true;

	return false;
    }

    /**
     * Rows here are deleted first, through a correlated EXISTS against the key table; once the key
     * rows are gone, that join would match nothing.
     */
    public void deleteTarget(Long targetID) throws AssetException
    {
	String pbTbl = getTableName();
	String pktTbl = keyTable.getTableName();
	executeSQL(
	    "delete from " + pbTbl + 
	    " where exists " +
		" (select 2 from " + pktTbl + " pkt where " +
		    pbTbl + "." + pubKeyField + "=pkt.id and " +
			"pkt.targetid=" + targetID +
		")",
	    pbTbl
	    );

	keyTable.deleteTargetRows(targetID);
    }

    public IPublishPoints getPermanentPublishPoints(Long targetID, Long assetID)
	throws AssetException
    {
	// The permanent keys for this target and asset are copied one by one into a new PublishPoints.
	IPublishKey[] pks = keyTable.getPermanent(targetID, assetID);

	IPublishPoints pp = new PublishPoints();
	for(int i=0; i < pks.length; i++) pp.add(pks[i]);
	
	return pp;
    }

    public void setPermanentPublishPoints(Long targetID,
	Long assetID, IPublishPoints points)
	throws AssetException
    {
	IPublishKey[] pks = keyTable.getPermanent(targetID, assetID);
	int i = 0;
	/* First, remove existing permanent relationships that are no longer
	   needed */
	for(i=0; i < pks.length; i++)
	    if(!points.isMember(pks[i]))
	    {
		// remove returns the id of the deleted key row, which is then used to delete the rows that
		// depended on it.
		Long id = keyTable.remove(targetID, pks[i]);
		executeSQL("DELETE FROM " + getTableName() + " WHERE " +
			pubKeyField + "=" + id);
	    }

	/* Second, write permanent relationships for all permanent roots */
	pks = points.getAllPermanentRoots();
	// Every permanent root is written with the extra true flag, including roots that were already
	// permanent.
	for(i=0; i < pks.length; i++)
	    keyTable.write(targetID,pks[i],0, true);
    }

    public Long[] findPublishedTargets(String assetType, Long assetID) 
	throws AssetException
    {
	String pubTableName = getTableName();
	String assetTypeCol = pubTableName + "." + assetTypeField;
	String assetIDCol = pubTableName + "." + assetIDField;
	String pubKeyCol = pubTableName + "." + pubKeyField;
	String targetTable = keyTable.getTableName();
	String targetCol = targetTable + "." + PubKeyTable.getTargetIDColumn();
	String targetKeyCol = targetTable + "." + PubKeyTable.getIDColumn();
        // DISTINCT lists each target once, even when the asset sits under several keys. The asset
        // type is quoted through quoteSQLString, and the id comes from a Long.
        String sql="SELECT DISTINCT " +
	    targetCol +
	    " FROM " + pubTableName + "," + targetTable +
	    " WHERE " +
		pubKeyCol + "=" + targetKeyCol +
		" AND " +
		assetIDCol + "=" + assetID.toString() +
		" AND " +
		assetTypeCol + "=" + quoteSQLString(assetType);

	IList x = querySQL(sql, targetTable);

	try
	{
	    // The array is sized from numRows and filled from row 1 onward.
	    Long[] rval = new Long[x.numRows()];
	    int i = 0;
	    while(x.moveToRow(3, i+1))
	        rval[i++] =
			new Long(x.getValue(PubKeyTable.getTargetIDColumn()));
	    return rval;
	}
	catch(NoSuchFieldException e)
	{
	    e.printStackTrace();
	    getICS().SetErrno(-12001);
	    throw new AssetException(e.getMessage(),false);
	}
    }

    public IList getAssetRows(String assetType, String assetList)
	throws AssetException
    {
	String pubTableName = getTableName();
	String assetTypeCol = pubTableName + "." + assetTypeField;
	String assetIDCol = pubTableName + "." + assetIDField;
	String pubKeyCol = pubTableName + "." + pubKeyField;

	String assetVerCol = pubTableName + "." + assetVersionField;
	String assetDateCol = pubTableName + "." + assetDateField;

	String targetTable = keyTable.getTableName();
	String targetCol = targetTable + "." + PubKeyTable.getTargetIDColumn();
	String targetKeyCol = targetTable + "." + PubKeyTable.getIDColumn();

        // Returns target, assetid, assetversion and assetdate for the given ids of one type,
        // newest date first. The id list is checked by toIdList before it is placed in the IN
        // clause.
        String sql="SELECT DISTINCT " +
	    targetCol + " AS target," +
	    assetIDCol + " AS assetid," +
	    assetVerCol + " AS assetversion," +
	    assetDateCol + " AS assetdate" + 
	    " FROM " + pubTableName + "," + targetTable +
	    " WHERE " +
		pubKeyCol + "=" + targetKeyCol +
		" AND " +
		assetIDCol + " IN(" + toIdList(assetList) + ") AND " +
		assetTypeCol + "=" + quoteSQLString(assetType) +
	    " order by assetdate desc";

	return querySQL(sql, targetTable);
    }

    /**
     * Splits on commas, skips blank pieces and re-emits each piece as a parsed long. For example,
     * "12, ,007" becomes "12,7", while "12,x" throws an AssetException naming x. A null list
     * returns null.
     */
    private static String toIdList(String list) throws AssetException
    {
	if(list == null) return null;
	StringBuilder sb = new StringBuilder();
	for(String s : list.split(","))
	{
	    String t = s.trim();
	    if(t.length() == 0) continue;
	    try
	    {
		long v = Long.parseLong(t);
		if(sb.length() > 0) sb.append(',');
		sb.append(v);
	    }
	    catch(NumberFormatException e)
	    {
		throw new AssetException("Invalid asset id: " + t);
	    }
	}
	return sb.toString();
    }

}
