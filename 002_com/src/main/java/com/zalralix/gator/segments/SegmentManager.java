/*
 * Manages segment assets: it creates SegmentInstance objects, defines the segment table columns,
 * and persists each segment's rating ruleset. Ruleset storage goes through an Extension bound to
 * the primary table. Loading also goes through the IRuleManager from RuleManagerFactory.
 * setupReferences must run before any ruleset work, because it sets ruleMgr and creates extension;
 * install creates extension again. Creating or writing an instance saves its ruleset text and map
 * and stores the returned id in ruleset_id. Reading looks up that id and loads the ruleset and
 * map. Removing clears the stored row and the instance map. The class also describes the type to
 * the asset API through its attribute definitions and type properties.
 */
package com.zalralix.gator.segments;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.common.Extension;
import com.zalralix.gator.common.VisitorAssetManager;
import com.zalralix.gator.interfaces.ISegmentManager;
import com.zalralix.gator.util.Properties;
import com.zalralix.visitor.interfaces.IRuleManager;
import com.zalralix.visitor.interfaces.RuleManagerFactory;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SegmentManager extends VisitorAssetManager implements ISegmentManager
{
    /**
     * Set only in setupReferences and used only when reading a ruleset by id. It is null until
     * then.
     */
    private IRuleManager ruleMgr;
	/**
	 * Every ruleset read, save and delete, id and encoding query, uninstall and owner deletion
	 * goes through this helper.
	 */
	private Extension extension;

	/**
	 * Holds the same string as Schema.SegmentSource and names the source column created in
	 * install.
	 */
	public static final String FIELD_SOURCE = "source";
	/**
	 * Passed to install as the VARCHAR length of the source column.
	 */
	private static final int FIELD_SOURCE_SIZE      =  2048;


  	/**
  	 * Stored as both the ruleset id and the ruleset when a segment has none. getRuleset treats a
  	 * zero-length id as "no ruleset".
  	 */
  	protected static final String EMPTY = "";

	public void SegmentManager()
	{
		ruleMgr = null;
		extension = null;
	}

	public void setupReferences(ICS csHandle, IAssetTypeManager assetTypeManager, String assetPrimaryTableName)
	throws AssetException
	{
		super.setupReferences(csHandle,assetTypeManager,assetPrimaryTableName);
        // Both helpers are created only after the superclass has set csHandle and
        // assetPrimaryTableName, which they take as arguments.
        ruleMgr = RuleManagerFactory.getRuleManager(csHandle);
		extension = new Extension(csHandle, assetPrimaryTableName);
    }

  	public ComplexAsset create()
  	{
    	return create(null);
  	}

  	public ComplexAsset create(Long key)
  	{
        // The primary table name is passed as the subtype. A null key is passed through unchanged.
        SegmentInstance sti = new SegmentInstance(csHandle, assetPrimaryTableName, key);
    	return sti;
  	}

  	public IQueryList getAllSegments() throws AssetException
  	{
        return getAssetQueryList(null);
  	}

	public IQueryList getRulesetIDs(IQueryList assetIDs)
	throws AssetException, NoSuchFieldException
	{
		// Delegates to the extension, so setupReferences or install must have run first.
		return extension.getRulesetIDs(assetIDs);
	}

	public IQueryList getRulesetEncoding( IQueryList assetIDs )
        throws NoSuchFieldException, AssetException {
        return extension.getRulesetEncoding(assetIDs);
    }

  public void deinstall() throws AssetException
  {
	// The extension is removed before the superclass uninstall runs.
	extension.deinstall();
	super.deinstall();
  }

  public void install(Vector elementList, String schemaElementPath, String community, boolean runDuringInstall)
  throws AssetException
  {
    // Two constraint lists are built: the first goes to the name column, the second to the source
    // column.
    Vector vcUniqueNotNull = new Vector(2);
    vcUniqueNotNull.addElement(new ColumnConstraint(csHandle, 3));
    Vector vcNull = new Vector(2);
    vcNull.addElement(new ColumnConstraint(csHandle, 1));

    // The name column is a VARCHAR of length 64. Both columns are appended to the caller's list
    // before super.install, so they are created along with the superclass's own columns.
    elementList.addElement(new ColumnDefinition(csHandle, "name", java.sql.Types.VARCHAR, new Integer(64), null, vcUniqueNotNull));
    elementList.addElement(new ColumnDefinition(csHandle, FIELD_SOURCE, java.sql.Types.VARCHAR, new Integer(FIELD_SOURCE_SIZE), null, vcNull));

    super.install(elementList, schemaElementPath, community, runDuringInstall);

    // A new Extension is built only after the superclass install and is then installed for the
    // given community.
    extension = new Extension(csHandle, assetPrimaryTableName);
	extension.install(community);
  }

  public FTValList inspect(String subtype, FTValList valueList, String returnType) throws AssetException {

      FTValList current;
      // When valueList is null a new list is used. Otherwise the caller's list is modified in
      // place. The result of super.inspect is what gets returned.
      if ( valueList == null ) {
          current = new FTValList();
      } else {
          current = valueList;
      }
      // Adds the descriptor for the ruleset field before the superclass adds its own entries.
      current.setValString(Schema.SegmentRuleset, "editable optional ruleset \"rating\"");
      current = super.inspect(subtype, current,returnType);
      return current;
  }


  protected void processInstance(BulkTransactionalAssetInstance assetInstance, boolean isPublishInProgress)
    throws AssetException
  {

     // Called before the superclass processes each instance.
     Properties.confirmMarketingStudio(csHandle);
     super.processInstance(assetInstance,isPublishInProgress);
  }

 protected void createLocalData(BulkTransactionalAssetInstance instance, IAssetDataAccumulator accumulator)
 throws AssetException
 {
    // The instance must be a SegmentInstance, or the cast throws.
    SegmentInstance segInst = (SegmentInstance)instance;

    // Creating and writing both go through saveRuleset, so ruleset_id is refreshed from the
    // extension every time.
    saveRuleset(segInst);
 }

  protected void writeLocalData(BulkTransactionalAssetInstance instance, BulkTransactionalAssetInstance oldInstance, boolean isPublishInProgress, IAssetDataAccumulator accumulator)
  throws AssetException
  {
    SegmentInstance segInst = (SegmentInstance)instance;

    saveRuleset(segInst);

  }

  protected void removeLocalData(BulkTransactionalAssetInstance instance) throws AssetException
  {
    SegmentInstance inst = (SegmentInstance)instance;
    // Clears both the stored row and the instance's ruleset id and map.
    deleteRuleset(inst);
  }

	protected void readLocalData(BulkTransactionalAssetInstance instance, boolean acquirelock, int lockstatus, int deepreads) throws AssetException
	{
		instance.getAssetID();
		SegmentInstance segInst = (SegmentInstance) instance;
        // Loads the ruleset id, ruleset and map into the instance.
        getRuleset(segInst);
    }


	private void getRuleset(SegmentInstance segInst) throws AssetException
	{
		// The stored rulesetid becomes ruleset_id. If no row exists, the id is set to the empty
		// string, so the check below picks the empty branch.
		IList extensionInfo = extension.getRow(segInst.getAssetID());
		if (extensionInfo.hasData()) {
			try {
			   segInst.set(Schema.SegmentRuleset_id, extensionInfo.getValue("rulesetid"));
			} catch ( NoSuchFieldException e ) {
                // Sets the ICS error number and rethrows as an AssetException carrying the same
                // message.
                csHandle.SetErrno( -13050);
                throw new AssetException(e.getMessage());
			}
		} else {
			segInst.set(Schema.SegmentRuleset_id, EMPTY);
		}
        String rulesetName = segInst.get(Schema.SegmentRuleset_id);

        // A null or empty id means no ruleset. The ruleset is set to EMPTY and the map is cleared
        // in place.
        if ( rulesetName == null || rulesetName.length() == 0 ) {
            segInst.set(Schema.SegmentRuleset, EMPTY);
            segInst.clearRatingRulesetMap();
        } else {
            // Otherwise both the ruleset and the map are loaded from the rule manager by id. For
            // example, an id of "r1" loads getRuleset("r1") and getRulesetMap("r1"). The instance
            // then holds the manager's map reference.
            segInst.set(Schema.SegmentRuleset, ruleMgr.getRuleset(rulesetName));
            segInst.setRatingRulesetMap(ruleMgr.getRulesetMap(rulesetName));
        }
	}

	public void getAssetDependencies(AssetList assetDeps, ComplexAsset segment)
	throws AssetException
  	{
		SegmentInstance si = (SegmentInstance)segment;

        // Dependencies come from the ruleset and its map. assetDeps is cast to AssetList.
        addRulesetDependencies(si.get(Schema.SegmentRuleset), si.getRatingRulesetMap(), (AssetList)assetDeps);
    }

  public boolean buildSearch(String subtype,
                             SearchObject searchObject,
                             String primaryTable,
                             String rename,
                             FTValList attributes,
                             boolean excludeBlanks) throws AssetException
  {
    // A search fails if the superclass rejects it. It also fails if the attributes enable the
    // ruleset field, since that field cannot be searched.
    if ( !super.buildSearch(subtype,searchObject,primaryTable,rename,attributes, excludeBlanks) )
        return false;

    // searching by ruleset is not supported
    if ( ComplexAsset.isAttrEnabled(attributes, excludeBlanks, Schema.SegmentRuleset) )
        return false;

    return true;
  }


  public IAssetTypeProperties getAssetTypeProperties() throws AssetException
  {
    // Allows subtypes, requires unique names, disables template rendering and preview, and marks
    // segments as a core asset type.
    IAssetTypeProperties AssetTypeProperties = new AssetTypeProperties();

    AssetTypeProperties.setCanAddSubtypes(true);
    AssetTypeProperties.setRenderUsingTemplate(false);
    AssetTypeProperties.setCanPreview(false);
    AssetTypeProperties.setIsCoreAssetType(true);
    AssetTypeProperties.setNameMustBeUnique(true);
    return AssetTypeProperties;
  }

  public void deleteassetsNoLocks(Map applicationsAcls) throws AssetException
  {
    super.deleteassetsNoLocks(applicationsAcls);
    // After the superclass deletes the assets, the extension deletes owners using the same ACL
    // map.
    extension.deleteOwners(applicationsAcls);
  }

	private void saveRuleset(SegmentInstance segInst) throws AssetException
	{
		// The id returned by extension.setRuleset, computed from the asset id, ruleset and map,
		// replaces the instance's ruleset_id.
		segInst.set(Schema.SegmentRuleset_id,
				extension.setRuleset(segInst.getAssetID(), segInst.get(Schema.SegmentRuleset), segInst.getRatingRulesetMap()));
	}

	private void deleteRuleset(SegmentInstance segInst) throws AssetException
	{
		// The row is removed first, then the instance's id and map are reset to match the empty
		// store.
		extension.clearRow(segInst.getAssetID());
		segInst.set(Schema.SegmentRuleset_id, EMPTY);
        segInst.clearRatingRulesetMap();
	}

    /**
     * Defines three attributes: the ruleset, the ruleset map and the source. The list is cloned
     * before it is returned. If an exception occurs, no further definitions are added, but those
     * already added are still returned.
     */
    protected List<AttributeDef> getAttributesDefinitions(String subtype) {
        List<AttributeDef> ret = new ArrayList<AttributeDef>();

        AttributeDef av;

        try {
            av = _getSegmentRulesetAttributeDef();
            ret.add(av);

            av = _getSegmentRulesetMapAttributeDef();
            ret.add(av);

            av = new AttributeDefImpl(Schema.SegmentSource, "External source of Segment", AttributeTypeEnum.STRING, false);
            ret.add(av);
        } catch (Exception e) {
        }

        return cloneAttributeDefList(ret);
    }

    private AttributeDef _getSegmentRulesetAttributeDef() {

        // The enum data has a single entry, "discount", mapped to the empty string, and is
        // attached to the ruleset string attribute.
        Map<String, String> en = new HashMap<String, String>();

        en.put("discount", EMPTY);
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null,en);

        AttributeDefProperties atp = new AttributeDefProperties();
        atp.setEnumData(enumData);

        // The ruleset is a metadata STRING attribute named by Schema.SegmentRuleset.
        AttributeDef av = new AttributeDefImpl(Schema.SegmentRuleset, EMPTY, AttributeTypeEnum.STRING, false);
        av.setIsMetadataAttribute(true);
        av.setProperties(atp);
        return av;
    }

    private AttributeDef _getSegmentRulesetMapAttributeDef() {

        // Key members are strings of size 64. The type and value members have size 255.
        AttributeDef keyDef = new AttributeDefImpl("key", EMPTY, AttributeTypeEnum.STRING, true);
        AttributeDefProperties keyProps = new AttributeDefProperties();
        keyProps.setSize(64);
        keyDef.setProperties(keyProps);

        AttributeDef typeDef = new AttributeDefImpl("type", EMPTY, AttributeTypeEnum.STRING, false);
        AttributeDefProperties typeProps = new AttributeDefProperties();
        typeProps.setSize(255);
        typeDef.setProperties(typeProps);

        // well--- value could be longer than 255 chars, who knows
        AttributeDef valueDef = new AttributeDefImpl("value", EMPTY, AttributeTypeEnum.STRING, false);
        AttributeDefProperties valueProps = new AttributeDefProperties();
        valueProps.setSize(255);
        valueDef.setProperties(valueProps);


        // The asset member is an ASSETREFERENCE.
        AttributeDef assetDef = new AttributeDefImpl("asset", EMPTY, AttributeTypeEnum.ASSETREFERENCE, false);
        AttributeDefProperties assetProps = new AttributeDefProperties();
        assetProps.setSize(255);
        valueDef.setProperties(assetProps);

        // The struct members are keyed by their own names.
        Map attMap = new HashMap();
        attMap.put("key", keyDef);
        attMap.put("type", typeDef);
        attMap.put("value", valueDef);
        attMap.put("asset", assetDef);

        // Defines the "Ruleset Map" struct. The array below holds only this struct, so a segment's
        // ruleset map is an editable, multi-valued list of zero or more key/type/value/asset
        // entries.
        AttributeDef structDef = new AttributeDefImpl("Ruleset Map", AttributeTypeEnum.STRUCT);
        AttributeDefProperties structProps = new AttributeDefProperties();
        structProps.setDataMap(attMap);
        structDef.setProperties(structProps);

        AttributeDefProperties mappingAttProps = new AttributeDefProperties();

        mappingAttProps.setEditable(Boolean.TRUE);
        mappingAttProps.setMinElementCount(0);
        mappingAttProps.setDataMap(Collections.singletonMap(structDef.getName(), structDef));
        mappingAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);

        // The ruleset map is exposed as a metadata ARRAY attribute named by
        // Schema.SegmentRulesetMap.
        AttributeDef attdef = new AttributeDefImpl(Schema.SegmentRulesetMap, EMPTY, AttributeTypeEnum.ARRAY, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(mappingAttProps);
        return attdef;
    }

}
