/*
 * Answers template-structure queries through an ITemplateAssetManager. worker casts the supplied
 * object, reads an ID or a list from vIn, and publishes the answer under a name the caller
 * chooses. Most queries register a list under LISTVARNAME through ics.RegisterList. getderivedinfo
 * instead stores a plain object under VARNAME with SetObj, so callers read it back as an object
 * rather than as a list.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.ITemplateAssetManager;

import java.util.Hashtable;

public class TemplateAssetManager extends BaseSeedObj {

    final static private int getattributes = 1;
    final static private int getlegalchildren = 2;
    final static private int getattributeinfo = 3;
    final static private int getcompleteattributes = 4;
    final static private int getderivedinfo = 5;
    final static private int getalltypes = 6;
    
    protected final static String assettype = "ASSETTYPE";
    protected final static String grouptype = "GROUPTYPE";
    /**
     * PARTIAL is read only by getalltypes, where it defaults to false.
     */
    protected final static String partial = "PARTIAL";

	static Hashtable mMethods = new Hashtable();
	static {
        mMethods.put("getattributes", new Integer(getattributes));
        mMethods.put("getlegalchildren", new Integer(getlegalchildren));
        mMethods.put("getattributeinfo", new Integer(getattributeinfo));
        mMethods.put("getcompleteattributes", new Integer(getcompleteattributes));
        mMethods.put("getderivedinfo", new Integer(getderivedinfo));
        mMethods.put("getalltypes", new Integer(getalltypes));
	}

	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
		ITemplateAssetManager itam = (ITemplateAssetManager)obj;
		
		switch (mMethod) {
			case getattributes:
			    String listName = getRequiredString(vIn, "LISTVARNAME");
				ics.RegisterList(listName, itam.getAttributes(getRequiredString(vIn, "ID")));
				break;
			case getlegalchildren:
			    listName = getRequiredString(vIn, "LISTVARNAME");
				ics.RegisterList(listName, itam.getLegalChildren(getRequiredString(vIn, "ID")));
				break;
			case getattributeinfo:
			    listName = getRequiredString(vIn, "LISTVARNAME");
				ics.RegisterList(listName, itam.getAttributeInfo(getRequiredString(vIn, "ID")));
				break;
			case getcompleteattributes:
			    listName = getRequiredString(vIn, "LISTVARNAME");
				// The input list named by LIST is wrapped by QueryListFactory.makeList before the
				// call. getResults then unwraps the answer into the form RegisterList takes.
				ics.RegisterList(listName, itam.getCompleteAttributes(QueryListFactory.makeList(getRequiredList(ics, vIn, "LIST"))).getResults());
				break;
			case getderivedinfo:
				String varName = getRequiredString(vIn, "VARNAME");
				ics.SetObj(varName, itam.getDerivedInfo(getRequiredString(vIn, "ID")));
				break;
			case getalltypes:
			    listName = getRequiredString(vIn, "LISTVARNAME");
				// getalltypes takes SITE, the LIST input and the PARTIAL flag. Its answer is
				// unwrapped with getResults, the same way as in getcompleteattributes.
				ics.RegisterList(listName, itam.getAllTypes(getRequiredString(vIn, "SITE"), getRequiredList(ics, vIn, "LIST"), getOptionalBoolean(vIn, partial, false)).getResults());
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
