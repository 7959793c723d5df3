/*
 * Stores device repository data as BLOB rows in the DeviceRepository table, one row per repository
 * type, each with a T/F active flag. The constructor makes sure the table exists and registers its
 * columns. save inserts or updates a type's row, or with no data just activates it, then marks
 * every other type inactive and calls flushCache. Reads build a ConditionalExpression, run
 * selectTo, wrap the result in an FResultSet and turn each row into a snapshot
 * DeviceRepositoryObject in buildRepositoryObjects. flushCache clears the static device caches and
 * flushes the DEVICE_DETECTION pages; killCacheHash calls it as well.
 */
package COM.AldeNo.Mobility;

import COM.AldeNo.Cache.CacheHelper;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Cache.EHCacheInvalidationMemory;
import COM.AldeNo.Cache.SystemSatellite;
import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ComparisonCondition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.Operator;

import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import oracle.wcsites.preview.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public  class  DeviceRepository extends ftDBTable{
    
	/**
	 * Taken from the app in the constructor; every direct SQL and catalog manager call in this
	 * class goes through it.
	 */
	protected ICS ics;	
    public static final String storageTable = "DeviceRepository";    
    protected static final String name = "DefaultWURFL";
    protected String lookupSQL;
    protected String tableExistSQL;
    protected static final String _NAME_FLD = "name";
    private static final String URLREPOSITORY = "urlrepository";
    private static final String TRUE = "T"; 
    private static final String FALSE = "F"; 
    protected static final String SystemInfo = "SystemInfo";
    /**
     * Base directory for repository files: the xcelerate.defaultbase property joined with the
     * table name. It becomes the uploadDir when the table is created and the root of every folder
     * built in buildRepositoryObjects.
     */
    private final String storageDir;
    protected static final String _TYPE_FLD = "type";
    protected static final String _ACTIVE_FLD = "active";
    static Log log = LogFactory.getLog("oracle.wcsites.device");

    /**
     * DeviceRepository is stored in DeviceRepository table
     * @param ics
     */
    public DeviceRepository(ICS ics) {
        // The ICS must be a CS, because its manager is what the other constructor needs; any other
        // ICS fails the cast.
        this(((CS)ics).getManager());
    }

	@Override
	public String getKey() {
		// Primary key column that the base table operations use.
		return "id";
	}

    public DeviceRepository(ftAppLogic app) {
        super(app, storageTable);
        this.ics = app.getICS();

        if (app.getCatEngine() == null)
            app.getSysTable(storageTable);

        this.storageDir = Utilities.fileName(KeyValueStoreProvider.getStore().getValue("xcelerate.defaultbase").toString(), storageTable);
        // Any row in SystemInfo for this table name counts as "table exists" in isTableExist.
        this.tableExistSQL = "SELECT * from " + SystemInfo + " where tblname='" + storageTable + "'";
        // Creation failures here are only logged at info level, so construction carries on and
        // ensureTable gets a second chance.
        try {
            createTbl();
        }
        catch(Exception e) {
        	log.info(e);
        }

        this.app = app;            
        // The four columns are registered with the base class in the same order createTable
        // defines them.
        this.addColName("id", -1);
        this.addColName(_TYPE_FLD, -1);
        this.addColName(URLREPOSITORY, 30);
        this.addColName(_ACTIVE_FLD, -1);
        ensureTable();
    }
    
    /**
     * make sure that the table exists or create a new one.
     */
    private void ensureTable() 
    {
		// A catalog type of -1 means the table is still unknown, so creation is tried again and
		// any failure is logged as an error.
		int ret = app.getICS().GetCatalogType(storageTable);
        if(-1 == ret)
        {
        	log.info("FW_InvalidationMemory table not found. Creating.");
        	try{
        		createTbl();
        	}
        	catch(Exception e) {
        		log.error(e);
        	}
        }
    }
    
    /**
     * Guarded by the SystemInfo check, so calling it when the table already exists does nothing.
     */
    public void createTbl() throws Exception{     
        if (!isTableExist())
            createTable(new ArrayList());
    }

    @Override
    public  final  boolean createTable(List colDefList) {
        // Both app variables are set before the base createTable runs, pointing uploads at
        // storageDir with an empty ACL list.
        app.addNewVariable("uploadDir", this.storageDir); 
        app.addNewVariable("aclList", ""); 
        // id is the key column; type, urlrepository and active are string columns of length 255,
        // 255 and 2. Two characters are enough for the T/F flag.
        colDefList.add(new ColumnDefinition(app, "id", -5, (Integer)null, (Integer)null, new ColumnConstraint(app, 4)));
        colDefList.add(new ColumnDefinition(app, _TYPE_FLD, 12, new Integer(255), (Integer)null, new ColumnConstraint(app, 2)));
        colDefList.add(new ColumnDefinition(app, URLREPOSITORY, 12, new Integer(255), (Integer)null, new ColumnConstraint(app, 2)));
        colDefList.add(new ColumnDefinition(app, _ACTIVE_FLD, 12, new Integer(2), (Integer)null, new ColumnConstraint(app, 2)));
        boolean result =  super.createTable(colDefList);
        return  result;
    }

    protected boolean isTableExist() {
        boolean ret = false;
        PreparedStmt stmt = new  PreparedStmt(this.tableExistSQL, Collections.singletonList(SystemInfo));
        StatementParam param = stmt.newParam();
        // A null or empty list means the table is missing.
        IList result = (IList) this.ics.SQL(stmt, param, false);
        if(null != result && result.hasData())
            ret = true;    
        return ret;
    }     

    protected void callCatalogManager(FTValList lst) throws Exception {
        // Errno is cleared first so a stale error from an earlier call is not read as this call's
        // result.
        this.ics.ClearErrno();
        if (!this.ics.CatalogManager(lst)) {
            int result = this.ics.GetErrno();
            throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + storageTable + "'");
        }
        int result = this.ics.GetErrno();
        // Even after CatalogManager reports success, any errno other than 0 or -101 is turned into
        // an exception.
        if (result != 0 && result != -101) {
            throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + storageTable + "'");
        }
    }

	@Override
	public boolean systemt() {
		return false;
	}

	
    /**
     * Saves repository data of the given type, or activates the existing
     * entry of that type when no data is given.
     *
     * @param type    repository type
     * @param file    file the data is read from when no byte array is given
     * @param value byte array
     */
    public void save(String type, String file, byte[] value) {        
        // Bytes passed directly win over the file; the file is read only when no byte array is
        // given.
        if (null == value && null != file) {
            value = Utilities.readByteFile(file);
        }
        if(null != value) {
            String id = getIdForType(type);
            // Patch rows are stored inactive and every other type active. For example, saving a
            // patch XML leaves the current main repository active, because the deactivation below
            // is skipped for patches.
            String activeFieldValue = DeviceRepositoryType.WURFLPATCHXML.getName().equals(type) ? FALSE : TRUE;
            // An existing row for the type means an update, otherwise a new row is added.
            String verb = Utilities.goodString(id) ? "updaterow" : "addrow";
            FTValList lst = new FTValList();
            lst.setValString(_TYPE_FLD, type);
            lst.setValBLOB(URLREPOSITORY, value);
            lst.setValString(URLREPOSITORY + "_file", Utilities.fileFromSpec(file));
            lst.setValString(_ACTIVE_FLD, activeFieldValue);
            lst.setValString("ftcmd", verb);
            if("updaterow".equals(verb)){ 
                ConditionalExpression oConditionalExpression = new ConditionalExpression();
                // The update matches rows by type, not by id, so every row of that type gets the
                // new data.
                oConditionalExpression.add(new ComparisonCondition(qualified(_TYPE_FLD), Operator.EQUAL, type));
                updateRow(oConditionalExpression, lst, "updaterow");                
            } else {
                /** add new row */
                lst.setValString("id", this.ics.genID(true));
                if (!grabbed) {
                    grab();
                }
                insertRow(lst);
            }
            // After a non-patch save, only rows of this type stay active.
            if(!DeviceRepositoryType.WURFLPATCHXML.getName().equals(type))
                deactivateAllOtherTypes(type);
        } else {
            // Activation-only path: if no row of this type exists the method returns at once and
            // the cache is not flushed.
            String id = getIdForType(type);
            if(null == id)
                return;
            String verb = Utilities.goodString(id) ? "updaterow" : "addrow";
            FTValList lst = new FTValList();
            lst.setValString(_ACTIVE_FLD, TRUE);
            lst.setValString("ftcmd", verb);
            if("updaterow".equals(verb))
                lst.setValString("id", id);
            // This path goes through the catalog manager with an explicit table name rather than
            // updateRow. Other types are deactivated only when that call succeeds; failures are
            // only logged.
            lst.setValString("tablename", storageTable);
            try{
                callCatalogManager(lst);
                deactivateAllOtherTypes(type);
            } catch(Exception e)	{
		    	log.error("Error met accessing " + storageTable, e);
			}
        }
        // Reached by both branches, so any stored change is followed by a cache flush.
        flushCache(ics); 
    }
    
	/**
	 * Runs only when the FW_InvalidationMemory catalog exists or EHCache is not in use. It clears
	 * both static device caches, flushes the DEVICE_DETECTION pages through a CacheManager built
	 * for the content server or for a SystemSatellite, and with EHCache also records a timestamped
	 * invalidation.
	 */
	public static void flushCache(ICS ics) {
		if(-1 != ics.GetCatalogType("FW_InvalidationMemory") || !CacheHelper.USEEHCACHE)
		{ 
			DeviceCacheOverObjectCache.clear();
			MatchingDeviceNamesCacheOverObjectCache.clear();
			if(((CS)ics).getManager() instanceof ContentServer) {
	        	// Builds a new repository object, which repeats the table checks, and relinks
	        	// device images only when some repository is active.
	        	if(new DeviceRepository(ics).getActiveRepository() != null) {
                    IMobilityUtils srv = (IMobilityUtils) ServiceLocator.getService("IMobilityUtils", IMobilityUtils.class);
	                  srv.relinkDeviceImage(ics);
	        	}	

		    	CacheManager cm = new CacheManager(ics);

		    	List<String> ids = new ArrayList<String>();
		    	ids.add("DEVICE_DETECTION");
		    	cm.setPagesByID(ics, ids.toArray(new String[0]));
		    	cm.flushCSEngine(ics, 2);
		    	cm.flushSSEngines(ics);
	        }
	        else {
		    	CacheManager cm = new CacheManager(ics, new SystemSatellite(((CS)ics).getManager()));
		    	List<String> ids = new ArrayList<String>();
		    	ids.add("DEVICE_DETECTION");
	        	cm.setPagesByID(ics, ids.toArray(new String[0]));
		    	cm.flushCSEngine(ics, 2);
		    	cm.flushSSEngines(ics);
	        }
	
			if(CacheHelper.USEEHCACHE)
			{
				InvalidationData data = new InvalidationData(Arrays.asList(new String[] {"DEVICE_DETECTION"}),System.currentTimeMillis());
				EHCacheInvalidationMemory invalidationMemory = new EHCacheInvalidationMemory(ics); 
				invalidationMemory.addInvalidations(data);
			}
		}
	}  
	
    public void remove(String name) {        
        ConditionalExpression oConditionalExpression = new ConditionalExpression();
        if (Utilities.goodString(name))
            oConditionalExpression.add(new ComparisonCondition(qualified(_NAME_FLD), Operator.EQUAL, name));
        deleteRow(oConditionalExpression,true);    	        
    }    
    
    /**
     * Returns an empty list when the table does not exist. Any exception, including one raised
     * while building rows, is logged and the rows built so far are returned.
     */
    public List<DeviceRepositoryObject> getAll() {
        List<DeviceRepositoryObject> ret = new ArrayList<DeviceRepositoryObject>();
        if(isTableExist()) {                    
            ConditionalExpression oConditionalExpression = new ConditionalExpression();
            IDBResult oIDBResult = null;
            FResultSet oFResultSet = null;
            try {
                if ((oIDBResult = selectTo(oConditionalExpression, "*", true, storageTable, null, -1, null)) != null)
                    oFResultSet = new FResultSet(app, oIDBResult, true, -1, this);
                buildRepositoryObjects(ret, oFResultSet);
            } catch (Exception e) {
                log.error(e);
            } finally {
                // Released in finally so the database result is freed on both success and error.
                if (oIDBResult != null){
                    oIDBResult.Release();
                }
            }
        }                    
        return ret;    	        
    } 
    
    public List<DeviceRepositoryObject> getAllPatches() {
    	return getDeviceRepositoryObjects(DeviceRepositoryType.WURFLPATCHXML.getName());
    } 
    
    public List<DeviceRepositoryObject> getDeviceRepositoryObjects(String deviceRepositoryType) {
        ConditionalExpression oConditionalExpression = new ConditionalExpression();
        // Only rows whose type equals the given name are returned, in whatever order selectTo
        // yields.
        oConditionalExpression.add(new ComparisonCondition(qualified(_TYPE_FLD), Operator.EQUAL, deviceRepositoryType));
        List<DeviceRepositoryObject> ret = new ArrayList<DeviceRepositoryObject>();
        IDBResult oIDBResult = null;
        FResultSet oFResultSet = null;
        try {
            if ((oIDBResult = selectTo(oConditionalExpression, "*", true, storageTable, null, -1, null)) != null)
                oFResultSet = new FResultSet(app, oIDBResult, true, -1, this);
            buildRepositoryObjects(ret, oFResultSet);
        } catch (Exception e) {
            log.error(e);
        } finally {
            if (oIDBResult != null){
                oIDBResult.Release();
            }
        }
        return ret;
    }    
    
    /**
     * Rows are 1-based, so the loop visits 1 through numRows. Each row's values are copied into
     * final locals, so the returned objects no longer depend on the result set.
     */
    private void buildRepositoryObjects(List<DeviceRepositoryObject> ret, IList result) {
        try {
            for (int i = 1; i <= result.numRows(); i++) {
			    result.moveTo(i);
                final String id = result.getValue("id");
                String spec = result.getValue(URLREPOSITORY);
                final String file = (null != spec) ? Utilities.fileFromSpec(spec) : null;
                // The folder is storageDir joined with the spec after every occurrence of the file
                // name is removed. For example, if fileFromSpec gives x.xml for a spec a/b/x.xml,
                // the folder is storageDir joined with a/b/. A null spec gives a null file name
                // and storageDir itself.
                final String folder = (null != spec) ? Utilities.fileName(storageDir, spec.replace(file, "")) : storageDir;
                final byte[] bytes = result.getFileData(URLREPOSITORY); 
                final String type = result.getValue(_TYPE_FLD);
                final String active = result.getValue(_ACTIVE_FLD);
                ret.add(new DeviceRepositoryObject() {
                        public String getId() {
                            return id;
                        }
    
                        public String getType() {
                            return type;
                        }
    
                        public String getFolder() {
                            return folder;
                        }
    
                        public String getFileName() {
                            return file;
                        }
    
                        public byte[] getFileData() {
                            return bytes;
                        }
                        
                        public boolean getActive() {
                            // Active only when the stored value is exactly "T".
                            return TRUE.equals(active);
                        }
                    });
            }

        } catch (NoSuchFieldException e) {
		    log.error("Error met accessing " + storageTable, e);
        }        
    }
    
    public DeviceRepositoryObject get(String name) {
        ConditionalExpression oConditionalExpression = new ConditionalExpression();
        oConditionalExpression.add(new ComparisonCondition(qualified(_NAME_FLD), Operator.EQUAL, name));
        List<DeviceRepositoryObject> ret = new ArrayList<DeviceRepositoryObject>();
        IDBResult oIDBResult = null;
        FResultSet oFResultSet = null;
        try {
            if ((oIDBResult = selectTo(oConditionalExpression, "*", true, storageTable, null, -1, null)) != null)
                oFResultSet = new FResultSet(app, oIDBResult, true, -1, this);
            buildRepositoryObjects(ret, oFResultSet);
        } catch (Exception e) {
            log.error(e);
        } finally {
            if (oIDBResult != null){
                oIDBResult.Release();
            }
        }
        // Only the first matching row is returned, or null when nothing matches.
        return ret.size() > 0 ? ret.get(0) : null;                
    } 

    /**
     * Sets active to F on every row whose type differs from the given one, including patch rows.
     * Errno -502 is treated like success, and other errors are only logged.
     */
    public void deactivateAllOtherTypes(String type) {
        // quotes are doubled so the value stays a single SQL literal
        String updateAllActiveToFalse = "UPDATE " + storageTable + " SET " + _ACTIVE_FLD + "='" + FALSE + "' WHERE " + _TYPE_FLD + "!='" + String.valueOf(type).replace("'", "''") + "'"; 
        int error = 0;
        this.ics.SQL(storageTable, updateAllActiveToFalse, "update", -1, true, new StringBuffer());
        // Clears the "update" list name that the SQL call above used.
        this.ics.RegisterList("update", null);
        error = this.ics.GetErrno();
        if(0 != error && -502 != error) {
		    log.error("Error met accessing " + storageTable + " " + error);
        }        
    }

    /**
     * Returns the first row flagged T, or null when none is. Since save deactivates other types
     * and stores patches as F, this is normally the last saved non-patch type.
     */
    public DeviceRepositoryObject getActiveRepository() {
        ConditionalExpression oConditionalExpression = new ConditionalExpression();
        oConditionalExpression.add(new ComparisonCondition(qualified(_ACTIVE_FLD), Operator.EQUAL, TRUE));
        List<DeviceRepositoryObject> ret = new ArrayList<DeviceRepositoryObject>();
        IDBResult oIDBResult = null;
        FResultSet oFResultSet = null;
        try {
            if ((oIDBResult = selectTo(oConditionalExpression, "*", true, storageTable, null, -1, null)) != null)
                oFResultSet = new FResultSet(app, oIDBResult, true, -1, this);
            buildRepositoryObjects(ret, oFResultSet);
        } catch (Exception e) {
            log.error(e);
        } finally {
            if (oIDBResult != null){
                oIDBResult.Release();
            }
        }
        return ret.size() > 0 ? ret.get(0) : null;                
    }

    /**
     * Runs the lookup into the list named "select" and returns the first row's id, or null when
     * there are no rows or no typeid column. SQL errors other than 0, -502 and -101 are only
     * logged.
     */
    public String getIdForType(String deviceRepositoryType) {
        // quotes are doubled so the value stays a single SQL literal
        String countOfTypeSQL = "SELECT id as typeid FROM " + storageTable + " WHERE " + _TYPE_FLD + "='" +  String.valueOf(deviceRepositoryType).replace("'", "''") + "'"; 
        int error = 0;
        this.ics.SQL(storageTable, countOfTypeSQL, "select", -1, true, new StringBuffer());
        error = this.ics.GetErrno();
        if(0 != error && -502 != error && -101 != error) {
		    log.error("Error met accessing " + storageTable + " " + error);
        }
        IList list1 = this.ics.GetList("select");
        String typeid = null;
        if(list1.numRows() == 0)
            return typeid;	
        list1.moveTo(1);
        try {
            typeid = list1.getValue("typeid");
        } catch (NoSuchFieldException e) {
            typeid = null;
        }
        this.ics.RegisterList("select", null);
        return typeid;
    }    


	/**
	 * Takes ids separated by semicolons: "12;15" deletes rows 12 and 15 one at a time. Null does
	 * nothing.
	 */
	public void delete(String ids) {
		if(null == ids) 
			return;	
		String[] deleteIds = ids.split(";");
		for(int i = 0; i < deleteIds.length; i++) {
            deleteRowById(deleteIds[i]);
        }
    }

    public void deleteRowById(String id) {        
        ConditionalExpression oConditionalExpression = new ConditionalExpression();
        if (Utilities.goodString(id))
            oConditionalExpression.add(new ComparisonCondition(qualified("id"), Operator.EQUAL, id));
        deleteRow(oConditionalExpression,true);    	        
    }

    /**
     * Returns a fresh object not backed by any row: id "-1", patch type, empty folder and file
     * name, null data and inactive.
     */
    public DeviceRepositoryObject getEmptyDeviceRepositoryObject() {
        return new DeviceRepositoryObject() {
                public String getId() {
                    return "-1";
                }

                public String getType() {
                    return DeviceRepositoryType.WURFLPATCHXML.getName();
                }

                public String getFolder() {
                    return "";
                }

                public String getFileName() {
                    return "";
                }

                public byte[] getFileData() {
                    return null;
                }
                
                public boolean getActive() {
                    return false;
                }
            };
    }
    
	/**
	 * Also flushes the device caches.
	 */	
	@Override
	public boolean killCacheHash() {
		// The base cache is killed first and its result is returned after the device caches are
		// flushed.
		boolean ret = super.killCacheHash();
		flushCache(ics);
		return ret;
	}


}
