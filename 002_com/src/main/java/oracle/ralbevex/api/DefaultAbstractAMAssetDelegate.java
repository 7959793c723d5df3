/*
 * Implements the Asset Maker delegate by converting between AssetData and AMAsset objects and
 * leaving the database work to AMAsset. A save goes through _getIAsset (a write strategy fills a
 * new AMAsset), AMAsset.Save, getAssetData (a read strategy rebuilds AssetData and appends a
 * loadoption attribute), afterSave and the post-save event. A read goes through AMAsset.Read,
 * getAssetData and afterRead. All instance work uses the transient ics field, which the ICS
 * constructor or init must set first and which Java deserialization leaves null. Static helpers
 * install database tables, and createAssetType installs a whole new asset type from an XML
 * descriptor string.
 */
package oracle.ralbevex.api;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataImpl;
import com.ralbevex.assetapi.data.AssetDataReadStrategy;
import com.ralbevex.assetapi.data.AssetDataStrategyFactory;
import com.ralbevex.assetapi.data.AssetDataWriteStrategy;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.AttributeDataImpl;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.search.util.AssetIndexSourceConfigHandler;
import com.ms.xml.om.Document;
import com.ms.xml.om.Element;
import com.ms.xml.util.Attribute;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.assetmaker.asset.AssetMaker;
import com.zalralix.assetmaker.asset.CreateStubElements;
import com.zalralix.framework.objects.ObjectCatalog;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.DependentAsset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.publish.Render;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation of interface {@link AMAssetDelegate}.
 * 
 * 
 */
public abstract class DefaultAbstractAMAssetDelegate implements AMAssetDelegate, Serializable {

    /**
     * The {@link ICS} object.
     */
    protected transient ICS ics;

	/**
	 * Constructor that set the {@link ICS} object.
	 * 
	 * @param ics the {@link ICS} object.
	 */
	public DefaultAbstractAMAssetDelegate(ICS ics) {
		// Stores the context that every instance method passes to AMAsset, AssetType and the
		// strategy factory; a later init call replaces it.
		this.ics = ics;
	}

	/**
	 * serial version ID.
	 */
    private static final long serialVersionUID = 2362533829868053846L;
    
    /**
     * Logs getting initialized with specified category.
     */
    private static Log log = LogFactory.getLog("oracle.wcsites.xcelerate.assetmaker");
    
    /**
     * Attribute for loading options.
     */
    private final static AttributeDef loadOptionDef = new AttributeDefImpl("loadoption", AttributeTypeEnum.INT);
    static {
        // a single value, as its data is read
        loadOptionDef.setProperties(new AttributeDefProperties());
    }
 

 	/**
 	 * Default constructor.
 	 */
 	public DefaultAbstractAMAssetDelegate() {};

 	/**
 	 * @param ics the {@link ICS} object.
 	 */
 	public void init(ICS ics, String assetType) {
        // assetType is ignored; only the context is kept, so calling init again simply swaps the
        // context.
        this.ics = ics;
    }
 	
 	/**
 	 * A method that executes prior to save. Override this method to execute code prior to saving Asset Data. 
 	 * 
 	 * @param data the {@link AssetData} object.
 	 * @param saveAfterPublish this parameter determines whether to save asset after it is published.
 	 */
 	public void beforeSave(AssetData data, boolean saveAfterPublish) {};

 	/**
 	 * A method that executes after saving. Override this method for executing any code post saving Asset Data.
 	 * 
 	 * @param data the {@link AssetData} object.
 	 * @param saveAfterPublish this parameter determines whether to save asset after it is published.
 	 */
    public void afterSave(AssetData data, boolean saveAfterPublish) {};
 	
	/**
	 * 
	 * Method that saves the asset.
	 * 
	 * @param assetData the {@link AssetData} object that encapsulate attribute value pairs.
	 * @param saveAfterPublish whether to save after publish and set undo-check out to false if true.
	 */
    public boolean save(AssetData assetData, boolean saveAfterPublish) throws AssetAccessException {
        
        // The hook receives the caller's AssetData before any conversion, so changes it makes to
        // that data are what _getIAsset copies into the asset and saves.
        beforeSave(assetData, saveAfterPublish);
        
        // Converts the AssetData into a newly created AMAsset through the type's write strategy;
        // see _getIAsset for the fields copied.
        AMAsset iAsset = _getIAsset(assetData);

        // true to Save() after publish()
        // false to do not unchecked-out().
        int ret = iAsset.Save(ics, saveAfterPublish, false);
        // Any non-zero code from Save is a failure and the message is just the code, e.g. a return
        // of 12 gives message "12"; afterSave and the post-save event are then skipped.
        if(ret != 0) {
            throw new AssetAccessException("" + ret);
        }
        
        // create a new assetdata with the id and type, load option parameter
        AssetData newAssetData = this.getAssetData(iAsset);
        
        // set all the extensible attributes
        _populateExtensibleAttributes(assetData, newAssetData);

        // Post save Logic
        afterSave(newAssetData, saveAfterPublish);
        
        // call post save event
        iAsset.callPostSaveEvent(ics);
        // Failures from Save surface as AssetAccessException, so a completed save always reports
        // true.
        return true;
    }


	/**
	 * Populates extensible attributes.
	 * 
	 * @param srcAssetData the asset data holding the extensible attribute values.
	 * @param destAssetData the asset data the extensible attribute values are copied to.
	 */
    private void _populateExtensibleAttributes(AssetData srcAssetData,
            AssetData destAssetData) {
        // Walks the caller's attributes and merges only those whose definition is marked as an
        // extended attribute into the re-read data; all other attributes keep the values the read
        // strategy produced.
        List<AttributeData> attributeDatas = srcAssetData.getAttributeData();
        for(AttributeData attributeData : attributeDatas) {
            // Null entries in the source attribute list are skipped.
            if(null != attributeData) {
                AttributeDef def = attributeData.getAttributeDef();
                if(def.getProperties().isExtendedAttribute()) {
                    String attName = attributeData.getAttributeName();
                    AttributeData destAttributeData = (AttributeData) destAssetData.getAttributeData(attName);
                    // When the destination has no attribute of that name, the source AttributeData
                    // object itself is added, which needs destAssetData to be a MutableAssetData;
                    // otherwise only its data value is copied into the existing entry.
                    if(destAttributeData == null ) { // this is a new attribute
                        ((MutableAssetData)destAssetData).addAttributeData(attributeData);
                    } else { // just update the data now
                        destAttributeData.setData(attributeData.getData());
                    }
                }
            }
        }
    }
    
    /**
     * Method that saves all the given assets.
     * @param assets all the {@link AssetData} objects to be saved.
     */
    public boolean save(List<AssetData> assets) throws AssetAccessException {
        boolean ret = true;
        for (AssetData asset : assets) {
            // Each asset is saved with saveAfterPublish false. Because of the && short-circuit,
            // once a save returns false the remaining assets are not saved, and an exception from
            // any save stops the loop with earlier assets already saved.
            ret = ret && save(asset, false);
        }
        
        return ret;
    }
    
    /**
     * A method that executes after reading an asset, override this method to execute code post read.
     * 
     * @param asset the {@link AssetData} object
     */
    public void afterRead(AssetData asset){}



    /**
     * This method uses Asset Maker to create a list of Asset Attribute Definitions (
     * {@link AttributeDef}).
     * 
     * @return the list of {@link AttributeDef} objects.
     * @param assettype the name of the asset for which to retrieve the Attribute List 
     */
    public List<AttributeDef> getAttributeDefs(String assettype) {
        // Creates a throwaway AMAsset of the type only to ask it for the type's attribute
        // definitions.
        AMAsset amAsset = (AMAsset) AMAsset.Create(ics, assettype);
        return amAsset.getAttributeDefs(ics);
    }
    

    /**
     * This method allows the {@link AMAssetDelegate} to write custom data to the output stream. By default nothing is done.
     * 
     * @param ostream the output stream.
     * @param value the {@link IAsset} object.
     */
    public void writeBinaryObject(ObjectOutputStream ostream, IAsset value) throws IOException {}

    /**
     * This method allows the {@link AMAssetDelegate} to read custom data from the input stream. By default nothing is done.
     * 
     * @param istream the input stream.
     * @param value the {@link IAsset} object.
     */
    public void readBinaryObject(ObjectInputStream istream, IAsset value) throws Exception {}

    /**
     * This method allows the {@link AMAssetDelegate} to write custom data to the output stream. By default nothing is done.
     * 
     * @param ostream the output stream.
     * @param value the {@link IAsset} object.
     * @param handleAsFlex whether only the file name is handled.
     */
    public void writeBinaryObject(ObjectOutputStream ostream, IAsset value, boolean handleAsFlex) throws IOException {}

    /**
     * This method allows the {@link AMAssetDelegate} to read custom data from the input stream. By default nothing is done.
     * 
     * @param ostream the input stream.
     * @param value the {@link IAsset} object.
     * @param handleAsFlex whether only the file name is handled.
     */
    public void readBinaryObject(ObjectInputStream ostream, IAsset value, boolean handleAsFlex) throws Exception {}

    /**
     * Finds all publishable dependencies of the selected assets stored in the
     * {@link AssetList} object.
     * 
     * @param tablename
     *            the name of the Asset Type.
     * @param source
     *            an array of {@link IAsset} objects.
     * @param destination
     *            the {@link AssetList} object.
     * @param primaryKeyAttribute
     *            the name of the {@link IList} object that stores the asset
     *            list
     */
    public void getPubDepsAll(String tablename, IAsset[] source, AssetList destination, String primaryKeyAttribute) {
        // Delegates to the static AMAsset overload that takes an asset array, supplying the stored
        // context; the other arguments pass through unchanged.
        AMAsset.getPubDepsAll(ics, tablename, source, destination, primaryKeyAttribute);
    }
    
    /**
     * Finds all publishable dependencies of the selected assets stored in the {@link AssetList} object.
     * 
     * @param tablename the name of the Asset Type.
     * @param ids the delimited Asset Ids.
     * @param idSeparator the Separator between ids contained in the "ids" parameter
     * @param source the {@link AssetList} object.
     * @param primaryKeyAttribute the name of the {@link IList} object that stores the asset list
     */
    public void getPubDepsAll(String tablename, String ids, char idSeparator, AssetList source, String primaryKeyAttribute) {
        // Same as the array form, for the static overload that takes all ids as one string split
        // on idSeparator.
        AMAsset.getPubDepsAll(ics, tablename, ids, idSeparator, source, primaryKeyAttribute);  
    }
    
    public IAssetTypeProperties getAssetTypeProperties(String assettype) {
        // Looked up through the static AMAsset helper; the stored context is the only instance
        // state involved.
        return AMAsset.getAssetTypeProperties(ics, assettype);
    }
    
    /**
     * Returns the load option for the asset.
     * see {@link IAsset}
     * @return the load option
     */
    public int getLoadOption(AssetData assetData) {
    	// Builds a full AMAsset from the data just to read its load option; when the data carries
    	// an Integer loadoption attribute, _getIAsset copies it onto the asset first, so that
    	// value is the one returned.
    	IAsset asset = _getIAsset(assetData);
    	return asset.getLoadOption();
    }
    
    /**
     * No-op by default; all arguments are ignored.
     */
    public void notifyOfGetReferring(String assetType, Long id, String typeRequested, FTValList args) {}

	/**
	 * 
	 * Returns the {@link IAsset} for the given {@link AssetData}.
	 * 
	 * @param assetData the {@link AssetData} object.
	 * @return the {@link IAsset} object.
	 */
    private AMAsset _getIAsset(AssetData assetData) {
        // The AssetId must be present, since its type decides which AMAsset is created.
        AssetId assetId = assetData.getAssetId();
        // A new AMAsset is created on every call, so nothing carries over between conversions.
        AMAsset iAsset = (AMAsset) AMAsset.Create(ics, assetId.getType());
        if(null != assetId) {
            iAsset.Set("id", Long.toString(assetId.getId()));
        }
        try {
            // The write strategy for the type copies the AssetData's attributes into the AMAsset.
            // assetData must be an AssetDataImpl for the cast, and its associations are marked as
            // loaded before the strategy writes them.
            AssetDataWriteStrategy writeStrategy = 
                AssetDataStrategyFactory.getWriteStrategy(ics, assetData.getAssetId().getType(), false);
            AssetDataImpl assetDataImpl = (AssetDataImpl) assetData;
            assetDataImpl.setAssociationsLoaded();
            writeStrategy.populateInstance(iAsset, assetData);
            // The id is set again after populateInstance, now as a Long, so the asset ends with
            // the AssetData's id whatever the strategy wrote.
            iAsset.Set("id", Long.valueOf(assetData.getAssetId().getId()));
            // A loadoption attribute, such as the one getAssetData appends, is copied back so the
            // asset keeps its load option across a save; its data must be an Integer.
            if(null!=assetData.getAttributeData("loadoption") && null!=assetData.getAttributeData("loadoption").getData()){
            	int loadOption= (Integer) assetData.getAttributeData("loadoption").getData();
            	((Asset)iAsset).setLoadoption(loadOption);
            }
            // System fields are copied only when createddate has data. The other four attributes
            // are then expected to be present, updateddate as a Date and the rest as Strings, and
            // both dates are stored as JDBC date strings.
            if((null!=assetData.getAttributeData("createddate")) && (null!=assetData.getAttributeData("createddate").getData()))
            {
            iAsset.Set("createddate", Util.formatJdbcDate((Date)assetData.getAttributeData("createddate").getData()));
            iAsset.Set("createdby", (String)assetData.getAttributeData("createdby").getData());
            iAsset.Set("updateddate", Util.formatJdbcDate((Date)assetData.getAttributeData("updateddate").getData()));
            iAsset.Set("updatedby", (String)assetData.getAttributeData("updatedby").getData());
            iAsset.Set("status", (String)assetData.getAttributeData("status").getData());
            // a type whose table has no fw_uid column has no such attribute
            if (null != assetData.getAttributeData("fw_uid"))
            iAsset.Set("fw_uid", (String)assetData.getAttributeData("fw_uid").getData());
            }
            
        }
        catch (AssetAccessException e) {
            // A strategy failure is only logged, so the caller still receives the AMAsset with
            // whatever was set before the failure.
            log.error(e);
        }
        return iAsset;
    }

    /**
     * Creates an {@link AssetData} object for the given {@link AssetId} by
     * reading required information from the backing database.
     * 
     * @param assetId
     *            the {@link AssetId} object.
     * @param requestedVersion
     *          version number of asset to read
     * @param lock
     *          whether
     *          Asset checked out by the read() method cannot be read or edited by
     *          other users until the asset is checked in again. 
     * @param deptype
     *          the dependency type passed to the asset read
     * @param loadoption
     *          the load option passed to the asset read
     * @return the {@link AssetData} object.
     */
    public AssetData read(AssetId assetId, Integer requestedVersion, boolean lock, final int deptype, final int loadoption) throws AssetAccessException { 
        // A fresh AMAsset of the requested type performs the database read; version, lock,
        // dependency type and load option are passed through and the id is boxed to Long.
        AMAsset amAsset = (AMAsset) AMAsset.Create(ics, assetId.getType());
        int ret = amAsset.Read(ics, Long.valueOf(assetId.getId()), requestedVersion, lock, deptype, loadoption);
        // Any non-zero code means failure and becomes an AssetAccessException whose message is the
        // code; afterRead is not called then.
        if(0 != ret) {
            throw new AssetAccessException("" + ret);
        }

        // Converts the loaded asset into AssetData with an appended loadoption attribute, then
        // lets afterRead adjust it before it is returned.
        AssetData assetData = this.getAssetData(amAsset);
        afterRead(assetData);
        
        return  assetData;
    }

    /**
     * 
     * Reads a list of assets represented by the list of {@link AssetId} objects.
     * 
     * @param assetIds a list of asset ids for which to return a list of valid {@link AssetData} objects.
     * This creates a new instance of {@link IAsset} for each {@link AssetData} object.
     */
    public List<AssetData> read(List<AssetId> assetIds) throws AssetAccessException { 
        // Reads in list order; the first failing read throws, and the assets already read are
        // discarded with the partial list.
        List<AssetData> ret = new ArrayList<AssetData>();
        for(AssetId id : assetIds) {
            // latest version, no lock, dependency type 0, load option 3
            ret.add(this.read(id, Integer.valueOf(-1), false, 0, 3));    
        }
        return ret;
    }
    
    /**
     * Creates a new {@link AssetData} for the given Asset Type.
     * 
     * @param assetType the name of the Asset Type fow which the {@link AssetData} is created.
     * @return the new {@link AssetData} object.
     */
    public AssetData create(String assetType) {
        // Creates an AMAsset of the type with a null id and converts it the same way a read result
        // is converted.
        IAsset asset = (IAsset) AMAsset.Create(ics, assetType, null);
        AssetData assetData = this.getAssetData(asset);
        return assetData;
    }
    

	/**
	 * Returns {@link AssetData} from {@link IAsset}.
	 * 
	 * @param asset the {@link IAsset} object.
	 * 
	 * @return the {@link AssetData} object.
	 */
	private AssetData getAssetData(IAsset asset) {
		
    	// Returns null when asset is null or when the read strategy fails, the failure being only
    	// logged.
    	AssetData assetData = null;
    	try {
    		if (null != asset) {
    		    // create a reader using the storage name
    		    AssetDataReadStrategy readStrategy = AssetDataStrategyFactory.
    		                            getReadStrategy(ics, asset.getAssetType(ics).getStorageName(), false);
    		    // The read strategy is chosen by the type's storage name rather than its type
    		    // name, and the AssetId is rebuilt from the asset's own type and id. A loadoption
    		    // attribute holding the asset's current load option is then appended, which needs
    		    // a MutableAssetData and is what _getIAsset reads back on the next save.
    		    assetData = readStrategy.read(asset, new AssetIdImpl(asset.GetObjectType(), asset.GetObjectId().longValue()));    
                ((MutableAssetData)assetData).addAttributeData(new AttributeDataImpl(loadOptionDef, "loadoption", AttributeTypeEnum.INT, Integer.valueOf(asset.getLoadOption())));
    		}
        }
        catch (AssetAccessException e) {
            log.error(e);
        }
        return assetData;
    }
	

    /**
     * Same as create(String) but passes the given id on to AMAsset.Create.
     */
    public AssetData create(String assetType, Long id) {
        IAsset asset = (IAsset) AMAsset.Create(ics, assetType, id);
        AssetData assetData = this.getAssetData(asset);
        return assetData;
    }

	/**
	 * Collects all the Publishable Dependencies for the given {@link AssetData}.
	 * 
	 * @param assetData
	 *            the {@link AssetData} object.
	 * @return a list of all Published Dependent asset ids.
	 */
	public Collection<DependentAsset> getPubDependencies(AssetData assetData) {

		// Rebuilds an AMAsset from the data and lets it fill an AssetList with its publishing
		// dependencies.
		AMAsset asset = this._getIAsset(assetData);

		AssetList assetList = new AssetList(ics);
		asset.getPubDependencies(ics, assetList);
		
		// Copying into a HashSet drops entries that DependentAsset.equals treats as duplicates,
		// and the list order is not kept.
		Set<DependentAsset> set = new HashSet<DependentAsset>();
		set.addAll(assetList);
				
		return set;
	}
	
    /**
     * Records render dependencies for the given assets.
     */
    public void trackRenderDependencies(List<AssetId> assets, int operation) {
        for (AssetId id : assets) {
            // Each asset's row is listed; assets with no row are skipped, and for the rest the
            // first row's updateddate and status are handed to Render.TrackDependencies together
            // with the given operation.
            IList list =  Asset.List(ics, id.getType(), Long.valueOf(id.getId()), Integer.valueOf(-1));
            if(null != list  && list.hasData()) {
                list.moveTo(1);
                try {
                    // A missing updateddate or status column raises NoSuchFieldException, which is
                    // printed, and the loop moves on to the next asset.
                    Render.TrackDependencies(ics, operation, id.getType(), id.getId(), -1, list.getValue("updateddate"), list.getValue("status"));
                }
                catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }        
            }
        }
    }
    
    public Deserializer getDeserializer() {
        return null;
    }
    
    public Serializer getSerializer() {
        return null;
    }
    

	/**
	 * Install the db table given the list of columns with their definitions.
	 * 
	 * @param ics the {@link ICS} object.
	 * @param tableName the name of the table.
	 * @param columnDefinitions list of table column definitions
	 * @param aclList the access control list.
	 * @param docBase the docbase file.
	 * @return an integer representing the return code after proecessing.
	 */
	public static int installTable(ICS ics, String tableName,
			List<TableColumnDef> columnDefinitions, String aclList, String docBase) {
		// Converts the column definitions and lets ObjectCatalog.CreateTable create the table; its
		// return code is passed back unchanged.
		return ObjectCatalog.CreateTable(ics, tableName,
				docBase, aclList,
				_toColumnDefintionVector(ics, columnDefinitions));
	}

	/**
	 * Converts a list of table columns into a Vector of table column definitions.
	 * 
	 * @param ics the {@link ICS} object.
	 * @param columnDefinitions list of table column definitions.
	 * @return a {@link Vector} of table column definitions.
	 */
	private static Vector _toColumnDefintionVector(ICS ics,
			List<TableColumnDef> columnDefinitions) {
		// Keeps the input order, producing one ColumnDefinition per TableColumnDef.
		Vector returnValue = new Vector();
		for (TableColumnDef tableColumnDef : columnDefinitions) {
			returnValue.add(_toColumnDefintion(ics, tableColumnDef));
		}
		return returnValue;
	}

	/**
	 * Converts a table column into a table column definition.
	 * 
	 * @param ics the {@link ICS} object.
	 * @param columnDefinition a table column.
	 * @return a {@link ColumnDefinition} object.
	 */
	private static ColumnDefinition _toColumnDefintion(ICS ics,
			TableColumnDef columnDefinition) {
		ColumnDefinition returnValue = null;
		// A column built with a full definition string uses that string as-is and ignores type,
		// precision, scale and constraint. Otherwise the typed form is used: e.g. a column with
		// precision 10 and scale 2 passes 10 and 2 boxed as Integers, with its constraint wrapped
		// in a ColumnConstraint.
		if (columnDefinition.columnDefination != null) {
			returnValue = new ColumnDefinition(ics.getIProperties(),
					columnDefinition.columnName,
					columnDefinition.columnDefination);
		} else {
			returnValue = new ColumnDefinition(ics.getIProperties(),
					columnDefinition.columnName,
					columnDefinition.columnDataType,
					Integer.valueOf(columnDefinition.precision), Integer.valueOf(columnDefinition.scale),
					new ColumnConstraint(ics.getIProperties(),
							columnDefinition.contraint));
		}
		return returnValue;
	}

	/**
	 * Defines a table column definition.
	 *
	 */
	public static final class TableColumnDef {
		/**
		 * Scale of the column.
		 */
		private int scale;
		
		/**
		 * Constraint defined for the column.
		 */
		private String contraint;
		
		/**
		 * Precision of the column.
		 */
		private int precision;
		
		/**
		 * Data type for the table column.
		 */
		private String columnDataType;
		
		/**
		 * Definition for the table column.
		 */
		private String columnDefination = null;
		
		/**
		 * Name of the column.
		 */
		private final String columnName;

		/**
		 * Constructor for the string representation.
		 * 
		 * @param columName the name of the column.
		 * @param columnDefination the definition of the column.
		 */
		public TableColumnDef(String columName, String columnDefination) {
			// The string form leaves columnDataType and contraint null and precision and scale 0,
			// and _toColumnDefintion then uses only the name and definition.
			super();
			this.columnName = columName;
			this.columnDefination = columnDefination;
		}

		/**
		 * Constructor.
		 * 
		 * @param columnName the name of the column.
		 * @param columnDataType the data type for the column.
		 * @param precision the precision of the column.
		 * @param scale the scale of the column.
		 * @param contraint a constraint defined for the column.
		 */
		public TableColumnDef(String columnName, String columnDataType,
				int precision, int scale, String contraint) {
			// The typed form leaves columnDefination null, which makes _toColumnDefintion choose
			// the typed ColumnDefinition constructor.
			super();
			this.columnName = columnName;
			this.columnDataType = columnDataType;
			this.precision = precision;
			this.scale = scale;
			this.contraint = contraint;
		}
	}
	
    /**
     * Creates the asset type and runs the post create step.
     * Errors during creation are ignored.
     * 
     */
    public boolean installExtensibleAMAssetType(String assetTypeName, String assetDescriptorXMLFileName, String assetDescriptorXML, boolean addGeneralCategory, boolean enableAssetTypeIndex, String logic) { 
        // postCreateType is skipped when createAssetType throws, since it follows that call inside
        // the try block.
        try {
            // Create AssetType with required elements
            this.createAssetType(assetTypeName, assetDescriptorXMLFileName, assetDescriptorXML, addGeneralCategory, enableAssetTypeIndex, logic);
            // Post create for extra installation
            this.postCreateType();
        }
        catch (AssetAccessException e) {
        }
        return true;
    
    }
    
    /**
     * Creates an {@link AssetType} object and related AssetMaker artifacts needed
     * for this Asset Type to work.
     * 
     * @param assetTypeName type of the asset to create
     * @param assetDescriptorXMLFileName name of the descriptor file
     * @param assetDescriptorXML XML to write into descriptor file
     * @param addGeneralCategory whether to add the general category for the AssetType in the Category table.
     * @param enableAssetTypeIndex whether to enable the search index for the AssetType.
     * @param logic not used; the asset type logic is always {@link ExtensibleAMAssetManager}
     * @throws AssetAccessException
     *             Throws if there is a parsing error, if the name of the asset type is invalid or if the Asset Type already exist.
     */
    public boolean createAssetType(String assetTypeName, String assetDescriptorXMLFileName, String assetDescriptorXML, boolean addGeneralCategory, boolean enableAssetTypeIndex, String logic) throws AssetAccessException {
        // Both arguments are validated before anything is written: the type name must be a good
        // string, and the file name must end in .xml in any case, e.g. "type.XML" passes and
        // "type.txt" fails.
        boolean result = false;
        if(!Utilities.goodString(assetTypeName)) {
            throw new AssetAccessException("Asset Type can not be null for creating Asset Maker asset type");
        }
        if(!Utilities.goodString(assetDescriptorXMLFileName) || !assetDescriptorXMLFileName.toLowerCase().endsWith(".xml")) {
            throw new AssetAccessException("Asset Maker descriptor file needs to be a xml file");
        }
        AssetMaker am = new AssetMaker();
        FTValList ftValList = new FTValList();
        // The descriptor is parsed from the XML string argument, not read from the file name. On
        // failure the parser leaves its message and code in ftValList, and both go into the
        // exception text.
        Document document = am.parseDocument(assetDescriptorXML, ftValList, true);
        if(null == document) {
            throw new AssetAccessException("Descriptor file error " +
                    ftValList.getValString("assetmakererrnomessage") +" with error code "+   ftValList.getValString("assetmakererrno"));
        }
        Element e = document.getRoot();

        // check the type is the correct type
        String asset_type = this.getAttributeValue(e, "NAME");
        // The root element's NAME attribute must equal assetTypeName exactly, case-sensitively,
        // although getAttributeValue matches the attribute name itself ignoring case.
        if(!assetTypeName.equals(asset_type)) {
            throw new AssetAccessException("type has to match");
        }
        String description = this.getAttributeValue(e, "DESCRIPTION");
        // create the assettype
        AssetType at = AssetType.Create(ics);
        // A type that AssetType.Load already finds makes the method fail before any row is saved.
        AssetType exist = AssetType.Load(ics, assetTypeName);
        if(null != exist) {
            throw new AssetAccessException("Asset Type " + assetTypeName + " already exist in Content Server");
        }
        // The row records the descriptor's description, plural and default directory, the
        // descriptor text and its file name, a fixed logic class, and CANBECHILD set to T.
        // Attributes missing from the XML are stored as a single space.
        at.Set("assettype", assetTypeName);
        at.Set("description", description);
        at.Set(AssetType.PLURAL, this.getAttributeValue(e, "PLURAL"));
        at.Set("logic", ExtensibleAMAssetManager.class.getName());
        at.Set(AssetType.URLDESCRIPTOR, assetDescriptorXML);
        at.Set(AssetType.URLDESCRIPTOR + "_file", assetDescriptorXMLFileName);
        at.Set(AssetType.CANBECHILD, "T");
        at.Set("defdir", this.getAttributeValue(e, "DEFDIR"));
        // Only negative codes count as failures here, unlike save and read, which reject any
        // non-zero code.
        int errno = at.Save(ics);
        if (errno < 0) {
            throw new AssetAccessException("Error met when creating asset type " + assetTypeName + ". Error code is " + errno);
        }
        // install the assettype
        errno = AMAsset.Install(ics, new Vector(), this.getAttributeValue(e, "DEFDIR"),"Browser,SiteGod,xceleditor,xceladmin", false, 
                assetTypeName);
        // Installs the type through AMAsset.Install using the same DEFDIR value, again failing
        // only on a negative code.
        if (errno < 0) {
            throw new AssetAccessException("Error met when creating asset type " + assetTypeName + ". Error code is " + errno);
        }
      // copy the stub element files for this asset type
        CreateStubElements cse = new CreateStubElements();
        // CopyStubElementFiles reports failure through the ICS error number rather than its return
        // value, so GetErrno is checked and the returned string goes into the exception as
        // details.
        cse.setICS(ics);
        String assetTypeElements = cse.CopyStubElementFiles(assetTypeName, new FTValList());
        if (ics.GetErrno() < 0) { 
            throw new AssetAccessException("Error met creating asset type with error code returned: " + ics.GetErrno() + ". Error details are " + assetTypeElements);
        } 
        
        // The optional category row and search index are added only after the type and its stub
        // elements exist.
        if(addGeneralCategory) {
            // add to the category table . category general
            _addGeneralCategory(assetTypeName);
        }
        
        // enable the search index for the asset type
        if(enableAssetTypeIndex) {
            _enableAssetTypeIndex(assetTypeName);
        }
        
        // hook that derived classes can override for extra installation code
        this.postCreateType();
    
        return result;
    }
    
    /**
     * Post create for extra installation
     */
    public void postCreateType(){}
    
    /**
     * Associates the {@link AssetType} with category general.
     * 
     * @param assetType the asset type for which the category general is added.
     */
    private void _addGeneralCategory(String assetType) {
        // Adds one row to the Category table for the type through a CatalogManager addrow command;
        // the outcome of that call is not checked.
        FTValList args = new FTValList();
        
        args.setValString("assettype", assetType);
        args.setValString("category", "g");
        args.setValString("description", "General");
        args.setValString("tablename", "Category");
        args.setValString("ftcmd", "addrow");
        ics.CatalogManager(args);
    }

    /**
     * Returns the Attribute value for the given Element and String attribute parameter.
     * @param e the element that contains the attribute value.
     * @param attr the attribute name whose value is to be returned.
     * @return the value of the given attribute parameter passed in.
     */
    private String getAttributeValue(Element e, String attr) {
        // Scans the element's attributes and returns the value of the first one whose name matches
        // attr ignoring case. A null value or a missing attribute both give a single space, so the
        // result is never null.
        String value = "";
        Enumeration attributes = e.getAttributes();
        while(attributes.hasMoreElements()) {
            Attribute a = (Attribute) attributes.nextElement();
            if(a.getName().getName().equalsIgnoreCase(attr)) {
                value = (String) a.getValue();
                return null != value ? value : " ";
            }
        }
        return " ";
    }

	/**
	 * Enable the index for the assetType.
	 * 
	 * @param assetType of the asset type.
	 */
    private void _enableAssetTypeIndex(String assetType) {

        // Turns on the search index for the type through AssetIndexSourceConfigHandler.
        AssetIndexSourceConfigHandler handler = new AssetIndexSourceConfigHandler(ics);
        handler.manageAssetTypeIndex(assetType, "Enable");
    }
}
