/*
 * Holds one asset record. Single-valued fields are plain strings that the latest Set call
 * overwrites, while parent groups, groups marked for delete, approval targets and attribute values
 * accumulate in lists, so repeated calls add entries. Attribute values of any type are kept per
 * attribute name in an insertion-ordered list, so one name can carry several values. The list
 * getters hand back the live internal lists, so changes made through them change the row.
 */
package com.zalralix.gatorbulk.objects;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DataSliceRow {
	private String uniqueId;
	private String siteName;
	private String flexAssetType;
	/**
	 * Parent groups in the order added; duplicates are kept because ArrayList does not check for
	 * them.
	 */
	private ArrayList groupList = new ArrayList(2);
	private ArrayList groupListForDelete = new ArrayList(2);
	private String definitionAssetName;
	private String assetName;
	private String assetDescription;
	private String createdByUser;
	private String assetStatus;
	private String updatedByUser;
	private String assetUpdateStatus;
	private String renderTemplate;
	private String workFlowStartMenu;
	private String assetPath=null;
	private String assetFilename=null;
	/**
	 * Although its setter is named SetApprovalTargetName, each call appends to this list rather
	 * than replacing a value.
	 */
	private ArrayList publishApprovalTarget = new ArrayList(2);

    // attribute name -> list of values
    private HashMap attributeData = new HashMap(10);


	public void SetAssetUniqueId(String id) {
		uniqueId=id;
	}
	public String GetAssetUniqueId() {
		return uniqueId;
	}

  	public void SetSiteName(String sitename) {
    	siteName = sitename;
  	}
	public String GetSiteName() {
		return siteName;
	}

  	public void SetFlexAssetType(String flexAssetType) {
    	this.flexAssetType = flexAssetType;
  	}
	public String GetFlexAssetType() {
		return flexAssetType;
	}


  	public void AddParentGroup(String groupName) {
		groupList.add(groupName);
	}
	public ArrayList GetParentGroups() {
		return groupList;
	}
  	public void AddParentGroupForDelete(String groupName) {
		groupListForDelete.add(groupName);
	}
	public ArrayList GetParentGroupsForDelete() {
		return groupListForDelete;
	}


  	public void SetDefinitionAssetName(String definitionAssetName) {
		this.definitionAssetName = definitionAssetName;
	}
	public String GetDefinitionAssetName() {
		return definitionAssetName;
	}

	public void SetAssetName(String name) {
		assetName=name;
	}
	public String GetAssetName() {
		return assetName;
	}

	public void SetAssetPath(String path) {
		assetPath=path;
	}
	public String GetAssetPath() {
		return assetPath;
	}

	public void SetAssetFilename(String filename) {
		assetFilename=filename;
	}
	public String GetAssetFilename() {
		return assetFilename;
	}

	public void SetAssetDescripiton(String description) {
		assetDescription = description;
	}
	public String GetAssetDescripiton() {
		return assetDescription;
	}

	public void  SetCreatedByUserName(String userName) {
		createdByUser = userName;
	}
	public String  GetCreatedByUserName() {
		return createdByUser;
	}

	public void SetUpdatedByUserName(String userName) {
		updatedByUser = userName;
	}
	public String GetUpdatedByUserName() {
		return updatedByUser;
	}

	public void SetAssetStatus(String status) {
		assetStatus = status;
	}
	public String GetAssetStatus() {
		return assetStatus;
	}

	public void SetAssetUpdateStatus(String status) {
		assetUpdateStatus = status;
	}
	public String GetAssetUpdateStatus() {
		return assetUpdateStatus;
	}

	public void SetRenderTemplateName(String template) {
		renderTemplate = template;
	}
	public String GetRenderTemplateName() {
		return renderTemplate;
	}

	public void SetStartMenuName(String startMenuName) {
		workFlowStartMenu = startMenuName;
	}
	public String GetStartMenuName() {
		return workFlowStartMenu;
	}

	public void SetApprovalTargetName(String targetName) {
		publishApprovalTarget.add(targetName);
	}
	public ArrayList GetApprovalTargetNames() {
		return publishApprovalTarget;
	}

    /**
     * Creates the list on the first value for a name and appends afterwards, so
     * AddAttributeValueString("a","x") then AddAttributeValueInteger("a",1) leaves "a" mapped to
     * ["x", 1], with mixed element types.
     */
    private void StoreAttributeData(String attrName, Object value) {
        ArrayList al=null;
        if (!attributeData.containsKey(attrName)) {
        al= new ArrayList(2);
        al.add(value);
        attributeData.put(attrName, al);
        }
        else {
            al= (ArrayList)attributeData.get(attrName);
            al.add(value);
            // This put repeats the existing mapping; the add above has already changed the list in
            // place.
            attributeData.put(attrName, al);
        }
    }
    /**
     * Returns null, not an empty list, for a name that was never added, so callers must check
     * before iterating.
     */
    public ArrayList GetAttributeValue(String attrName) {
        ArrayList al=null;
        al= (ArrayList)attributeData.get(attrName);
        return al;
    }
    /**
     * The map is created with the field and never reassigned here, so this always yields an
     * iterator over the attribute names, in HashMap order rather than the order they were added.
     */
    public Iterator GetAttributeNames() {
        if (attributeData!=null)
            return attributeData.keySet().iterator();
        else return null;
    }
    /**
     * A null name reports false directly rather than asking the map.
     */
    public boolean IsAttributePresent(String attrName) {
        if (attrName!=null)
            return attributeData.containsKey(attrName);
        else
            return false;
    }

    /**
     * All the typed Add methods share StoreAttributeData; the parameter type only limits what the
     * caller can pass, and the stored value keeps its own runtime type.
     */
    public void AddAttributeValueString(String attrName, String value) {
        StoreAttributeData(attrName, value);
    }
    public void AddAttributeValueDate(String attrName, Timestamp value){
        StoreAttributeData(attrName, value);
    }
    public void AddAttributeValueDouble(String attrName, Double value){
        StoreAttributeData(attrName, value);
    }
    public void AddAttributeValueFloat(String attrName, Float value){
        StoreAttributeData(attrName, value);
    }
    public void AddAttributeValueInteger(String attrName, Integer value){
        StoreAttributeData(attrName, value);
    }
    public void AddAttributeValueObject(String attrName, Object value){
        StoreAttributeData(attrName, value);
    }
}
