/*
 * Exposes an ITemplateAssetInstance to tags. worker casts the object supplied by the base class,
 * reads arguments from vIn, and then either changes the template's attribute, parent-template and
 * filter sets or reports them back. Boolean and integer answers go as text into the variable named
 * by VARNAME, and lists are registered under the name given in LISTVARNAME. The operation is
 * picked by mMethod, whose codes are the ones mapped in mMethods.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.interfaces.ITemplateAssetInstance;

import java.util.Hashtable;

public class TemplateAssetInstance extends BaseSeedObj {

    final static int addattribute = 1;
    final static int removeattribute = 2;
    final static int checkrequiredattribute = 3;
    final static int getallattributes = 4;
    final static int addparenttemplate = 5;
    final static int checkrequiredparent = 6;
    final static int checkmultipleparent = 7;
    final static int removeparent = 8;
    final static int getallparents = 9;
    final static int getordinal = 10;
    final static int addfilter = 11;
    final static int clearfilters = 12;
    final static int getfilters = 13;


	/**
	 * Keys are the lowercase method names the tag accepts, and each maps to one of the codes
	 * above. worker's switch has a case for every code listed here.
	 */
	static Hashtable mMethods = new Hashtable();
	static {
        mMethods.put("addattribute", new Integer(addattribute));
        mMethods.put("removeattribute", new Integer(removeattribute));
        mMethods.put("checkrequiredattribute", new Integer(checkrequiredattribute));
        mMethods.put("getallattributes", new Integer(getallattributes));
        mMethods.put("addparenttemplate", new Integer(addparenttemplate));
        mMethods.put("checkrequiredparent", new Integer(checkrequiredparent));
        mMethods.put("checkmultipleparent", new Integer(checkmultipleparent));
        mMethods.put("removeparent", new Integer(removeparent));
        mMethods.put("getallparents", new Integer(getallparents));
        mMethods.put("getordinal", new Integer(getordinal));
        mMethods.put("addfilter", new Integer(addfilter));
        mMethods.put("clearfilters", new Integer(clearfilters));
        mMethods.put("getfilters", new Integer(getfilters));
    }
    
    /**
     * Shared argument name for ordinals. addattribute, addparenttemplate and addfilter all default
     * it to 1 when it is absent.
     */
    protected final static String ordinal = "ORDINAL";
    
    /**
     * Yields the same text as Boolean.toString, "true" or "false", so a tag can compare the
     * VARNAME result as a string.
     */
    private static String ConvertFromBoolean(boolean rval) {
        if(rval == true) return "true";
        return "false";
     }

	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
		
        String attributeAssetID;
        String templateID;
		ITemplateAssetInstance ita = (ITemplateAssetInstance)obj;
        
        boolean requiredFlag;
        boolean multipleFlag;
        
        int ordinalVal;
        
		switch (mMethod) {
			case addattribute:
			    attributeAssetID = getRequiredString(vIn, "ID");
			    requiredFlag = getOptionalBoolean(vIn, "REQUIRED", false);
			    ordinalVal = getOptionalInteger(vIn, ordinal, 1);
			    ita.addAttribute(attributeAssetID, requiredFlag, ordinalVal);
				break;
			case removeattribute:
			    attributeAssetID = getRequiredString(vIn, "ID");
			    ita.removeAttribute(attributeAssetID);
				break;
			case checkrequiredattribute:
			    attributeAssetID = getRequiredString(vIn, "ID");
    			// rval is declared inside this case, but its scope is the whole switch, so
    			// checkrequiredparent and checkmultipleparent reassign it rather than declare it.
    			// Wrapping this case in braces would stop those later cases from compiling. The
    			// same holds for rvalString here and for listName, declared in getallattributes.
    			boolean rval = ita.getAttributeRequired(attributeAssetID);
                String rvalString = ConvertFromBoolean(rval);
			    setVar(ics, vIn, "VARNAME", rvalString);
				break;
			case getallattributes:
			    String listName = getRequiredString(vIn, "LISTVARNAME");
                ics.RegisterList(listName, ita.getAttributeList());
				break;
            case addparenttemplate:
				templateID = getRequiredString(vIn, "ID");
				requiredFlag = getOptionalBoolean(vIn, "REQUIRED", false);
				multipleFlag = getOptionalBoolean(vIn, "MULTIPLE", false);
				// REQUIRED and MULTIPLE both default to false and ORDINAL to 1, so passing only an
				// ID adds a parent that is neither required nor multiple, at ordinal 1.
				int ordinalFlag = getOptionalInteger(vIn, ordinal, 1);
				ita.addParentGroupTemplate(templateID, requiredFlag, multipleFlag, ordinalFlag);
				break;
			case checkrequiredparent:
				templateID = getRequiredString(vIn, "ID");
				rval = ita.getParentGroupRequired(templateID);
				rvalString = ConvertFromBoolean(rval);
			    setVar(ics, vIn, "VARNAME", rvalString);
				break;
			case checkmultipleparent:
				templateID = getRequiredString(vIn, "ID");
				rval = ita.getParentGroupMultiple(templateID);
				rvalString = ConvertFromBoolean(rval);
			    setVar(ics, vIn, "VARNAME", rvalString);
				break;
			case removeparent:
				templateID = getRequiredString(vIn, "ID");
			    ita.removeParentGroupTemplate(templateID);
				break;
			case getallparents:
				listName = getRequiredString(vIn, "LISTVARNAME");
			    ics.RegisterList(listName, ita.getParentGroupTemplates());
				break;
			case getordinal:
				// The ordinal is stored as decimal text, so an attribute at ordinal 3 leaves "3"
				// in VARNAME.
				int attributeOrdinal = ita.getAttributeOrdinal(getRequiredString(vIn, "ID"));
				setVar(ics, vIn, "VARNAME", Integer.toString(attributeOrdinal));
				break;
			case addfilter:
				String filtersId = getRequiredString(vIn, "ID");
				int filtersOrdinal = getOptionalInteger(vIn,ordinal,1);
				ita.addFilter(filtersId, filtersOrdinal);
				break;
			// clearfilters reads no arguments and acts on all of the instance's filters at once.
			case clearfilters:
				ita.clearFilters();
				break;
			case getfilters:
				listName = getRequiredString(vIn, "LISTVARNAME");
				ics.RegisterList(listName, ita.getFilters());
				break;				
			default:
				throw new Exception("Invalid tag method!");
		}
		return null;
	}
	protected Hashtable getMethodHash() {
		return mMethods;
	}
}
