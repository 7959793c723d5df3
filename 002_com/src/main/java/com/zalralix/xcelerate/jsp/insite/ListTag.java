/*
 * Wraps the insite:edit tags for a multivalued asset field and gives them inherited arguments and
 * a running index. doStartTag falls back to c/cid, requires assetid, assettype and field, and can
 * register A/B variation values as an ICS list under listname. In edit mode it also builds widget
 * arguments, stores them in the ICS attribute "cs" and calls the editor's beginlist element. It
 * then sets the index to 1 in an ICS counter variable. Enclosed Edit tags read missing arguments
 * through getAttribute and use updateCounter, getCounter and incCounter. doEndTag calls endlist in
 * edit mode and cleanUp removes the counter variable.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.insite.exceptions.InsiteException;
import com.ralbevex.insite.ui.InsiteField;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.framework.jsp.Base;
import com.zalralix.gator.assetset.ValueList;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.controlpanel.InSiteEditingUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents the <code>&lt;insite:list&gt;&lt;/insite:list&gt;</code>
 * tag, used to edit a multivalued field. In edit mode it calls the beginlist
 * and endlist elements of the editor around its body.
 * 
 * <p>
 * Within this tag's body, you should place insite:edit tags for the elements
 * to edit. If they omit the index, they use the list's counter, which starts
 * at 1 and increases by 1 each time an enclosed tag is called.
 */
public class ListTag extends com.zalralix.framework.jsp.Base {	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = -8422607527908944415L;

	/**
	 * Asset field, in name (not descriptive) form.
	 */
	private String fieldName;

	/**
	 * Name of the list under which A/B test values are registered.
	 */
	private String listName;

	/**
	 * Asset Id
	 */
	private String assetId;

	/**
	 * Type
	 */
	private String assetType;

	/**
	 * Name of the slot index/counter variable to use for inserting elements
	 * into slots.
	 */
	private String counterVariable;

	/**
	 * Widget argument: editor.
	 */
	private String editor;

	/**
	 * Widget argument: params.
	 */
	private String params;

	/**
	 * Widget argument: mode.
	 */
	private String mode;

	/**
	 * Widget argument: buttons.
	 */
	private String buttons;

	/**
	 * Slot index. Increases by one for every edit tag called within
	 * the scope of the &lt;insite:list&gt; wrapper tags.
	 */
	private int index;

	/**
	 * Unique identifier for this slotlist.
	 */
	private String uniqueId;

	/**
	 * Default value for the buttons attribute.
	 */
	private static String DEFAULT_BUTTONS = "reorder";

	/**
	 * True if assetId provided explicitly
	 */
	private boolean hasAssetId = false;

	/**
	 * True if assetType provided explicitly
	 */
	private boolean hasAssetType = false;

	/**
	 * Various arguments and their values, stored in a map.
	 */
	private Map<String, String> attributes = new HashMap<String, String>();

	/**
	 * ElementFS base folder for the slotter template.
	 */
	private static final String ELEMENT_BASE_FOLDER = "UI/Insite/Widgets/";

	/**
	 * Constants containing attribute names.
	 */
	public static final String ATTRIBUTE_EDITOR = "editor";
	/**
	 * These names are the keys of the attributes map, so they must match the constants that Edit
	 * uses to look values up.
	 */
	public static final String ATTRIBUTE_PARAMS = "params";
	public static final String ATTRIBUTE_ASSETID = "assetid";
	public static final String ATTRIBUTE_ASSETTYPE = "assettype";
	public static final String ATTRIBUTE_FIELD = "field";
	public static final String ATTRIBUTE_LISTNAME = "listname";
	public static final String ATTRIBUTE_MODE = "mode";
	public static final String ATTRIBUTE_COUNTERVAR = "countervar";

	/**
	 * Name of the ICS attribute under which the argument map will be stored.
	 */
	public static final String ATTRIBUTE_CS = "cs";

    /**
     * Set in doStartTag and read again in doEndTag, so the endlist element is called only when
     * beginlist was.
     */
    private boolean isEditMode;
    
	/**
	 * Log handle
	 */
	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.insite");

	/**
	 * Does the list tag: start widget
	 * 
	 * @param ics
	 *            ICS Context object
	 * @param isDebug
	 * 
	 * @return Tag.EVAL_BODY_INCLUDE. Currently it does not directly manipulate
	 *         the streams.
	 * 
	 * 
	 * @throws Exception
	 *             if something goes wrong
	 */
	@Override
	public int doStartTag(final ICS ics, final boolean isDebug) throws Exception {

		isEditMode = InSiteEditingUtil.isEditMode(ics);
                

		// setAssetid and setAssettype also store the c/cid values in the attribute map, so
		// enclosed edit tags inherit them. If only one of the two was given, the other stays null
		// and the check below throws.
		if (!hasAssetId && !hasAssetType) {
			// assume c and cid
			setAssetid(ics.GetVar("cid"));
			setAssettype(ics.GetVar("c"));
			if (log.isDebugEnabled()) {
				log
						.debug("insite:list - no explicit values provided for assetid and assettype: assuming c and cid");
			}
		}

		// check required tag args. assettype and fieldvalue are necessary for
		// the edit widget, and field is required for initialization of indexes.
		if (null != assetId && null != assetType && null != fieldName) {

			// create the args map, which will be passed onto the template.
			// uniqueId is used as the second element of the id of the list,
			// which is "cs-" + uniqueId + "-" + field.

			String ab = ics.GetVar("ab");
			// Variation values are registered only when the request has an ab variable and a
			// listname was given.
			if (null != ab && getListname() != null) {
				Session ses = SessionFactory.getSession();

				ABTestAssetManager mgr = (ABTestAssetManager) ses
						.getManager(ABTestAssetManager.class.getName());

				// The returned values are copied in order into a ValueList and registered under
				// listname, where code reading that list by name finds them; a null result
				// registers nothing.
				String[] values = mgr.getValuesForField(ab, this.getAssettype(),
						this.getAssetid(), this.getField());
				if (null != values) {
					ValueList vlist = new ValueList();
					for (int v = 0; v < values.length; v++) {
						String value = values[v];

						vlist.append(value);
					}

					ics.RegisterList(getListname(), vlist);
				}

			}
			
			if(isEditMode)
			{


			// Long.valueOf throws NumberFormatException for a non-numeric assetid; the exception
			// propagates out of the tag.
			AssetId assetId = new AssetIdImpl(assetType, Long.valueOf(this.assetId));

			final InsiteField field = new InsiteField(assetId, this.fieldName);
			field.setEditor(this.editor, this.params);
			field.setValue("");

			final Map<String, String> widgetArgs = field.getWidgetArgs();
			// The editor is replaced by whatever InsiteField reports, and both the beginlist and
			// endlist element paths are built from it.
			this.editor = field.getEditor();

			// set the unique id used only for the slotlist id. This needs to be
			// at the tag level as opposed to at the insite:edit level because
			// it will not match the
			// id otherwise.
			uniqueId = ics.genID(false);
			
			// For example, uniqueId "42" and field "body" give the widget id "cs-42-body" and the
			// jsId "fwslots.multivalued.cs-42-body".
			final String widgetId = "cs-" + this.getUniqueId() + "-" + fieldName;
			final String jsId = "fwslots.multivalued." + widgetId;
			
			widgetArgs.put("widgetId", widgetId);
			widgetArgs.put("id", widgetId);
			widgetArgs.put("jsId", jsId);
			widgetArgs.put("parentId", this.getAssetid());
			widgetArgs.put("parentType", this.getAssettype());
			widgetArgs.put("parentField", this.getField());
			// When no buttons attribute is set, the default "reorder" is used.
			widgetArgs.put("buttons", this.buttons == null ? DEFAULT_BUTTONS : buttons);

			// set the "cs" attribute to the map of arguments
			ics.setAttribute(ATTRIBUTE_CS, widgetArgs);

			// call the appropriate slotter template element in the begin part
			final String elementName = ELEMENT_BASE_FOLDER + editor
					+ "/beginlist";
			// A missing beginlist element throws InsiteException, so the body is never evaluated
			// and the counter is never initialised.
			if (ics.IsElement(elementName)) {
				ics.CallElement(elementName, null);
			} else {
				throw new InsiteException(
						"Specified editor does not exist: " + elementName);
			}
		  }
			// initialize the counter variable bound to this list tag
			initCounter(ics);
		}

		else {
			throw new InsiteException(
					"insite:list - invalid arguments: assetId: "
							+ assetId + ", assetType: " + assetType
							+ ", fieldName: " + fieldName);
		}
		return Tag.EVAL_BODY_INCLUDE;
	}

	/**
	 * Does the list tag: end widget. This is mainly used to clean up any state
	 * (such as the slot index) and call the appropriate endlist template
	 * elements provided by the slotter.
	 * 
	 * 
	 * @throws Exception
	 *             if something grave happens
	 */
	@Override
	public int doEndTag(final ICS ics, final boolean isDebug)
			throws Exception {
		if(isEditMode)
		{
		// call the appropriate slotter template element in the end part
		String elementName = ELEMENT_BASE_FOLDER + editor + "/endlist";
		// A missing endlist element throws before cleanUp, so the counter variable stays in ICS.
		if (ics.IsElement(elementName)) {
			ics.CallElement(elementName, null);
		} else {
			throw new InsiteException("Specified editor does not exist:"
					+ elementName);
		}
		}
		// Removes the counter variable from ICS and resets the tag, so a later list for the same
		// field starts again at 1.
		cleanUp(ics);
		return Tag.EVAL_PAGE;
	}

	/**
	 * Calls cleanUp() method.
	 */
	@Override
	public void release() {
		// No ICS is available here, so the counter variable is not removed; only member state is
		// reset.
		cleanUp();
	}

	/**
	 * Cleans up member variables.
	 */
	protected void cleanUp() {
		cleanUp(null);
	}

	/**
	 * Cleans up member variables. Also removes the counter variable registered
	 * in ics.
	 * 
	 * @param ics
	 *            ICS Context object
	 */
	protected void cleanUp(ICS ics) {
		if (null != ics) {
			ics.RemoveVar(counterVariable);
		}
		assetId = null;
		assetType = null;
		fieldName = null;
		listName = null;
		editor = null;
		counterVariable = null;
		params = null;
		// Index and attributes are reset, but mode, buttons and uniqueId keep their values.
		index = 1;
		attributes.clear();
		hasAssetId = false;
		hasAssetType = false;
	}

	/**
	 * Method initCounter. Resets the index to 1, defaults the counter variable
	 * name from the field name and stores the index in that variable.
	 * 
	 * @param ics.
	 *            is the ics object
	 */
	public void initCounter(final ICS ics) {
		// The index always restarts at 1 for each list. A countervar given on the tag is kept;
		// otherwise the name is derived from the field, so field "body" gives
		// "__insite_indexbody".
		this.index = 1;

		if (null == this.counterVariable) {
			this.counterVariable = "__insite_index" + this.fieldName;
		}

		// keeps track of where the counter is currently at. set it right away
		// (which requires the name to be set).
		updateCounter(ics);
	};

	/**
	 * Method updateCounter. Stores the current index in the counter variable
	 * so the tags in the body can query it.
	 * 
	 * @param ics.
	 *            is the ics object
	 */
	public void updateCounter(final ICS ics) {
		// The index is stored as a string; getCounter parses it back.
		ics.SetVar(counterVariable, String.valueOf(index));

	};

	/**
	 * Method incCounter. the index val being updated at the Tag Level
	 * 
	 * @param ics.
	 *            is the ics object
	 */
	public void incCounter(final ICS ics) {
		this.index++;

		// For example, after the first child edit tag the index goes from 1 to 2 and is written
		// straight back to the ICS variable.
		ics.SetVar(counterVariable, index);
	}

	/**
	 * method getCounter gets the current value of the counter variable.
	 * 
	 * @return int is the index
	 */
	public int getCounter(final ICS ics) {
		// The value is read from ICS, not from the index field. Integer.parseInt throws
		// NumberFormatException if the variable is missing or non-numeric.
		String counter = ics.GetVar(counterVariable);

		return Integer.parseInt(counter);
	};

	/**
	 * Method setAttribute. Set this attribute into the attribute set for this
	 * tag so it can be used by tags contained inside this list tag
	 * 
	 * @param name is the name
	 * @param value is the value
	 */
	protected void setAttribute(final String name, final String value) {
		// Null values are not stored, so getAttribute returns null for them, just as for keys that
		// were never set.
		if (null != value) {
			attributes.put(name, value);
		}
	};

	/**
	 * Method getAttribute.
	 * 
	 * @param name is the name
	 * @return String
	 */
	public String getAttribute(final String name) {
		// A null name returns null without touching the map.
		if (null != name) {
			return attributes.get(name);
		} else {
			return null;
		}
	};

	/**
	 * Method setUniqueId.
	 * 
	 * @param uniqueId is the uniqueId
	 */
	protected void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	};

	/**
	 * Method getUniqueId.
	 * 
	 * @return String
	 */
	protected String getUniqueId() {
		return this.uniqueId;
	};

	// ///////////////////////////////////////////////
	// these methods are our set methods.
	// ///////////////////////////////////////////////

	/**
	 * Method setField. Sets the field name.
	 * 
	 * @param fieldName
	 *            is the field name
	 */
	public void setField(final String fieldName) {
		this.fieldName = fieldName;
		// Every setter that mirrors its value into the attribute map is what lets enclosed edit
		// tags inherit it through getAttribute.
		setAttribute("field", fieldName);
	};

	/**
	 * Method getField. Get the field name for this list tag
	 * 
	 * @return String returns the field name
	 */
	public String getField() {
		return this.fieldName;
	};

	/**
	 * Method setListname. Sets the name under which list data is registered.
	 * 
	 * @param listName
	 *            is the name
	 */
	public void setListname(final String listName) {
		this.listName = listName;
		setAttribute("listname", listName);
	};

	/**
	 * Method getListname. Get the list name past from the list tag
	 * 
	 * @return String of the list name
	 */
	public String getListname() {
		return this.listName;
	};

	/**
	 * Method setCountervar. Sets the countervar attribute. The getCounter()
	 * method uses ics.GetVar() with this name to return the current index, so
	 * the enclosed tags can use it.
	 * @param varName is the variable name
	 */
	public void setCountervar(final String varName) {
		this.counterVariable = varName;
		// Edit reads this name through getCountervar when it resolves an A/B index from the
		// parent.
		setAttribute("countervar", varName);
	}

	/**
	 * Method getCountervar. Gets the {@link #counterVariable}.
	 * 
	 * @return String of the counter variable
	 */
	public String getCountervar() {
		return this.counterVariable;
	}

	/**
	 * Method setAssetid.
	 * 
	 * @param assetId
	 *            is the asset id
	 */
	public void setAssetid(final String assetId) {
		this.assetId = assetId;
		// The flag is set even for a null argument, which then blocks the c/cid fallback in
		// doStartTag.
		hasAssetId = true;
		setAttribute("assetid", assetId);
	};

	/**
	 * Method getAssetid.
	 * 
	 * @return String of the asset id
	 */
	public String getAssetid() {
		return assetId;
	};

	/**
	 * Method setAssetType.
	 * 
	 * @param assetType
	 *            is the asset type
	 */
	public void setAssettype(final String assetType) {
		this.assetType = assetType;
		// As with setAssetid, calling this with null still counts as explicitly given.
		hasAssetType = true;
		setAttribute("assettype", assetType);
	};

	/**
	 * Method getAssetType.
	 * 
	 * @return String of the asset type
	 */
	public String getAssettype() {
		return assetType;
	};

	/**
	 * Method setEditor.
	 * 
	 * @param editor
	 *            is the editor
	 */
	public void setEditor(final String editor) {
		this.editor = editor;
		setAttribute("editor", editor);
	};

	/**
	 * Method getEditor.
	 * 
	 * @return String is the name of the parents editor
	 */
	public String getEditor() {
		return editor;
	};

	/**
	 * Method setParams.
	 * 
	 * @param params
	 *            is the params
	 */
	public void setParams(final String params) {
		this.params = params;
		setAttribute("params", params);
	};

	/**
	 * Method getParams.
	 * 
	 * @return String is the parent params
	 */
	public String getParams() {
		return params;
	};

	/**
	 * Method setMode.
	 * 
	 * @param mode
	 *            string is the mode this param can have
	 */
	public void setMode(final String mode) {
		this.mode = mode;
		setAttribute("mode", mode);
	};

	/**
	 * Method getMode.
	 * 
	 * @return String is the parents mode.
	 */
	public String getMode() {
		return mode;
	};

	/**
	 * Buttons are not mirrored into the attribute map; they are only used in the edit-mode widget
	 * arguments.
	 */
	public void setButtons(final String buttons) {
		this.buttons = buttons;
	}

	public String getButtons() {
		return buttons;
	}
}
