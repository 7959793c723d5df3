/*
 * Renders an InSite multivalued slot around the tag body and, for A/B tests, swaps in the
 * variant's list values. doStartTag first resolves the parent asset, falling back to the cid and c
 * variables. It then registers any A/B list. In edit mode it builds the widget arguments,
 * publishes them as the cs attribute and calls the beginlist element before the body is included.
 * doEndTag calls the matching endlist element only when the start call saw edit mode. cleanUp then
 * clears the attribute fields so the instance starts empty again. The setters must run before
 * doStartTag.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.insite.utils.FieldDefinition;
import com.ralbevex.insite.utils.FieldDefinitionBuilder;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.gator.assetset.ValueList;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.controlpanel.InSiteEditingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dependencies
 *
 * ICS variables: 
 * -  cs 
 * Required Elements:
 * -  UI/Insite/Widgets/slot/beginlist 
 * -  UI/Insite/Widgets/slot/endlist
 */

public class SlotList extends ListTag {

    /**
     * UID
     */
    private static final long serialVersionUID = -9017971357338209033L;
    
    /**
     * Attribute values copied in by the setters. All of them are cleared by cleanUp, and field is
     * also rewritten by doStartTag for content slots.
     */
    private String                  slotName;
    private String                  field;
    private String                  listName;
    private String                  assetId;
    private String                  assetType;
    private String                  ttype;
    private String                  style;
    private String                  tname;
    private String                  variant;
    private String                  clegal;
    private String                  context;
    private String                  emptyText;
    private String                  roles;
    private String                  title;

    /**
     * Elements called at the start and end of the tag in edit mode. Both read the widget arguments
     * that doStartTag stores in the cs attribute.
     */
    private String                  ELEMENT_SLOTBEGIN = "UI/Insite/Widgets/slot/beginlist";
    private String                  ELEMENT_SLOTEND   = "UI/Insite/Widgets/slot/endlist";
    /**
     * Buttons offered for a slot bound to an asset field when no buttons attribute is given.
     * Content slots default to edit alone.
     */
    private String                  DEFAULT_BUTTONS   = "edit,reorderSlot";

    private static final String     ATTRIBUTE_ASSETID       = "assetid";
    private static final String     ATTRIBUTE_ASSETTYPE     = "assettype";
    private static final String     ATTRIBUTE_TTYPE         = "ttype";
    private static final String     ATTRIBUTE_SLOTNAME      = "slotname";
    private static final String     ATTRIBUTE_FIELD         = "field";
    private static final String     ATTRIBUTE_LISTNAME      = "listname";
    private static final String     ATTRIBUTE_STYLE         = "style";
    private static final String     ATTRIBUTE_VARIANT       = "variant";
    private static final String     ATTRIBUTE_CLEGAL        = "clegal";
    private static final String     ATTRIBUTE_CONTEXT       = "context";
    private static final String     ATTRIBUTE_EMPTYTEXT     = "emptytext";
    private static final String     ATTRIBUTE_ROLES         = "roles";
    private static final String     ATTRIBUTE_TNAME         = "tname";
    private static final String     ATTRIBUTE_TITLE         = "title";
    
    private static final String     ATTRIBUTE_CS            = "cs";

    /**
     * Set by setAssetid and setAssettype even when they receive null. While both stay false,
     * doStartTag takes the asset from the cid and c variables.
     */
    private boolean hasAssetId;
    private boolean hasAssetType;
    /**
     * Cached by doStartTag so that doEndTag closes the widget only if it was opened.
     */
    private boolean isEditMode;
    private static final String     CONTAINER_WIDGET_JSID_PREFIX = "fwslots.multivalued.";
    
    private static final Log log = LogFactory.getLog("oracle.wcsites.logging.cs");

    @Override
    public int doStartTag(final ICS ics, final boolean debug) throws Exception {
        this.isEditMode = InSiteEditingUtil.isEditMode(ics);

        // The generated id keeps widget ids distinct when several slot lists render on one page.
        setUniqueId(ics.genID(true));

        if (field != null) {
        	// The fallback applies only when neither assetid nor assettype was given. If just one
        	// was set, the other is not taken from the request and the check below throws.
        	if (!hasAssetId && !hasAssetType) {
        		assetId = ics.GetVar("cid");
        		assetType = ics.GetVar("c");        		
        	}
            if (assetId == null || assetType == null || field == null) {
                throw new Exception("insite:slotlist - field is specified but for assetid or assettype is missing " +
                		"(assetid: " + assetId + ", assettype: " + assetType + ", field:" + field);

            }
        }
        // for ABtesting get the AB asset version in the list specified.
        String ab = ics.GetVar("ab");
        // The A/B path runs only when there is both an ab variable and a listname. The values
        // returned for the field are registered under that list name.
        if (ab != null && getListname() != null) {
            Session ses = SessionFactory.getSession();
            ABTestAssetManager mgr = (ABTestAssetManager) ses.getManager(ABTestAssetManager.class.getName());
            String[] values = mgr.getValuesForField(ab, getAssettype(), getAssetid(), getField());
            if (values != null) {
                ValueList vlist = new ValueList();
                for (int v = 0; v < values.length; v++) {
                    String value = values[v];
                    // Each value keeps only the text after its first colon, so "x:y" becomes "y".
                    // A value without a colon is appended unchanged.
                    int pos = value.indexOf(':');
                    if (pos != -1) {
                        value = value.substring(pos + 1);
                    }
                    vlist.append(value);
                }
                ics.RegisterList(getListname(), vlist);
            }
        }        
        
        if (this.isEditMode) {
        	FieldDefinition fieldDef = null;
        	final Map<String, String> slotArgs = new HashMap<String, String>();
        	// With unique id "42" and slotName "main", the widget id is "cs-42-main" and the jsId
        	// is "fwslots.multivalued.cs-42-main". Without a slotName, the field name takes its
        	// place.
        	String widgetId = "cs-" + getUniqueId() + "-" + (slotName != null ? slotName : field);
        	String jsId = CONTAINER_WIDGET_JSID_PREFIX + widgetId;

        	slotArgs.put("id", widgetId);
			// Field wins over slotName here, the reverse of the widget id choice above.
			slotArgs.put("slotName", field != null ? field : slotName);
			slotArgs.put("jsId", jsId);
			slotArgs.put("slotType", "multivalued");
			
			final FTValList args = new FTValList();
        	AssetData assetData = null;
        	// No field means a content slot. Field is rewritten to "Slot_" plus the slot name,
        	// e.g. "Slot_main", so the definition lookup and getField see that name until cleanUp.
        	if (field == null) { // content slot
        		field = "Slot_" + slotName;
        		slotArgs.put("buttons", getButtons() == null ? "edit" : getButtons());
        	} else {
        		// Asset-bound slot. assetId must be numeric or parseLong throws, and the parent
        		// values go into the JSON arguments for the widget.
        		AssetId id = new AssetIdImpl(assetType, Long.parseLong(assetId));
				assetData = new AssetDataImpl(id);
				args.setValString("parentField", field);
				args.setValString("parentId", assetId);
				args.setValString("parentType", assetType);
				slotArgs.put("buttons", getButtons() == null ? DEFAULT_BUTTONS : getButtons());
        	}
        	fieldDef = FieldDefinitionBuilder.getFieldDefinition(field, assetData);

			// An explicit title wins. Otherwise the field description is used, or the field name
			// when the description is null or empty. The chosen text goes through ResolveVariables
			// before use.
			if (title == null) {
				title = fieldDef.getDescription();
				if (title == null || title.length() == 0)
					title = fieldDef.getName();
			}
			slotArgs.put("title", ics.ResolveVariables(title, true));

			args.setValString("jsId", jsId);

			List<String> legalTypes = null;
			final String clegal = getClegal();
			// clegal narrows the field's own legal types rather than replacing them.
			if (clegal != null) {
				legalTypes = new ArrayList<String>(Arrays.asList(StringUtils.split(clegal, ",")));
				//add subtype wildcard to stored legal types if needed.
				List<String> legalTypeSubTypes = new ArrayList<String>();
				for(String typeSubType : legalTypes) {
					// Entries already of the form type:subtype or type:* are kept, and a bare type
					// gets a wildcard. For example, "Article,Image:Photo" becomes "Article:*" and
					// "Image:Photo".
					if (Pattern.matches("\\w+:[\\w*].*", typeSubType)) { //already "<type>:<subtype>" or "<type>:*"
						legalTypeSubTypes.add(typeSubType);
					} else {
						legalTypeSubTypes.add(typeSubType + ":*");
					}
				}
				
				legalTypes = legalTypeSubTypes;//overwrite types specified via clegal attribute
				//keep only matching merged types and subtypes
				List<String> fieldLegal = InSiteEditingUtil.mergeTypeAndSubtypes(fieldDef);
				// Matching is exact string equality, so "Article:*" survives only if the field
				// list holds "Article:*" itself. A field allowing "*:*" keeps every clegal entry.
				if (!fieldLegal.contains("*:*")) {
					legalTypes.retainAll(fieldLegal);
				}
				// If nothing is left, the field's full list is used instead. This also covers an
				// empty clegal, for which split yields no entries.
				if(legalTypes.isEmpty()) {
					legalTypes = fieldLegal;
				}
			} else {
				legalTypes = InSiteEditingUtil.mergeTypeAndSubtypes(fieldDef);
			}
			args.setValString("legalTypes", StringUtils.join(legalTypes, ","));
        	slotArgs.put("slotArgs", InSiteEditingUtil.getJsonFromList(args));
        	
        	// The cs attribute is how the beginlist element receives the slot arguments, so it
        	// must be set before that call.
        	ics.setAttribute(ATTRIBUTE_CS, slotArgs);

            ics.CallElement(ELEMENT_SLOTBEGIN, null);
        }

        // Runs in every mode, after any A/B list has been registered above.
        initCounter(ics);

        // EVAL_BODY_INCLUDE
        return 1;
    }

    @Override
    public int doEndTag(final ICS ics, final boolean debug) throws Exception {
        // Mirrors the start tag: endlist is called only when beginlist was.
        if (this.isEditMode) {
            ics.CallElement(ELEMENT_SLOTEND, null);            
        }
        
        // Clears the attribute fields after each use, including the field that was rewritten for
        // content slots.
        cleanUp(ics);
        // EVAL_PAGE
        return 6;
    }

    @Override
    public void release() {
        // release goes through the no-argument cleanUp, which passes a null ICS to cleanUp(ICS).
        cleanUp();
    }
    
    @Override
    protected void cleanUp(ICS ics) {
    	super.cleanUp(ics);
    	slotName = null;
    	field = null;
    	listName = null;
    	assetId = null;
    	assetType = null;
    	ttype = null;
    	style = null;
    	tname = null;
    	variant = null;
    	clegal = null;
    	context = null;
    	roles = null;
    	title = null;
    	emptyText = null;
    }

    @Override
    protected void cleanUp() {
    	cleanUp(null);
    }

    /**
     * Each setter stores the value in its field and also records it under its tag attribute name
     * via setAttribute.
     */
    public void setSlotname(final String slotName) {
        this.slotName = slotName;
        setAttribute(ATTRIBUTE_SLOTNAME, slotName);
    }

    @Override
    public void setField(final String field) {
        this.field = field;
        setAttribute(ATTRIBUTE_FIELD, field);
    }

    @Override
    public void setListname(final String listName) {
        this.listName = listName;
        setAttribute(ATTRIBUTE_LISTNAME, listName);
    }

    /**
     * Marks the id as explicitly given, which turns off the cid fallback in doStartTag.
     */
    @Override
    public void setAssetid(final String assetId) {
        this.assetId = assetId;
        setAttribute(ATTRIBUTE_ASSETID, assetId);
        hasAssetId = true;
    }

    @Override
    public void setAssettype(final String assetType) {
        this.assetType = assetType;
        setAttribute(ATTRIBUTE_ASSETTYPE, assetType);
        hasAssetType = true;
    }

    /**
     * The attributes 'parentfield', 'parentid', and 'parenttype' are deprecated
     * aliases for 'field', 'assetid' and 'assettype'.
     */
    @Deprecated
    public void setParentfield(final String field) {
        // Delegating gives the deprecated names the same explicit-flag behaviour as the current
        // ones.
        setField(field);
    }

    @Deprecated
    public void setParentid(final String assetId) {
        setAssetid(assetId);
    }

    @Deprecated
    public void setParenttype(final String assetType) {
        setAssettype(assetType);
    }

    public void setTtype(final String ttype) {
        this.ttype = ttype;
        setAttribute(ATTRIBUTE_TTYPE, ttype);
    }

    public void setStyle(final String style) {
        this.style = style;
        setAttribute(ATTRIBUTE_STYLE, style);
    }

    public void setTname(final String tname) {
        this.tname = tname;
        setAttribute(ATTRIBUTE_TNAME, tname);
    }

    public void setVariant(final String variant) {
        this.variant = variant;
        setAttribute(ATTRIBUTE_VARIANT, variant);
    }

    public void setClegal(final String clegal) {
        this.clegal = clegal;
        setAttribute(ATTRIBUTE_CLEGAL, clegal);
    }

    public void setContext(final String context) {
        this.context = context;
        setAttribute(ATTRIBUTE_CONTEXT, context);
    }

    public void setEmptytext(final String emptyText) {
        this.emptyText = emptyText;
        setAttribute(ATTRIBUTE_EMPTYTEXT, emptyText);
    }

    public void setRoles(final String roles) {
        this.roles = roles;
        setAttribute(ATTRIBUTE_ROLES, roles);
    }

    public void setTitle(String title) {
		this.title = title;
		setAttribute(ATTRIBUTE_TITLE, title);
	}
    
    public String getTitle() {
		return title;
	}

    public String getSlotname() {
        return slotName;
    }

    /**
     * For a content slot this returns "Slot_" plus the slot name once doStartTag has run.
     */
    @Override
    public String getField() {
        return field;
    }

    @Override
    public String getListname() {
        return listName;
    }

    @Override
    public String getAssetid() {
        return assetId;
    }

    @Override
    public String getAssettype() {
        return assetType;
    }

    public String getTtype() {
        return ttype;
    }

    public String getStyle() {
        return style;
    }

    public String getTname() {
        return tname;
    }

    public String getVariant() {
        return variant;
    }

    public String getClegal() {
        return clegal;
    }

    public String getContext() {
        return context;
    }

    public String getEmptytext() {
        return emptyText;
    }

    public String getRoles() {
        return roles;
    }

}
