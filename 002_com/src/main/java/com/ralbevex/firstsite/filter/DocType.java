/*
 * Derives a file type, mime type and file name from an asset's URL attribute and stores them on
 * the asset as derived attribute values. Each argument in the filter's list maps one of four fixed
 * keys to an attribute name, which the environment turns into an attribute identifier when it is
 * used. filterAsset reads the input attribute's "urlvalue", passes it to FileType and writes each
 * output that is configured. describeDerivedAttributes and getDependencies declare the same
 * optional outputs, so all three must test the same arguments. replicateArguments and
 * checkArguments go through the same four arguments when the configuration is copied to another
 * site.
 */
package com.ralbevex.firstsite.filter;

import COM.AldeNo.Interfaces.FTValList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.IFilter;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterDescription;
import com.zalralix.gator.interfaces.IFilterEnvironment;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DocType implements IFilter {

    /**
     * The descriptive text is also the argument key: getLegalArguments publishes it and every
     * getValString lookup uses it, so changing the wording changes the name that stored argument
     * lists must match.
     */
    private static final String ARG_INPUTATTR = "Input attribute name - required";

    private static final String ARG_OUTPUTATTR = "Attribute to hold derived filetype -required";

    private static final String ARG_mimetype = "Attribute to hold derived mimetype -optional";
    
    private static final String ARG_filename = "Attribute to hold derived filename -optional";

    /**
     * The logger uses a fixed category name rather than this class, so its output shares that
     * category with anything else logging under it.
     */
    private static final Log log = LogFactory.getLog("oracle.wcsites.firstsite.filter");

    
    /**
     * The constructor ignores args; every method instead reads its configuration from the
     * ftvallist passed to that call.
     */
    public DocType(FTValList args) {
        super();
        
    }

    private static Log getLog()
    {
    	return log;
    }
	public String getFilterEditURL(IFilterEnvironment env, String assetType,
			String filterIdentifier, FTValList ftvallist) throws AssetException 
	{
		return null;
	}

	
	public void filterAsset(IFilterEnvironment env, String assetType,
			FTValList ftvallist, IFilterableAssetInstance assetInstance) throws AssetException {
		getLog().debug("DocType filter running at: " + new Date().toString());
		
		// Resolves the same argument that getAttrID(env, ftvallist, ARG_INPUTATTR) would resolve;
		// it returns null when the input argument is absent.
		String inputAttr = getInputAttrID(env, ftvallist); 
		IListBasic urlAttr = assetInstance.getAttribute(inputAttr);
		
		// If any of these checks fails, the method returns without adding derived values, so the
		// outputs stay unset for this asset.
		if ((inputAttr != null) && 					/* the attribute must be set in the arg-list */
			(urlAttr != null) &&  					/* the attribute must exist */
			(urlAttr.hasData()))					/* there must also be data in the attribute */
		{
			// FileType is built before anything is written, so a NoSuchFieldException from reading
			// "urlvalue" leaves all three outputs unwritten.
			try
			{
				/* Determine the FileType from the urlvalue */
				FileType fType = new FileType(urlAttr.getValue("urlvalue"));
				
				/* If the Attribute to hold the Filetype is set, then store it to it */
				if(getAttrID(env, ftvallist, ARG_OUTPUTATTR) != null)
					assetInstance.addDerivedDataValue(assetType, getAttrID(env, ftvallist, ARG_OUTPUTATTR), fType.getFiletype());
				
				/* If the Attribute to hold the Mimetype is set, then store it to it */
				if(getAttrID(env, ftvallist, ARG_mimetype) != null)
					assetInstance.addDerivedDataValue(assetType, getAttrID(env, ftvallist, ARG_mimetype), fType.getMimetype());
				
				/* If the Attribute to hold the Filename is set, then store it to it */
				if(getAttrID(env, ftvallist, ARG_filename) != null)
					assetInstance.addDerivedDataValue(assetType, getAttrID(env, ftvallist, ARG_filename), fType.getFilename());
			}
			catch (NoSuchFieldException e)
			{
				// The exception is logged and not rethrown, so filtering completes normally
				// without derived values.
				getLog().error("Failure getting urlvalue", e);
			}
		}
	}


	public void describeDerivedAttributes(IFilterEnvironment env,
			String assetType, FTValList ftvallist, String s2, String s3,
			IFilterDescription filterDesc) throws AssetException {
		// Each derived attribute is declared only when its argument is present, the same condition
		// filterAsset uses before writing it.
		if(getAttrID(env, ftvallist, ARG_OUTPUTATTR) != null)
		{
			filterDesc.addAttribute(assetType, getAttrID(env, ftvallist, ARG_OUTPUTATTR), false , true);
		}
		
		if(getAttrID(env, ftvallist, ARG_mimetype) != null)
		{
			filterDesc.addAttribute(assetType, getAttrID(env, ftvallist, ARG_mimetype), false , true);
		}

		if(getAttrID(env, ftvallist, ARG_filename) != null)
		{
			filterDesc.addAttribute(assetType, getAttrID(env, ftvallist, ARG_filename), false , true);
		}
	}


	public void getDependencies(IFilterEnvironment env, String assetType,
			FTValList ftvallist, String s2, String s3,
			IFilterDependencies dep) throws AssetException {
		
		// The input attribute and every configured output are registered as dependencies of the
		// attribute type the environment reports.
		if(getAttrID(env, ftvallist, ARG_INPUTATTR) != null)
			dep.addExistsToDeps(env.getAttributeType(), getAttrID(env, ftvallist, ARG_INPUTATTR));
		
		/* Derived attributes should also have a dependency */
		if(getAttrID(env, ftvallist, ARG_OUTPUTATTR) != null)
			dep.addExistsToDeps(env.getAttributeType(), getAttrID(env, ftvallist, ARG_OUTPUTATTR));
		
		if(getAttrID(env, ftvallist, ARG_mimetype) != null)
			dep.addExistsToDeps(env.getAttributeType(), getAttrID(env, ftvallist, ARG_mimetype));
			
		if(getAttrID(env, ftvallist, ARG_filename) != null)
			dep.addExistsToDeps(env.getAttributeType(), getAttrID(env, ftvallist, ARG_filename));
			
	}


	public FTValList getLegalArguments(IFilterEnvironment env,
			String assetType) throws AssetException {
		
		// Each key is stored with itself as its value, so the list of legal arguments shows the
		// descriptive text for each one.
		FTValList list = new FTValList();
		
		list.setValString(ARG_INPUTATTR,  ARG_INPUTATTR);
		list.setValString(ARG_OUTPUTATTR, ARG_OUTPUTATTR);
		list.setValString(ARG_mimetype,   ARG_mimetype);
		list.setValString(ARG_filename,   ARG_filename);
		return list;
	}

	public String[] getArgumentLegalValues(IFilterEnvironment env,
			String assetType, String argName) throws AssetException {
		// No argument has a fixed set of choices, so every argument is free text.
		return null;
	}


	public FTValList replicateArguments(IFilterEnvironment env,
			String assetTypeName, FTValList ftvallist, IReplicate replicate)
			throws AssetException 
	{
		/* This filter only needs to worry about replicating the attributes 
		 * since it does not take in any other Gator objects (i.e. asset-field : name etc.,) 
		 */
		
		FTValList newSiteIntoArgs = ftvallist;
		// newSiteIntoArgs refers to the same object as ftvallist, so the caller's list is changed
		// in place and that same list is returned.
		String attrType = env.getAttributeType();
		
		/* Replicate the Input attr */
		String inputAttr = ftvallist.getValString(ARG_INPUTATTR);
		String newInputAttr = inputAttr;
		// Only a configured name is looked up in the replication mapping. A missing argument stays
		// null and is still written back.
		if(inputAttr != null)
		{
			newInputAttr = replicate.getNewAssetNameForNewAssetType(inputAttr, attrType);
			// A null or empty mapped name falls back to the source name. For example, an input
			// attribute "Url" with no new name stays "Url", so the argument still names the source
			// site's attribute.
			if (newInputAttr == null || newInputAttr.length() == 0)
			{
				newInputAttr = inputAttr;
			}
		}
		/* Write the replication results back */
		newSiteIntoArgs.setValString(ARG_INPUTATTR, newInputAttr);

		/* Replicate the Outputattr */
		String outputAttr = ftvallist.getValString(ARG_OUTPUTATTR);
		String newOutputAttr = outputAttr;
		if(outputAttr != null)
		{
			// The output attribute uses the same fallback: it keeps its source name when no
			// non-empty new name is returned.
			newOutputAttr = replicate.getNewAssetNameForNewAssetType(outputAttr, attrType);
			if (newOutputAttr == null || newOutputAttr.length() == 0)
			{
				newOutputAttr = outputAttr;
			}
		}
		/* Write the replication results back */
		newSiteIntoArgs.setValString(ARG_OUTPUTATTR, newOutputAttr);
		
		
		/* Replicate the mimetyp attr */
		String mtAttr = ftvallist.getValString(ARG_mimetype);
		String newMtAttr = mtAttr;
		if(mtAttr != null)
		{
			// The mime type attribute uses the same fallback.
			newMtAttr = replicate.getNewAssetNameForNewAssetType(mtAttr, attrType);
			if (newMtAttr == null || newMtAttr.length() == 0)
			{
				newMtAttr = mtAttr;
			}
		}
		/* Write the replication results back */
		newSiteIntoArgs.setValString(ARG_mimetype, newMtAttr);
		
		
		/* Replicate the filename attr */
		String fileName = ftvallist.getValString(ARG_filename);
		String newFileNameAttr = fileName;
		if(fileName != null)
		{
			// The file name attribute uses the same fallback.
			newFileNameAttr = replicate.getNewAssetNameForNewAssetType(fileName, attrType);
			if (newFileNameAttr == null || newFileNameAttr.length() == 0)
			{
				newFileNameAttr = fileName;
			}
		}
		/* Write the replication results back */
		newSiteIntoArgs.setValString(ARG_filename, newFileNameAttr);

		return newSiteIntoArgs;
	}


	public void checkArguments(IFilterEnvironment env,
			String s1, FTValList ftvallist, IReplicate replicate) throws AssetException {


		// Each configured attribute name is passed to the shared-asset check under the
		// environment's attribute type, and absent arguments are skipped. This method neither
		// reads nor stores the calls' results.
		String attrType = env.getAttributeType();
		/* Check the Input attr */
		String inputAttr = ftvallist.getValString(ARG_INPUTATTR);
		if(inputAttr != null)
		{
			replicate.checkNewAssetNameInSharedAsset(env.getICS(), inputAttr, attrType);
		}

		/* Check the Outputattr */
		String outputAttr = ftvallist.getValString(ARG_OUTPUTATTR);
		if(outputAttr != null)
		{
			replicate.checkNewAssetNameInSharedAsset(env.getICS(), outputAttr, attrType);
		}
		
		
		/* Check the mimetyp attr */
		String mtAttr = ftvallist.getValString(ARG_mimetype);
		if(mtAttr != null)
		{
			replicate.checkNewAssetNameInSharedAsset(env.getICS(), mtAttr, attrType);
		}
		
		
		/* Check the filename attr */
		String fileName = ftvallist.getValString(ARG_filename);
		if(fileName != null)
		{
			replicate.checkNewAssetNameInSharedAsset(env.getICS(), fileName, attrType);
		}
	}
	
	/**
	 * This duplicates getAttrID for ARG_INPUTATTR. A change to how names are resolved must be made
	 * in both methods.
	 */
	private String getInputAttrID(IFilterEnvironment env, FTValList ftvallist) throws AssetException 
	{
		String newName = ftvallist.getValString(ARG_INPUTATTR);
		if (newName == null) 
		{
			return null;
		}
		return env.getAttributeIdentifier(newName);
	}
	
	/**
	 * Returns null only when the argument is absent, and callers treat null as "this output is not
	 * configured". Callers call it twice for each output, once to test and once to use, so each
	 * name is resolved twice.
	 */
	private String getAttrID(IFilterEnvironment env, FTValList ftvallist, String Attr) throws AssetException 
	{
		String newName = ftvallist.getValString(Attr);
		if (newName == null) 
		{
			return null;
		}
		return env.getAttributeIdentifier(newName);
	}

}
