/*
 * Represents an asset as a plain map that Jackson serialises as a JSON object. Fixed keys such as
 * "id", "name" and "status" hold scalar values, and each custom attribute is a nested map of its
 * value and a reference flag. Other entries hold lists of publications, dimensions and parents, or
 * an associations map. Setters return whatever the key held before, as HashMap.put does.
 * CollectionMap, QueryMap and NavigationMap extend this class, so they share these keys.
 */
package oracle.ralbevex.rest.v1.maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * This class represents a JSON map which can be used by Jackson to represent
 * an asset of any type. Each attribute is stored as its own map holding
 * the value and whether it is a reference.
 */
public class AssetMap extends HashMap<String, Object> {
  private static final String	ID 					= "id";
  private static final String	NAME 				= "name";
  private static final String	CREATED_DATE 		= "createddate";
  private static final String	VALUE 				= "value";
  private static final String	REFERENCE 			= "reference";
  private static final String	CREATED_BY 	    	= "createdby";
  private static final String	DESCRIPTION 	    = "description";
  /**
   * The key is "Publist" with a capital P, unlike the other lowercase keys, and the JSON output
   * uses it as written.
   */
  private static final String	PUBLISTS 	    	= "Publist";
  private static final String	STATUS 	    		= "status";
  private static final String   SUBTYPE 			= "subtype";
  private static final String	UPDATED_BY 	    	= "updatedby";
  private static final String	UPDATED_DATE 		= "updatedate";
  private static final String   ASSOCIATIONS 		= "associations";
  private static final String   DIMENSTIONS 		= "dimensions";
  private static final String   DIMENSTION_PARENTS 	= "dimensionParents";
  private static final String	PARENTS 		  	= "parents";

	public Object setId(Long id) {
		return put(ID, id);
	}
	
	public Object setId(String id) {
		return put(ID, id);
	}

	public Object setName(String name) {
		return put(NAME, name);
	}
	
	public Object setCreatedDate(Date d) {
		return put(CREATED_DATE, d);
	}
	
	public Object setCreatedBy(String createdBy) {
		return put(CREATED_BY, createdBy);
	}
	
	public Object setDescription(String description) {
		return put(DESCRIPTION, description);
	}
	
	public Object setStatus(String status) {
		return put(STATUS, status);
	}
	
	/**
	 * Writes the same "createdby" key as setCreatedBy, so whichever is called last wins.
	 */
	public Object setCreatedby(String creator) {
		return put(CREATED_BY, creator);
	}
	
	public Object setUpdatedby(String updatedBy) {
		return put(UPDATED_BY, updatedBy);
	}

    public Object setUpdatedDate(Date updatedDate) {
        return put(UPDATED_DATE, updatedDate);
    }
	
	public Object setSubtype(String subtype) {
		return put(SUBTYPE, subtype);
	}
	
	public Date getUpdateddate() {
		return (Date) get(UPDATED_DATE);
	}
	
	public String getSubtype() {
		return (String) get(SUBTYPE);
	}
	
	/**
	 * Casts the stored value to String, so it suits ids stored through setId(String).
	 */
	public String getId() {
		return (String) get(ID);
	}
	
  /**
   * Stores the attribute with its reference flag set to false.
   */
  public Object addAttribute(String attrName, Object attrValue) {
    return addAttribute(attrName,attrValue,false);
  }

	// Every attribute has a value and an indication whether it is a reference or not
	public Object addAttribute(String attrName, Object attrValue, boolean isReference) {
	  // A new map is built on every call, so the attribute's earlier value map is replaced as a
	  // whole, and the returned result of the inner put is always null.
	  HashMap<String, Object> attrValMap = new HashMap<String, Object>();
		Object assignedValue = attrValMap.put(VALUE, attrValue);
		attrValMap.put(REFERENCE, isReference);
		put(attrName, attrValMap);
		return assignedValue;
	}

	// Add a string to the publist - publist is an array of strings
	@SuppressWarnings("unchecked")
	public Object addPub(String pub) {
		List<String> pubList ;
		// The list is created on the first add and reused afterwards, so publications accumulate
		// in call order until setPubList replaces the list.
		if (get(PUBLISTS) == null) {
			put(PUBLISTS, new ArrayList<String>());
		}
		pubList = (List<String>) get(PUBLISTS);
		pubList.add(pub);
		return pub;
	}
	
	public void setDimensionList(List<DimensionMap> dimensionList){
		put(DIMENSTIONS , dimensionList);
	}
	
	public void setDimensionParentMaps(List<DimensionMap> dimensionList){
		put(DIMENSTION_PARENTS , dimensionList);
	}

	public void setPubList(List<Object> pubList){
		put(PUBLISTS , pubList);
	}
	
	public void setParentMaps(List<ParentMap> parentMaps){
		put(PARENTS , parentMaps);
	}
	
	public void setAssociations(AssociationsMap associationsMap){
		put(ASSOCIATIONS , associationsMap);
	}
}
