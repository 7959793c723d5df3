/*
 * Implements a content-server asset filter that copies standard asset fields, such as name, dates,
 * creator, template, flex definition and locale, into flex attributes named in the filter's
 * arguments. Each argument maps a field key from ARGS to an attribute name, which getAttrID
 * resolves to an attribute identifier; an absent argument means that field is not copied.
 * filterAsset gathers all field values into a ReturnValues holder through setupAsset, which may
 * run template-type and ASSET.LIST tags on the ICS context, then writes each configured field as
 * derived data. describeDerivedAttributes and getDependencies walk the same ARGS list, while
 * replicateArguments and checkArguments handle argument values during copy and share replication.
 */
package com.ralbevex.fwblogs.filter;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractObject;
import com.zalralix.gator.interfaces.IFilter;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterDescription;
import com.zalralix.gator.interfaces.IFilterEnvironment;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Filter that copies basic attributes from an asset (like the "name" or "description") into
 * an asset flex attribute.
 * <p>To use:<ol>
 * <li>Configure the filter for the assettype of your choice.
 * <li>Set the value of the filter, telling it which attribute name to read basic field X from, and to corresponding field
 * names.  Typically a "description" value maps to a "description" attribute name.
 * </ol>
 */

public class BlogFieldCopier implements IFilter
{
	// a filter with the arg(s) defined below will write out the attribute named you give it
	// based on the field you select
	static final String ARGS_name = "name";
    static final String ARGS_desc = "description";
    static final String ARGS_createddate = "createddate";
    static final String ARGS_updateddate = "updateddate";
    static final String ARGS_createdby = "createdby";
    static final String ARGS_id = "id";
    static final String ARGS_template = "template";
    static final String ARGS_subtype = "subtype";
    static final String ARGS_updatedby = "updatedby";
    static final String ARGS_filename = "filename";
    static final String ARGS_path = "path";
	static final String ARGS_flexdef = "FlexDefinition";
    static final String ARGS_startdate = "startdate";
    static final String ARGS_enddate = "enddate";
    static final String ARGS_locale = "locale";
    
	// Dimension group that holds locales
	static final String DIMENSION_LOCALE_GROUP = "Locale";

	// Defines the Category name that provides logging for the filter
	public static final String blogLoggerName = "oracle.wcsites.xcelerate.fwblogs";
	private static final Log log = LogFactory.getLog(blogLoggerName);
    /**
     * Field keys the filter accepts as arguments. Their insertion order is the order in which
     * attributes are described, dependencies declared and legal arguments listed. The raw, mutable
     * static list is filled once by the initializer below.
     */
    static final Collection ARGS = new ArrayList();
    static {
        ARGS.add(ARGS_name);
        ARGS.add(ARGS_desc);
        ARGS.add(ARGS_createddate);
        ARGS.add(ARGS_updateddate);
        ARGS.add(ARGS_createdby);
        ARGS.add(ARGS_id);
        ARGS.add(ARGS_template);
        ARGS.add(ARGS_subtype);
        ARGS.add(ARGS_updatedby);
        ARGS.add(ARGS_filename);
        ARGS.add(ARGS_path);
        ARGS.add(ARGS_flexdef);
        ARGS.add(ARGS_startdate);
        ARGS.add(ARGS_enddate);
        ARGS.add(ARGS_locale);
    }

	/**
	 * Construction only logs the optional name value and, at trace level, every configuration
	 * entry; nothing is kept, so each call takes its settings from its own filterArguments.
	 */
	public BlogFieldCopier(FTValList configurationParameters) {
		String name = configurationParameters.getValString("name");
		getLog().debug(
				"Instantiating FieldCoper running on " + new Date()
						+ ((name == null) ? "" : (" for asset named " + name)));
		if (getLog().isTraceEnabled()) {
			Iterator itor = configurationParameters.entrySet().iterator();
			while (itor.hasNext()) {
				Map.Entry entry = (Map.Entry) itor.next();
				getLog().trace(
						"FieldCoper config: " + entry.getKey() + "="
								+ entry.getValue());
			}
		}
	}

	private static Log getLog() {
		return log;
	}
	
	/** Field values read from the asset, to be copied into derived attributes */
	protected static class ReturnValues {
		/**
		 * A field stays null when the asset lacks the value; filterAsset uses null to decide which
		 * optional attributes to skip.
		 */
		public String VAL_name = null;
		public String VAL_desc = null;
		public String VAL_createddate = null;
		public String VAL_template = null;
		public String VAL_updateddate = null;
		public String VAL_createdby = null;
		public String VAL_id = null;
		public String VAL_subtype = null;
		public String VAL_updatedby = null;
		public String VAL_filename = null;
		public String VAL_path = null;
		public String VAL_flexdef = null;
		public String VAL_startdate = null;
		public String VAL_enddate = null;
		public String VAL_locale = null;
	}
	
	/**
	 * Returns a null value.
	 */
	@Override
	public String getFilterEditURL(IFilterEnvironment env,
			String filterIdentifier, String assetType, FTValList filterArguments)
			throws AssetException {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.zalralix.gator.interfaces.IFilter#filterAsset(com.zalralix.gator
	 * .interfaces.IFilterEnvironment, java.lang.String,
	 * COM.AldeNo.Interfaces.FTValList,
	 * com.zalralix.gator.interfaces.IFilterableAssetInstance)
	 */
	@Override
	public void filterAsset(IFilterEnvironment env, String filterIdentifier,
			FTValList filterArguments, IFilterableAssetInstance assetInstance)
			throws AssetException {
		getLog().trace("filterAsset");
		Date date = new Date();

		// One timestamp is taken per run, so an asset with no createddate gets equal created and
		// updated dates.
		ReturnValues rv = setupAsset(assetInstance, date, env.getICS());

		// Each block writes a field only when its argument is configured and resolves to an
		// identifier; getAttrID runs twice per block, so the argument is looked up and traced
		// twice.
		if (getAttrID(env, filterArguments, ARGS_name) != null) {
			assetInstance.addDerivedDataValue(filterIdentifier,
					getAttrID(env, filterArguments, ARGS_name),
					rv.VAL_name);
		}
		// createddate needs no null check because setupAsset fills it from the run's timestamp
		// when missing, and updateddate is always that timestamp.
		if (getAttrID(env, filterArguments, ARGS_createddate) != null) {
			assetInstance.addDerivedDataValue(filterIdentifier,
					getAttrID(env, filterArguments, ARGS_createddate),
					rv.VAL_createddate);
		}
		// Description is the only field also skipped when empty; template, flex definition, dates
		// and locale below are skipped only when null, so an empty string is still written.
		if (getAttrID(env, filterArguments, ARGS_desc) != null) {
			//don't write a blank description. No sense in it.
			if (rv.VAL_desc != null && rv.VAL_desc.length() > 0) { 
				assetInstance.addDerivedDataValue(filterIdentifier,
						getAttrID(env, filterArguments, ARGS_desc),
						rv.VAL_desc);
			}
		}
		if (getAttrID(env, filterArguments, ARGS_template) != null) {
			if (rv.VAL_template != null) {//don't write a blank template.
				assetInstance.addDerivedDataValue(filterIdentifier,
						getAttrID(env, filterArguments, ARGS_template),
						rv.VAL_template);
			}
		}
		if (getAttrID(env, filterArguments, ARGS_updateddate) != null) {
			assetInstance.addDerivedDataValue(filterIdentifier,
					getAttrID(env, filterArguments, ARGS_updateddate),
					rv.VAL_updateddate);
		}
		// id, subtype, updatedby, filename, path and createdby, like name, have no null check, so
		// a missing value is passed on as null.
		if (getAttrID(env, filterArguments, ARGS_id) != null) {
			assetInstance.addDerivedDataValue(filterIdentifier,
					getAttrID(env, filterArguments, ARGS_id),
					rv.VAL_id);
		}
		if (getAttrID(env, filterArguments, ARGS_subtype) != null) {
			assetInstance.addDerivedDataValue(filterIdentifier,
					getAttrID(env, filterArguments, ARGS_subtype),
					rv.VAL_subtype);
		}
		if (getAttrID(env, filterArguments, ARGS_updatedby) != null) {
			assetInstance.addDerivedDataValue(filterIdentifier,
					getAttrID(env, filterArguments, ARGS_updatedby),
					rv.VAL_updatedby);
		}
		if (getAttrID(env, filterArguments, ARGS_filename) != null) {
			assetInstance.addDerivedDataValue(filterIdentifier,
					getAttrID(env, filterArguments, ARGS_filename),
					rv.VAL_filename);
		}
		if (getAttrID(env, filterArguments, ARGS_path) != null) {
			assetInstance.addDerivedDataValue(filterIdentifier,
					getAttrID(env, filterArguments, ARGS_path),
					rv.VAL_path);
		}
		if (getAttrID(env, filterArguments, ARGS_createdby) != null) {
			assetInstance.addDerivedDataValue(filterIdentifier,
					getAttrID(env, filterArguments, ARGS_createdby),
					rv.VAL_createdby);
		}
		// VAL_flexdef is null when the asset has neither template id or when the template-name
		// lookup failed.
		if (getAttrID(env, filterArguments, ARGS_flexdef) != null) {
			if (rv.VAL_flexdef != null) {//don't write a blank flex template.
				assetInstance.addDerivedDataValue(filterIdentifier,
						getAttrID(env, filterArguments, ARGS_flexdef),
						rv.VAL_flexdef);
			}
		}
		if (getAttrID(env, filterArguments, ARGS_enddate) != null) {
			if (rv.VAL_enddate != null) {//don't write a blank enddate.
				assetInstance.addDerivedDataValue(filterIdentifier,
						getAttrID(env, filterArguments, ARGS_enddate),
						rv.VAL_enddate);
			}
		}
		if (getAttrID(env, filterArguments, ARGS_startdate) != null) {
			if (rv.VAL_startdate != null) {//don't write a blank startdate.
				assetInstance.addDerivedDataValue(filterIdentifier,
						getAttrID(env, filterArguments, ARGS_startdate),
						rv.VAL_startdate);
			}
		}
		
		// VAL_locale is set only for dimensionable assets that carry a dimension in the Locale
		// group.
		if (getAttrID(env, filterArguments, ARGS_locale) != null) {
			if (rv.VAL_locale != null) {//don't write a blank locale.
				assetInstance.addDerivedDataValue(filterIdentifier,
						getAttrID(env, filterArguments, ARGS_locale),
						rv.VAL_locale);
			}
		}
				
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.zalralix.gator.interfaces.IFilter#describeDerivedAttributes(com
	 * .openmarket.gator.interfaces.IFilterEnvironment, java.lang.String,
	 * COM.AldeNo.Interfaces.FTValList, java.lang.String, java.lang.String,
	 * com.zalralix.gator.interfaces.IFilterDescription)
	 */
	@Override
	public void describeDerivedAttributes(IFilterEnvironment env,
			String filterIdentifier, FTValList filterArguments,
			String assetType, String assetName, IFilterDescription description)
			throws AssetException {
		getLog().trace("describeDerivedAttributes");

        // Only arguments that resolve to a non-empty identifier are declared; unconfigured fields
        // add nothing.
        Iterator iterator = ARGS.iterator();
        while( iterator.hasNext() )
        {
            String currentAttrId = getAttrID(env, filterArguments, (String) iterator.next() );
            if( currentAttrId != null && currentAttrId.length() > 0 )
            {
                description.addAttribute(filterIdentifier, currentAttrId, false, true);
            }
        }
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.zalralix.gator.interfaces.IFilter#getDependencies(com.zalralix
	 * .gator.interfaces.IFilterEnvironment, java.lang.String,
	 * COM.AldeNo.Interfaces.FTValList, java.lang.String, java.lang.String,
	 * com.zalralix.gator.interfaces.IFilterDependencies)
	 */
	@Override
	public void getDependencies(IFilterEnvironment env,
			String filterIdentifier, FTValList filterArguments,
			String assetType, String assetName,
			IFilterDependencies dependencies) throws AssetException {
		getLog().trace("getDependencies");

        Iterator iterator = ARGS.iterator();
        while( iterator.hasNext() )
        {
            String currentAttrId = getAttrID(env, filterArguments, (String) iterator.next() );
            if( currentAttrId != null && currentAttrId.length() > 0 )
            {
                // Records an existence dependency on each target attribute under the environment's
                // attribute type, covering the same set that describeDerivedAttributes declares.
                dependencies.addExistsToDeps(env.getAttributeType(), currentAttrId);
            }
        }

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.zalralix.gator.interfaces.IFilter#getLegalArguments(com.zalralix.gator.interfaces.IFilterEnvironment, java.lang.String)
	 */

	@Override
	public FTValList getLegalArguments(IFilterEnvironment env,
            String filterIdentifier) throws AssetException {
        getLog().trace("getLegalArguments");

        // Every field key is offered as a legal argument, paired with itself as its value.
        FTValList fv = new FTValList();
        Iterator iterator = ARGS.iterator();
        while( iterator.hasNext() )
        {
            String arg = (String) iterator.next();
            fv.setValString( arg, arg );
        }
        return fv;
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.gator.interfaces.IFilter#getArgumentLegalValues(com.zalralix
	 * .gator.interfaces.IFilterEnvironment, java.lang.String, java.lang.String)
	 */

	@Override
	public String[] getArgumentLegalValues(IFilterEnvironment env,
			String filterIdentifier, String argumentName) throws AssetException {
		// Returns null for every argument name, offering no fixed list of values.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.gator.interfaces.IFilter#replicateArguments(com.zalralix
	 * .gator.interfaces.IFilterEnvironment, java.lang.String,
	 * COM.AldeNo.Interfaces.FTValList,
	 * com.zalralix.xcelerate.interfaces.IReplicate)
	 */

	/**
	 * Keep the same value, but lookup new name from replication object.
	 * This should only be done during <i>copy</i> replication, not <i>share</i> replication.
	 */
	@Override
	public FTValList replicateArguments(IFilterEnvironment env,
			String filterIdentifier, FTValList filterArguments,
			IReplicate replicateObject) throws AssetException {
		Log log = getLog();
		String srcAssetType = env.getAttributeType();
		log.debug("FieldCoper filter handling arguments for copy replication.  Source asset type for this filter:" + srcAssetType);
		// The result keeps the same field keys; only the attribute-name values are translated
		// through the replication object, looked up under the environment's attribute type.
		FTValList result = new FTValList();
        Enumeration en = filterArguments.keys();
        while (en.hasMoreElements()) {
        	String basicAssetFieldName = (String) en.nextElement();
        	String flexAssetAttrName = filterArguments.getValString(basicAssetFieldName);
        	// A key whose value is null is not dropped; it is passed to setValString with a null
        	// value.
        	if (flexAssetAttrName != null) {
        		String newFlexAssetAttrName = replicateObject.getNewAssetNameForNewAssetType(flexAssetAttrName, srcAssetType);
        		if (log.isDebugEnabled()) {
        			StringBuffer msg = new StringBuffer("  Handling basic asset field named ").append(basicAssetFieldName).append(".  Source flex asset attribute name is ").append(flexAssetAttrName).append(".  ");
        			if (flexAssetAttrName.equals(newFlexAssetAttrName)) {
        				msg.append("Filtered asset will use the same flex attribute name.");
        			}
        			else {
        				msg.append("Filtered asset will use the name ").append(newFlexAssetAttrName).append(".");
        			}
        			log.debug(msg);
        		}
        		// Example: description=Summary, where the replication object maps Summary to
        		// Summary_copy, becomes description=Summary_copy in the result.
        		flexAssetAttrName = newFlexAssetAttrName;
        	}
        	result.setValString(basicAssetFieldName, flexAssetAttrName);
        }
        return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.gator.interfaces.IFilter#checkArguments(com.zalralix.gator
	 * .interfaces.IFilterEnvironment, java.lang.String,
	 * COM.AldeNo.Interfaces.FTValList,
	 * com.zalralix.xcelerate.interfaces.IReplicate)
	 */
	/**
	 * Cross check site assets to see if the source asset will work properly in a share situation
	 */
	@Override
	public void checkArguments(IFilterEnvironment env, String filterIdentifier,
			FTValList filterArguments, IReplicate replicateObject)
			throws AssetException
	{
		// Checks every configured attribute name for sharing; the first name the replication
		// object rejects ends the loop with its AssetException, so later names are not checked.
		Log log = getLog();
		String srcAssetType = env.getAttributeType();
		
		log.debug("FieldCoper filter handling arguments for share replication.  Source asset type for this filter:" + srcAssetType);
		
        Enumeration en = filterArguments.keys();
        while (en.hasMoreElements()) {
        	String basicAssetFieldName = (String) en.nextElement();
        	String flexAssetAttrName = filterArguments.getValString(basicAssetFieldName);
        	if (flexAssetAttrName != null) {
    			// A new message builder per argument keeps each log line to one attribute; it is
    			// filled only when debug logging is on.
    			StringBuffer debugMsg = new StringBuffer();
        		try
        		{
	        		if (log.isDebugEnabled()) {
	        			debugMsg.append("  Handling basic asset field named ").append(basicAssetFieldName).append(".  ");
        				debugMsg.append("Source flex asset attribute name is ").append(flexAssetAttrName).append(".  ");
	        		}
	        		replicateObject.checkNewAssetNameInSharedAsset(env.getICS(), flexAssetAttrName, srcAssetType);
	        		if (log.isDebugEnabled()) {
	        			debugMsg.append("Asset name is okay for sharing.");
	        		}
        		} catch (AssetException e){
        			if (log.isDebugEnabled()) {
	        			debugMsg.append("Asset name is not okay for sharing!  Exception:");
	        			debugMsg.append(e.toString());
        			}
	        		// record the failure in the debug message, then rethrow
	        		throw e;
	        	}
        		finally
        		{
                	// Logging in finally writes the message for both accepted and rejected names,
                	// including the rejection text, before any exception leaves the method.
                	if (log.isDebugEnabled()) {
                		log.debug(debugMsg.toString());
                	}
        		}
        	}
        }
	}

	/**
	 * Gathers every field value for one filter run. It casts the asset to IAbstractObject to read
	 * basic fields by name and may run tags on ics, which overwrite the flextemplatetable variable
	 * and the outlist list.
	 */
	private ReturnValues setupAsset(IFilterableAssetInstance assetInstance,
			Date date, ICS ics) {
		
		Log log = getLog();
		
		if (log.isTraceEnabled()) {
			log.trace("setupAsset for a " + assetInstance.getAssetTypeName());
		}
		
		ReturnValues rv = new ReturnValues();

		IAbstractObject thisobj = (IAbstractObject) assetInstance;
		// Generated dates use the pattern yyyy-MM-dd HH:mm:ss in the server's default time zone;
		// hour 14, minute 5 shows as 14:05:00 in the time part.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateis = sdf.format(date);

		rv.VAL_name = thisobj.Get("name");
		rv.VAL_desc = thisobj.Get("description");
		rv.VAL_createddate = thisobj.Get("createddate");

		if (rv.VAL_createddate == null) {
			rv.VAL_createddate = dateis;
		}

		// The updated date is never read from the asset; it is always the time of this filter run.
		rv.VAL_updateddate = dateis;

		rv.VAL_createdby = thisobj.Get("createdby");
		// With no creator on the asset, the session variable username is used; if that is also
		// null, createdby stays null.
		if (rv.VAL_createdby == null) {
			log.debug("createdby is empty, setting it from session variable 'username' to "
							+ ics.GetSSVar("username"));
			rv.VAL_createdby = ics.GetSSVar("username");
		}

		rv.VAL_id = thisobj.Get("id");
		rv.VAL_template = thisobj.Get("template");
		rv.VAL_subtype = thisobj.Get("subtype");
		rv.VAL_updatedby = thisobj.Get("updatedby");
		log.trace("setting updatedby from session variable 'username' to "
				+ ics.GetSSVar("username"));
		// The value just read from the asset is replaced by the session's username, so updatedby
		// reflects the current session whenever that variable is set.
		rv.VAL_updatedby = ics.GetSSVar("username");

		// Only when the session has no username does updatedby fall back to createdby, which is
		// then the asset's own creator or null.
		if (rv.VAL_updatedby == null) {
			log.trace("updatedby is empty, setting it to 'createdby' value.");
			rv.VAL_updatedby = rv.VAL_createdby;
		}

		rv.VAL_filename = thisobj.Get("filename");
		rv.VAL_path = thisobj.Get("path");
		rv.VAL_enddate = thisobj.Get("enddate");
		rv.VAL_startdate = thisobj.Get("startdate");

		// The flex definition name comes from the "flexgrouptemplateid" if
		// present, otherwise from the "flextemplateid".
		if (thisobj.Get("flexgrouptemplateid") != null) {
			// The group template id takes precedence; the flex template id is looked up only when
			// no group template id is present. Each branch calls Get twice for the same field.
			rv.VAL_flexdef = getflexgrouptemplatename(thisobj
					.Get("flexgrouptemplateid"), assetInstance
					.getAssetTypeName(), ics);
		} else if (thisobj.Get("flextemplateid") != null) {
			rv.VAL_flexdef = getflextemplatename(thisobj
					.Get("flextemplateid"), assetInstance
					.getAssetTypeName(), ics);
		}
		// Assets that are not dimensionable leave VAL_locale null, so no locale attribute is
		// written for them.
		if (assetInstance instanceof DimensionableAssetInstance) {
			String localeName = getLocaleName((DimensionableAssetInstance)assetInstance);
			if (localeName != null) {
				rv.VAL_locale = localeName;
			}
		}
		
		return rv;
	}

	/**
	 * Resolves a flex group template id to its name with two tag calls. fgtm.gettemplatetype
	 * stores the asset type's template table name in the ICS variable flextemplatetable, then
	 * ASSET.LIST loads the row with that id from that table into list outlist. Both overwrite that
	 * variable and list in the shared ICS context.
	 */
	private String getflexgrouptemplatename(String id, String assettype, ICS ics) {
		FTValList args = new FTValList();
		args.setValString("ASSETTYPE", assettype);
		args.setValString("VARNAME", "flextemplatetable");
		ics.runTag("fgtm.gettemplatetype", args);
		args.removeAll();
		args.setValString("TYPE", ics.GetVar("flextemplatetable"));
		args.setValString("LIST", "outlist");
		args.setValString("FIELD1", "id");
		args.setValString("VALUE1", id);

		ics.runTag("ASSET.LIST", args);
		try {
			// Reads the name column of outlist; on NoSuchFieldException the error is logged and
			// null returned, so the flex definition is not written.
			return ics.GetList("outlist", false).getValue("name");
		} catch (NoSuchFieldException e) {
			getLog().error("NoSuchFieldException thrown getting flexgrouptmplatename", e);
		}
		return null;
	}

	/**
	 * The same two-step lookup as getflexgrouptemplatename, but through fatm.gettemplatetype for
	 * flex templates, and it reuses the same ICS variable and list names.
	 */
	private String getflextemplatename(String id, String assettype, ICS ics) {

		FTValList args = new FTValList();
		args.setValString("ASSETTYPE", assettype);
		args.setValString("VARNAME", "flextemplatetable");
		ics.runTag("fatm.gettemplatetype", args);

		args.removeAll();
		args.setValString("TYPE", ics.GetVar("flextemplatetable"));
		args.setValString("LIST", "outlist");
		args.setValString("FIELD1", "id");
		args.setValString("VALUE1", id);
		
		ics.runTag("ASSET.LIST", args);

		try {
			return ics.GetList("outlist", false).getValue("name");
		} catch (NoSuchFieldException e) {
			getLog().error("Exception thrown getting flextmplatename!! ", e);
		}
		return null;
	}

	/**
	 * Turns a field key into an attribute identifier: the filter argument gives the attribute
	 * name, and the environment resolves it. An unconfigured key returns null without calling the
	 * environment.
	 */
	private String getAttrID(IFilterEnvironment env,
			FTValList filterArguments, String argName) throws AssetException {
		
		String s = filterArguments.getValString(argName);
		if (getLog().isTraceEnabled()) {
			getLog().trace(
					"getAttrID for " + argName
							+ " gives " + s + " as ValString");
		}
		if (s == null) {
			return null;
		}
		return env.getAttributeIdentifier(s);
	}

	/**
	 * Returns the name of the dimension in the Locale group. If several dimensions share that
	 * group, the last one iterated wins; null comes back when there is none or the collection is
	 * null.
	 */
	private String getLocaleName(DimensionableAssetInstance instance) {

		String localeName = null;
		
		Collection<Dimension> dimensions = instance.getDimensions();
		if (dimensions != null) {
			for (Dimension dimension : dimensions) {
				if (DIMENSION_LOCALE_GROUP.equals(dimension.getGroup()))
				{
					localeName = dimension.getName();
				}
			}
		}
		return localeName;
	}
}
