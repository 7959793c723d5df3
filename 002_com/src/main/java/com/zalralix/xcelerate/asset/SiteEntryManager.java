/*
 * Manages SiteEntry assets, each of which is a row in the asset table paired with a SiteCatalog
 * page entry keyed by the asset's pagename. install appends the type's columns to the schema. The
 * read and delete methods hold a per-asset lock from the lock manager created in setupReferences.
 * saveNoLocks writes the row through the superclass first and then removes and re-adds the
 * SiteCatalog entry, undoing the row change when the catalog step fails outside a transaction
 * block. The remaining methods describe the type's fields for forms and the asset API, and keep
 * the references from SiteEntry rows to CSElement assets and controllers in step.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.framework.objects.SiteCatalog;
import com.zalralix.xcelerate.common.SiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.ISiteEntryAssetManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * setupReferences must run before read or delete, because both call lockManager, which starts as
 * null.
 */
public class SiteEntryManager extends AssetManager implements ISiteEntryAssetManager
{
	
    public static final String        NAME                       = "name";

    /**
     * Not one of the columns in SiteEntryDef; getElementName reads it through Get on an asset
     * loaded by read.
     */
    private static final String       ROOTELEMENT                = "rootelement";

    //Site Catalog info
    private static final String       PAGENAME                   = "pagename";

    /**
     * Holds the numeric id of a CSElement asset; the dependency, referrer and clearing queries
     * below all match on this column.
     */
    private static final String       CSELEMENT_ID                   = "cselement_id";

    /**
     * Asset type name compared against the incoming type in listAssetReferers,
     * getAssetsReferringToAssets and removeAssetDependency, and used as the dependency type in
     * getAssetDependencies.
     */
    private static final String       CSELEMENT_ASSETTYPE                   = "CSElement";	
    
    private static final String       CATEGORY                = "category";
    
    /**
     * One-character column whose allowed values are "y" and "n", as offered by inspect and
     * _getWrapper.
     */
    private static final String       WRAPPER = "cs_wrapper";
    
    /**
     * Stores a controller name, not an id; getAssetDependencies turns it into an id through
     * ControllerAssetManager.
     */
    private static final String       CONTROLLERNAME = "controller";
    
    private static final String       CHILDCONTROLLERS = "ccontrollers";
    
    public final static String        PUBLICATIONNAME            = "PublicationName";
    
    /**
     * Order matters: install gives index 0 a unique-not-null constraint, index 1 not-null, and
     * every later index nullable. Inserting a column at the front would therefore move the
     * uniqueness rule off name.
     */
    private static final AssetColDef[] SiteEntryDef               = {
        new AssetColDef(NAME, Types.VARCHAR, 255, true, false),
        new AssetColDef(PAGENAME, Types.VARCHAR, 255, true, false),
        new AssetColDef(CSELEMENT_ID, Types.BIGINT, -1, false, false),
        new AssetColDef(CATEGORY, Types.VARCHAR, 4, false, false, "Category"),
        new AssetColDef(WRAPPER, Types.VARCHAR, 1, false, false, "Wrapper Page"),
        new AssetColDef(CONTROLLERNAME, Types.VARCHAR, 255, false, false)
    };

    /**
     * Created per manager in setupReferences. The lock keys come from makeLockKey on the asset id,
     * so readers and deleters of the same asset share one lock.
     */
    private ILockManager              lockManager                = null;

 
    public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager, String assetInstanceName) throws AssetException
    {
        super.setupReferences(cs, assetTypeManager, assetInstanceName);
        lockManager = LockManagerFactory.make(cs);
    }

    public ComplexAsset create()
    {
        // A null id is passed through to SiteEntryInstance; whether one is assigned later is left
        // to that class.
        return create(null);
    }

    public ComplexAsset create(Long id)
    {

        SiteEntryInstance ti = new SiteEntryInstance(csHandle, assetPrimaryTableName, id);
        return ti;
    }

    public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException
    {
    	// constraint kinds: 3 = unique not null, 2 = not null, 1 = null
    	Vector cc_Unique_NotNull = new Vector(2);
    	cc_Unique_NotNull.addElement(new ColumnConstraint(csHandle, 3));
    	ColumnDefinition coldef;
    	Vector cc_NotNull;

    	// name gets the unique, not-null constraint, which matches setNameMustBeUnique(true) in
    	// getAssetTypeProperties.
    	coldef = SiteEntryDef[0].makeColDef(csHandle, cc_Unique_NotNull);
    	schema.addElement(coldef);
    	
    	cc_NotNull = new Vector(2);
    	cc_NotNull.addElement(new ColumnConstraint(csHandle, 2));

    	coldef = SiteEntryDef[1].makeColDef(csHandle, cc_NotNull);
    	schema.addElement(coldef);
    	
    	Vector cc_Null = new Vector(2);
    	cc_Null.addElement(new ColumnConstraint(csHandle, 1));
    	    	    	    	    	
    	// Starts at 2 because the first two columns were added above with stricter constraints.
    	// All of the remaining four share the single cc_Null vector.
    	for (int i = 2; i < SiteEntryDef.length ; i++)
    	{
    		coldef = SiteEntryDef[i].makeColDef(csHandle, cc_Null);
    		schema.addElement(coldef);
    	}
    	// The base install receives the same vector with these six column definitions already
    	// appended.
    	super.install(schema, uploadDir, aclList, bTrack);
    }

    public void deinstall() throws AssetException
    {
        super.deinstall();
    }

    public void delete(ComplexAsset ai) throws AssetException
    {
    	
        // With a null asset id nothing happens: no lock is taken, no catalog entry is removed and
        // no row is deleted.
        String assetID = ai.getAssetID();
        if (assetID != null)
        {
            String lockKey = makeLockKey(assetID);
            lockManager.enterWriteLock(lockKey);
            try
            {
	            String pagename[] = new String[1];
	            pagename[0] = ((SiteEntryInstance)ai).get(PAGENAME);
	            // The SiteCatalog entry is removed before the base delete and its return code is
	            // not checked. A failure in super.delete still leaves the catalog entry gone.
	            SiteCatalog.remove(csHandle, pagename);
	            super.delete(ai);
            }
            finally 	
            {
            	// Runs even when either step throws, so the write lock is never left held.
            	lockManager.leaveWriteLock(lockKey);
            }
        }
    }

    /**
     * One read lock covers both the base row read and the SiteCatalog lookup, so no writer holding
     * the same key can change the asset between the two.
     */
    public void read(ComplexAsset ai, String assetID, int deptype, int loadoption) throws AssetException
    {
        String lockKey = makeLockKey(assetID);
        lockManager.enterReadLock(lockKey);
        try
        {
	        super.read(ai, assetID, deptype, loadoption);
	        readlocaldata((SiteEntryInstance) ai, deptype, loadoption);
        }
        finally
        {
        	lockManager.leaveReadLock(lockKey);
        }
    }

    public void read(ComplexAsset ai, FTValList list, int deptype, int loadoption) throws AssetException
    {
        super.read(ai, list, deptype, loadoption);
        // The id is taken only after the base read has filled ai. The lock therefore covers just
        // readlocaldata, and without an id no page data is loaded.
        String assetID = ai.getAssetID();
        if (assetID != null)
        {
            String lockKey = makeLockKey(assetID);
            lockManager.enterReadLock(lockKey);
            try
            {
	            readlocaldata((SiteEntryInstance) ai, deptype, loadoption);
            }
            finally
            {
            	lockManager.leaveReadLock(lockKey);
            }
        }
    }

    private void readlocaldata(SiteEntryInstance ai, int deptype, int loadoption) throws AssetException
    {
    	String pagename[] = new String[1];
        pagename[0] = ai.get(PAGENAME);
        // Looks up a one-element array of pagenames and uses only the first result.
        PageData[] pd = SiteCatalog.get(csHandle, pagename);
        if (pd.length>0 &&  pd[0] != null)
        {
            ai.setPageData(pd[0]);
        }
        else
        {
            // An errno of 0 or -101 is treated as no entry found: the asset is left without page
            // data and no exception is thrown. Any other errno aborts the read.
            if(csHandle.GetErrno() != 0 &&
                    csHandle.GetErrno() != -101 )
            {
                // couldn't read PageData, throw exception
                throw new AssetException("Can not read SiteCatalog info for SiteEntry " + pagename[0] + ". Error returned is " + csHandle.GetErrno());
            }
        }
    }

    /**
     * Any AssetException from create or read yields null instead of an exception, so a null result
     * can mean either a missing value or a failed read.
     */
    public String getElementName(String assetId) {
    	String name = null;
    	try {
	    	ComplexAsset ca = create();
	    	read(ca, assetId,3);
	    	name = ca.Get(ROOTELEMENT);
    	} catch(AssetException ae) {
    	}
    	return name;
    }
    public void saveNoLocks(ComplexAsset ai, boolean updateFlag, IAssetDataAccumulator ada) throws AssetException
    {
        boolean result = true;
        int ret = 0;
        String assetid = ai.getAssetID();
		SiteEntryInstance oldInst = null;
        // Short-circuit order matters: for a new object, load is skipped and oldInst stays null.
        // The else branch is only reached with oldInst loaded before any change, and that copy
        // serves as the rollback image.
        if (ai.newObject() || (oldInst = (SiteEntryInstance) load(assetid, 1)) == null)
        {
        	// Creating a new SiteEntry
            try
            {
	            // The row is written first, so a later SiteCatalog failure has a row to delete in
	            // the catch block below.
	            super.saveNoLocks(ai, updateFlag, ada);

	            PageData[] pagedata = new PageData[1];
                pagedata[0] = ((SiteEntryInstance) ai).getPageData();
                // check whether an existing SiteCatalog entry should be used
                SiteEntryInstance se = (SiteEntryInstance)SiteEntryInstance.class.cast(ai);
                
                // In this mode no page data is written: an entry for the pagename must already
                // exist and is left as it is.
                if(se.useExistingSiteCatalog())
                {
                  		boolean scExists = SiteCatalog.exists(csHandle, ai.get(PAGENAME));
                  		if(!scExists){
                  			throw new AssetException(XcelErrorCode.translate(csHandle, null, "dvin/UI/Admin/Error/NotExistingSiteEntry"));
                  		}
                }
                else
                {
	                Date sstime = pagedata[0].getSSCacheInfo().expireDate();
	    	        Date cstime = pagedata[0].getCSCacheInfo().expireDate();
	    	        // The CS cache expiry must not fall before the SS cache expiry. For example,
	    	        // SS expiring at 10:00 and CS at 09:00 sets errno -12078 and fails the save.
	    	        if (cstime.before(sstime))
	    	          {
	    	              csHandle.SetErrno(-12078);
	    	              throw new AssetException(XcelErrorCode.translate(csHandle, null, "dvin/Common/AT/CacheRuleConflict"));
	    	            }
	                String page[] = new String[1];
	                page[0] = ((SiteEntryInstance) ai).get(PAGENAME);
	                PageData[] pgData = SiteCatalog.get(csHandle, page);
	                // An entry already present under this pagename is removed first, so the add
	                // below replaces it instead of meeting an existing entry.
	                if(pgData!=null && pgData.length>0){
	                    // remove existing siteentry
	                    int errorcode = SiteCatalog.remove(csHandle, page);
	                    // Negative return codes count as failure; zero or positive counts as
	                    // success. The same rule applies to every SiteCatalog.add and remove
	                    // result checked in this method.
	                    if (errorcode < 0)
	                    {
	                        throw (new AssetException("SiteEntryManager:save failed to update SiteCatalog entry for" + ai.Get(NAME) + " error: " + errorcode));
	                    }
	                }
	
	                int errorcode = SiteCatalog.add(csHandle, pagedata);
	                if (errorcode < 0)
	                {
	                    throw (new AssetException("SiteEntryManager:save failed to update SiteCatalog for" + ai.Get(NAME) + " error: " + errorcode));
	                }
                }

            }
            catch (AssetException e)
            {
                // SiteCatalog failed, clean the SiteEntry object from RDBMS.
            	TransactionBlock block = TransactionBlockFct.getCurrentBlock();
            	// The row is deleted only when no transaction block is current. Inside a block, no
            	// delete is attempted here and the exception simply propagates.
            	if (null == block) 
            	{
            		// The errno is saved and restored around the cleanup delete, so the caller
            		// sees the original failure code (such as -12078) rather than one left by the
            		// delete.
            		int errno = csHandle.GetErrno();
                	try
                	{
                       	super.delete(ai);
                	}
                	catch (AssetException delete_e)
                	{
                	}
            		csHandle.SetErrno(errno);
            	}
            	// The original exception is rethrown even when the cleanup delete also failed;
            	// that second failure is discarded.
            	throw e;
            }
        }
        else
        {
        	// Saving an existing SiteEntry
            if (!ai.isVoided())
            {
            	// Update
                try
                {
                    // Update path: the row is saved, then the old catalog entry is removed without
                    // checking the result, so a missing entry is not an error. Only after that do
                    // the cache check and the add run.
                    super.saveNoLocks(ai, updateFlag, ada);

                    String page[] = new String[1];
                    page[0] = ((SiteEntryInstance) ai).get(PAGENAME);
                    SiteCatalog.remove(csHandle, page);
                    PageData[] pgdata = new PageData [1];
                    pgdata[0] = ((SiteEntryInstance) ai).getPageData();

                    Date sstime = pgdata[0].getSSCacheInfo().expireDate();
                    Date cstime = pgdata[0].getCSCacheInfo().expireDate();
                    
                    // Same expiry rule as on the create path; a conflict raises the exception and
                    // enters the rollback below.
                    if (cstime.before(sstime))
                    {
                        csHandle.SetErrno(-12078);
                        throw new AssetException(XcelErrorCode.translate(csHandle, null, "dvin/Common/AT/CacheRuleConflict"));
                    }

                    int errorcode = SiteCatalog.add(csHandle, pgdata);
                    if (errorcode < 0)
                    {
                        throw (new AssetException("SiteEntryManager:save failed to update SiteCatalog for" + ai.Get(NAME) + " error: " + errorcode));
                    }
                }
                catch (AssetException e)
                {
                	// Outside a transaction block, the row is restored by saving oldInst, the copy
                	// loaded before this update. The errno is kept around that save as in the
                	// create path.
                	TransactionBlock block = TransactionBlockFct.getCurrentBlock();
                	if (null == block) 
                	{
                    	int errno = csHandle.GetErrno();
                		try
                		{
	                        // SiteCatalog failed, rolling back the SiteEntry object from RDBMS.
	                        super.saveNoLocks(oldInst, updateFlag, ada);
                		}
                		catch (AssetException delete_e)
                		{
                		}
                		csHandle.SetErrno(errno);
                	}
                	throw e;
                }
            }
            else
            {
            	// Deletion
        		super.saveNoLocks(ai, updateFlag, ada);
                // Voided asset: the row is saved through the base first, then its SiteCatalog
                // entry is removed. A negative code throws before the CSElement reference is
                // cleared; -101 (no such page) does not, as clearing the reference saves the
                // voided asset again.
                String pagename[] = new String[1];
                pagename[0] = ((SiteEntryInstance) ai).get(PAGENAME);
                int errorcode = SiteCatalog.remove(csHandle, pagename);
                if (errorcode < 0 && errorcode != -101)
                {
                    throw (new AssetException("SiteEntryManager:save failed to update SiteCatalog for " + ai.Get(NAME) + " error: " + errorcode));
                }

        		// Passes ClearRows a query selecting only this asset's row, while it still refers to
        		// a CSElement, together with the cselement_id column name, the same pattern
        		// removeAssetDependency uses. A non-numeric asset id makes toIdLiteral throw first.
        		ClearRows("SELECT id FROM " + assetPrimaryTableName + " WHERE id=" + toIdLiteral(ai.getAssetID())
        				+ " AND cselement_id IS NOT NULL", "cselement_id");
            }
        }
    }


    public FTValList inspect(String subtype, FTValList inputfields, String pubid) throws AssetException
    {
    	// The caller's list is filled in place when given; a null input gets a fresh list.
    	FTValList fieldList = inputfields;
    	
        if (inputfields == null)
        {
        	fieldList = new FTValList();
        }
	
        try {
    		// Builds a spec string. With rows A=Alpha and B=Beta it ends as the UI form text
    		// followed by: editable optional string enum["A"="Alpha","B"="Beta"] and a trailing
    		// space.
    		String value = Asset.getUIForm(csHandle, getAssetTypeName(), CATEGORY, "Category");
        	value += "editable optional string enum[";
    	
        	FTValList where = new FTValList();
        	where.setValString("assettype", getAssetTypeName());
        	IList categoryCodes = ContentCatalog.Lookup( csHandle, "Category", where, null );
        	if ( null != categoryCodes && categoryCodes.hasData() )
        	{
        		// The first row is read before the loop; each later row is appended with a leading
        		// comma while moveToRow returns true.
        		value += "\"" + categoryCodes.getValue( "category" ) + "\"";
        		value += "=\"" + categoryCodes.getValue( "description" ) + "\"";
            
        		while ( categoryCodes.moveToRow( 1, 0 ) )
        		{
        			value += ",\"" + categoryCodes.getValue( "category" ) + "\"";
        			value += "=\"" + categoryCodes.getValue( "description" ) + "\"";
        		}
            
        		value += "] ";
        		// The category spec is set only when the lookup returned data; otherwise this
        		// method adds no category entry.
        		fieldList.setValString(CATEGORY, value);
        	}

        	if (categoryCodes != null)
        	{
        		// Runs whenever a list came back, even an empty one, registering its name with a
        		// null value.
        		csHandle.RegisterList(categoryCodes.getName(), null);
        	}
        } catch (NoSuchFieldException e) {
        	// This should not happen
        }
        fieldList.setValString("pagename", "editable required string 255");
        fieldList.setValString("cselement_id", " editable optional assetreference types [" + CSELEMENT_ASSETTYPE + "]");
        fieldList.setValString("cs_wrapper", " editable optional string enum [\"y\"=\"yes\",\"n\"=\"no\"]");
        fieldList.setValString(CONTROLLERNAME, "editable optional string 255");
        // Order: this type's own field specs first, then the SiteCatalogEntry fields, then the
        // superclass. The list returned is the one super.inspect hands back.
        SiteCatalogEntry.inspect(fieldList);
        fieldList = super.inspect(subtype, fieldList, pubid);
        return fieldList;
    }

	public IAssetTypeProperties getAssetTypeProperties() throws AssetException
	{
		IAssetTypeProperties props = new AssetTypeProperties();
		props.setCanAddSubtypes(false);
		props.setIsCoreAssetType(true);
		props.setRenderUsingTemplate(false);
		props.setNameMustBeUnique(true);
		return props;
	}
	/**
	 * Resolves the stored controller name into the asset id that getAssetDependencies records.
	 */
	private String _getControllerId(String controller) {
		return ControllerAssetManager.GetAssetId(csHandle, controller);
	}

	public void getAssetDependencies(AssetList al, ComplexAsset asset) 
		throws AssetException 
	{
		SiteEntryInstance se = (SiteEntryInstance)asset;
		
		// The controller dependency is added before the CSElement check, so the early return below
		// never skips it.
		String controller = asset.Get(CONTROLLERNAME);
		if (Utilities.goodString(controller))
			ComplexAsset.addToDepList(csHandle,al,"WCS_Controller",
										_getControllerId(controller));
		
		//siteinstance to cselement
		String csElementId = se.Get(CSELEMENT_ID);
		if (csElementId == null || csElementId.length() == 0)
			return;
		// The CSElement reference is recorded with dependency type "E". A null or empty id adds
		// nothing.
		ComplexAsset.addToDepList(csHandle, al, CSELEMENT_ASSETTYPE,csElementId, "E");
	}

	public void listAssetReferers(String assetType, String assetID, FTValList referringAssets) 
		throws AssetException 
	{
		IList list;
        try
        {
        	// Only CSElement targets are handled; any other type leaves referringAssets unchanged.
        	if (assetType.equals(CSELEMENT_ASSETTYPE)){
				list = QuerySQL(" SELECT id AS assetid FROM "+assetPrimaryTableName+" WHERE "+CSELEMENT_ID+"="+toIdLiteral(assetID));
				if (list != null && list.hasData())
				{
					// The first row is read before moveToRow is called. Each referring SiteEntry
					// id becomes a key whose value is the primary table name.
					do {
						referringAssets.setValString(list.getValue("assetid"), assetPrimaryTableName);
					} while(list.moveToRow(1, 0));
				}
				if(list!=null)
					csHandle.RegisterList(list.getName(), null);
        	}
        } catch (NoSuchFieldException e) {
        }
	}

	/**
	 * Upper bound on the ids placed in one IN list by getAssetsReferringToAssets.
	 */
	private static int max_in_query = 200;
	/**
	 * Batches CSElement ids into IN lists. With 450 of them, the 201st id flushes the first 200,
	 * the 401st flushes the next 200, and the last 50 are flushed after the loop. Ids of other
	 * types are skipped here and left to the superclass call.
	 */
	public void getAssetsReferringToAssets(Hashtable assets, FTValList referringAssets) throws AssetException
	  {
	      int count = 0;
	      StringBuffer sb = new StringBuffer();
	      java.util.Enumeration enoom = assets.keys();
	      while (enoom.hasMoreElements())
	      {
	          String assetID = (String) enoom.nextElement();
	          String assetType = (String)assets.get(assetID);
	          if (assetType.equals(CSELEMENT_ASSETTYPE))
	          {
	              if (count == max_in_query)
	              {
	                  addReferrers(referringAssets, sb.toString());
	                  count = 0;
	                  sb = new StringBuffer();
	              }
	              if (count>0)
	              {
	                  sb.append(",");
	              }
	              sb.append(toIdLiteral(assetID));
	              count++;
	          }
	      }
	      if (count > 0)
	      {
	          addReferrers(referringAssets, sb.toString());
	      }
	      super.getAssetsReferringToAssets(assets, referringAssets);
	  }
	protected void addReferrers(FTValList referringAssets, String whereClause) throws AssetException
	{
	  // whereClause is a comma list of numeric literals built by getAssetsReferringToAssets, for
	  // example 12,34,56.
	  AddRows(referringAssets,"SELECT id FROM "+assetPrimaryTableName+" WHERE " + CSELEMENT_ID + " IN (" + whereClause + ")");
	}	  	

	public void removeAssetDependency(String assetType, String assetID) throws AssetException {
		// Clears the cselement_id reference on every SiteEntry row that points at the given
		// CSElement; other asset types are ignored.
		if (assetType.equals(CSELEMENT_ASSETTYPE))
			ClearRows("SELECT id FROM "+assetPrimaryTableName+" WHERE "+CSELEMENT_ID+"="+toIdLiteral(assetID), CSELEMENT_ID);
	}

	/**
	 * Always returns the decimal form of a long or throws, so only digits and a sign reach the SQL
	 * text. "007" becomes "7"; "abc" or null raises AssetException naming the input.
	 */
	private static String toIdLiteral(String assetID) throws AssetException
	{
		try
		{
			return String.valueOf(Long.parseLong(assetID));
		}
		catch (NumberFormatException e)
		{
			throw new AssetException("Invalid asset id: " + assetID);
		}
	}
	public void deleteassetsNoLocks(Map assetids) throws AssetException
	{
		// pagenames need to get removed from SiteCatalog - get them *now* from
		// table. run sql to get list of pagenames for $ids.
		StringBuffer assets = new StringBuffer();
		// An empty map does nothing at all, not even the superclass delete.
		int num = assetids.size();
		if (num > 0)
		{
			boolean needscomma = false;
			Set keys = assetids.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext())
			{
				if (needscomma) {
					assets.append(",");
				}
				needscomma = true;
				String key = (String) it.next();
				// The map's values are used as the asset ids; its keys serve only for iteration.
				String  assetid = (String) assetids.get(key);
				assets.append(toIdLiteral(assetid));
			}
			String ids = assets.toString();
			// The pagenames are read before super.deleteassetsNoLocks, because after it runs the
			// rows holding them are gone.
			String query = "Select pagename from " + assetPrimaryTableName + " where " + "id" + " in ("+ ids + ")";
			IList pagenames = QuerySQL(query);
			try
			{
				if (pagenames != null && pagenames.hasData())
				{
					// The array is sized from numRows and filled until moveToRow returns false.
					String [] pnames = new String[pagenames.numRows()];
					int i = 0;
					while(pagenames.moveToRow(3, i+1))
					{
						pnames[i] = pagenames.getValue("pagename");
						i++;
					}
					SiteCatalog.remove(csHandle, pnames);
				}
				super.deleteassetsNoLocks(assetids);
			}
			catch (NoSuchFieldException ex)
			{
				// A missing pagename column aborts the whole delete before the superclass runs.
				throw new AssetException("SiteEntryManager.deleteassetsNoLocks exception " + ex);
			}
		}
	}

	public String[] getAssetTypesOnWhichIDepend () throws AssetException {
		String [] initialValue = super.getAssetTypesOnWhichIDepend();
		
		// A Hashtable removes duplicates, so CSElement appears once even if the superclass already
		// lists it. The returned order follows the Hashtable's keys, not the superclass order.
		Hashtable ht = new Hashtable();
		int i;
		for (i = 0; i < initialValue.length; i++) {
			ht.put(initialValue[i], initialValue[i]);
		}
		ht.put("CSElement", "CSElement");
		
		String[] rval = new String[ht.size()];
		i = 0;
		Enumeration enoom = ht.keys();
	    while (enoom.hasMoreElements())
	    {
	      rval[i++] = (String) enoom.nextElement();
	    }
		
		return rval;
	}
	



	public String getPageName(String siteEntryName) {
		// The site entry name and the pagename are the same string in both directions here.
		return siteEntryName;
	}

	public String getSiteEntryNameFromPageName(String pageName) {
		return pageName;
	}

	@Override
	protected List<AttributeDef> getAttributesDefinitions(String subType) {
		Log log=LogFactory.getLog("oracle.wcsites.xcelerate.template");
		List<AttributeDef> attributeList = new ArrayList<AttributeDef>();
		try{
			// If _getCategory throws first, nothing has been added and an empty list is returned;
			// a failure later returns the definitions added so far.
			attributeList.add(_getCategory(csHandle));
			attributeList.add(_getPageName(csHandle));
			attributeList.add(_getWrapper(csHandle));
			attributeList.add(_getCSElementId(csHandle));
			attributeList.add(_getController(csHandle));
			
			attributeList.add(SiteCatalogEntry.getAcl(csHandle));
			attributeList.add(SiteCatalogEntry.getCSCacheInfo(csHandle));
			attributeList.add(SiteCatalogEntry.getCSStatus(csHandle));
			attributeList.add(_getDefaultArgs());
			attributeList.add(_getPageCriteria());
			attributeList.add(SiteCatalogEntry.getRootElement(csHandle));
			attributeList.add(SiteCatalogEntry.getSSCacheInfo(csHandle));
			attributeList.add(SiteCatalogEntry.getPageletOnly(csHandle));
		}catch(NoSuchFieldException e){
			log.error("Unexpected failure reading attribute definitions ", e);
		}
		// The result is passed through cloneAttributeDefList rather than returning attributeList
		// directly.
		return cloneAttributeDefList(attributeList);
		
		
	}

	/**
	 * The default arguments as the asset API's site entry strategies read and write them: a list
	 * of DefaultArguments structs, each holding a name and a value.
	 */
	private static AttributeDef _getDefaultArgs() {
		Map<String, AttributeDef> fields = new HashMap<String, AttributeDef>();
		for (String name : new String[] { "name", "value" }) {
			AttributeDef field = new AttributeDefImpl(name, "", AttributeTypeEnum.STRING, false);
			field.setProperties(new AttributeDefProperties());
			fields.put(name, field);
		}
		AttributeDefProperties structProps = new AttributeDefProperties();
		structProps.setDataMap(fields);
		AttributeDef struct = new AttributeDefImpl("DefaultArguments", "", AttributeTypeEnum.STRUCT, false);
		struct.setProperties(structProps);
		AttributeDefProperties props = new AttributeDefProperties();
		props.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		props.setDataMap(new HashMap<String, AttributeDef>());
		props.getDataMap().put("DefaultArguments", struct);
		AttributeDef attdef = new AttributeDefImpl(SiteCatalogEntry.DEFAULTARGS, "", AttributeTypeEnum.STRUCT, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	/** The page criteria, a list of names. */
	private static AttributeDef _getPageCriteria() {
		AttributeDefProperties props = new AttributeDefProperties();
		props.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		AttributeDef attdef = new AttributeDefImpl(SiteCatalogEntry.PAGECRITERIA, "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	/**
	 * Extract attributeDef for Category attribute
	 * @param ics
	 * @return
	 * @throws NoSuchFieldException
	 */
	private AttributeDef _getCategory(ICS ics) throws NoSuchFieldException {

      // Look up the legal values.
      FTValList where = new FTValList();
      where.setValString("assettype", getAssetTypeName());
      IList categoryCodes = ContentCatalog.Lookup( ics, "Category", where, null );
      
      Map<String,String> categoryenumValues=new HashMap<String,String>();
      if ( null != categoryCodes && categoryCodes.hasData() ) {
	      int x=0;
	      // Runs exactly numRows times and calls moveToRow after each read. A repeated category
	      // code keeps the description from its last row in the map.
	      while ( x< categoryCodes.numRows()) {			
			String category = categoryCodes.getValue( "category" );
			String disp = categoryCodes.getValue( "description" );
			categoryenumValues.put(category, disp);
			x++;
			categoryCodes.moveToRow( 1, 0 );
	      }
      }
      if (categoryCodes != null) {
    	  ics.RegisterList(categoryCodes.getName(), null);
      }
      // build attributedef
      AttributeDefProperties.EnumData enumData=new AttributeDefProperties.EnumData(null, categoryenumValues);
      // The display name comes from Asset.getUIName with "Category" as the fallback argument,
      // unlike the other definitions, which use an empty display name.
      String displayName= Asset.getUIName(ics, getAssetTypeName(),CATEGORY, "Category");
      AttributeDef attdef=new AttributeDefImpl(CATEGORY, displayName, AttributeTypeEnum.STRING, false);
      attdef.setIsMetadataAttribute(true);
      AttributeDefProperties categoryProperties=new AttributeDefProperties();
      categoryProperties.setEnumData(enumData);
      attdef.setProperties(categoryProperties);
      return attdef;
	}

	/**
	 * Extract attributeDef for page name attribute
	 * @param ics
	 * @return
	 */
	private AttributeDef _getPageName(ICS ics) {
		AttributeDefProperties props=new AttributeDefProperties();
		// Matches the 255-character pagename column; the true argument below marks it required.
		props.setSize(255);
		// pagename is always required
	
		AttributeDef attdef=new AttributeDefImpl(PAGENAME, "", AttributeTypeEnum.STRING, true);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	/**
	 * Extract attributeDef for wrapper attribute
	 * @param ics
	 * @return
	 */
	private AttributeDef _getWrapper(ICS ics) {
		Map<String,String> wrapperValues=new HashMap<String,String>();
		// Same two values as the cs_wrapper spec in inspect.
		wrapperValues.put("y", "yes");
		wrapperValues.put("n", "no");
		AttributeDefProperties.EnumData enumData=new AttributeDefProperties.EnumData(null, wrapperValues);
		
		AttributeDefProperties props=new AttributeDefProperties();
		props.setEnumData(enumData);
		props.setEditable(true);
		AttributeDef attdef=new AttributeDefImpl(WRAPPER, "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	/**
	 * Extract attributeDef for CSElement ID attribute
	 * @param ics
	 * @return
	 */
	private AttributeDef _getCSElementId(ICS ics) {
		Map assetRefMap=new HashMap();
		// The asset reference map is keyed by this manager's primary table name with an empty
		// value.
		assetRefMap.put(assetPrimaryTableName, "");
		AttributeDefProperties props=new AttributeDefProperties();
		props.setAssetRef(assetRefMap);
		props.setEditable(true);
		AttributeDef attdef=new AttributeDefImpl(CSELEMENT_ID, "", AttributeTypeEnum.ASSET, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}
	/**
	 * Extract attributeDef for controller name attribute
	 * @param ics
	 * @return
	 */
	private AttributeDef _getController(ICS ics) {
		
		// Only the name, type and metadata flag are set; no size or enum properties are attached.
		AttributeDef attdef=new AttributeDefImpl(CONTROLLERNAME, "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		return attdef;
	}

	/**
	 * Static lookup of SiteEntry ids whose controller column equals the quoted name, excluding
	 * rows with status 'VO'. It returns an empty list when nothing matches.
	 */
	public static List<AssetId> getReferedControllers(ICS csHandle,String controllerName) {
			List<AssetId> ret = new ArrayList<AssetId>();
			String query = "SELECT id from SiteEntry where "+CONTROLLERNAME+" = "+Asset.quoteSQLString(csHandle, controllerName)+" AND status != 'VO'";
			IList list = csHandle.SQL("SiteEntry", query, "temp", -1, true, new StringBuffer());
			if (null != list && list.hasData()) {
				int i=1;
	    		// Rows are visited from index 1 until moveTo returns false. A row whose id cannot
	    		// be read is skipped rather than ending the loop.
	    		while (list.moveTo(i++)) {
	    			try {
						ret.add(new AssetIdImpl("SiteEntry", Long.parseLong(list.getValue("id"))));
					} catch (NoSuchFieldException e) {
					}
	    		}
	    	}
			return ret;
	}
	

}
