/*
 * Renders one asset field as a JSP tag, either as plain streamed content or, in edit mode, as an
 * InSite editing widget. doStartTag reads the ICS object from page scope and caches the edit-mode
 * flag. When the tag sits inside a ListTag, it copies any attributes it lacks from that parent and
 * writes the parent's current index into the counter variable. doAfterBody captures any body text.
 * doEndTag resolves the value, encodes it or swaps in an A/B variation, streams the value or the
 * widget, advances the parent counter and calls cleanUp, so a reused instance starts empty.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.insite.exceptions.InsiteException;
import com.ralbevex.insite.ui.InsiteField;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.basic.seed.TextFormat;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.controlpanel.InSiteEditingUtil;
import com.zalralix.xcelerate.publish.EmbeddedLink;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents the <code>&lt;insite:edit&gt;</code> tag. It streams
 * the value of an asset field, either as plain content or, in edit mode, as an
 * InSite editing widget.
 */
public class Edit extends BodyTagSupport {
	
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = -2324826215394387925L;

	/**
	 * If this fieldvalue attribute is specified, then this value will be
	 * treated as the field content.
	 */
	private String fieldValue = null;

	/**
	 * the GetVar variable
	 */
	private String variable = null;
	/**
	 * the GetSSVar variable
	 */
	private String sessionVariable = null;
	/**
	 * the GetProperty property
	 */
	private String property = null;
	/**
	 * the GetList list
	 */
	private String listName = null;
	/**
	 * the GetList column
	 */
	private String columnName = null;

	/**
	 * Asset property: id
	 */
	private String assetId = null;

	/**
	 * Asset property: fieldName
	 */
	private String fieldName = null;

	/**
	 * Asset property: type
	 */
	private String assetType = null;

	/**
	 * Widget argument: editor
	 */
	private String editor = null;

	/**
	 * Widget argument: mode
	 */
	private String mode = null;

	/**
	 * Widget argument: params
	 */
	private String params = null;

	/**
	 * Slot Index
	 */
	private String index = null;
	

	/**
	 * Use this ab test's variation value instead of the actual value
	 */
	private String useabtestvalue = null;

	/**
	 * True if assetId provided explicitly
	 */
	private boolean hasAssetId = false;

	/**
	 * True if assetType provided explicitly
	 */
	private boolean hasAssetType = false;

	/**
	 * Name of the page attribute holding the ICS object.
	 */
	private static final String ICS_ATTRIBUTE_NAME = "ics";

	/**
	 * Reference to the ICS context object
	 */
	private ICS ics;

	/**
	 * The body, if any, of this tag
	 */
	private String body;

	/**
	 * Parent &lt;insite:list&gt; tag
	 */
	private ListTag parentTag;

	/**
	 * Logger instance
	 */
	private static final Log log = LogFactory.getLog("oracle.wcsites.cs");

	/**
	 * Keys into the parent ListTag's attribute map; _getMissingAttributes looks them up, and they
	 * match the keys that ListTag's setters store under.
	 */
	public static final String ATTRIBUTE_EDITOR = "editor";
	public static final String ATTRIBUTE_PARAMS = "params";
	public static final String ATTRIBUTE_ASSETID = "assetid";
	public static final String ATTRIBUTE_ASSETTYPE = "assettype";
	public static final String ATTRIBUTE_FIELD = "field";
	public static final String ATTRIBUTE_MODE = "mode";

	/**
	 * Cached in doStartTag so doEndTag chooses between plain streaming and the widget without
	 * asking InSiteEditingUtil again.
	 */
	private boolean isEditMode;

	
	/**
	 * Overridden to have it call its super and clean up any local data
	 * structures.
	 */
	public void release() {
		super.release();
		// Clears the tag's attribute state as well, because the container may reuse this instance
		// for another use of the tag.
		cleanUp();
	}

	/**
	 * This method gets called when the start tag is encountered. It retrieves
	 * the ICS object, takes missing attributes from an enclosing
	 * &lt;insite:list&gt; tag and falls back to c and cid for the asset.
	 * 
	 * @throws JspException
	 *             if the super class fails
	 */
	public int doStartTag() throws JspException {
		final int result = super.doStartTag();
		// retrieve the ICS object
		ics = (ICS) pageContext.getAttribute(ICS_ATTRIBUTE_NAME,
				PageContext.PAGE_SCOPE);

		// The parent list must be found before the c/cid check below, because inherited
		// assetid/assettype set the has* flags that decide whether the fallback runs.
		isEditMode = InSiteEditingUtil.isEditMode(ics);

		parentTag = (ListTag) TagSupport.findAncestorWithClass(this,
				ListTag.class);
		if (null != parentTag) {
			_getMissingAttributes();
			// Writes the parent's current index into its counter variable, so doEndTag can read it
			// through getCounter or the countervar.
			parentTag.updateCounter(ics);
		}

		// The fallback runs only when neither value was set on this tag or copied from a parent;
		// if one was given, the other stays as given, possibly null.
		if (!hasAssetId && !hasAssetType) {
			assetId = ics.GetVar("cid");
			assetType = ics.GetVar("c");
		}

		return result;
	};

	/**
	 * This method gets called after the body has been evaluated.
	 */
	public int doAfterBody() throws JspException {
		// The body is kept only as a string; it replaces the field value in view mode and is
		// handed to the widget in edit mode.
		BodyContent bodyContent = getBodyContent();
		if (null != bodyContent) {
			this.body = bodyContent.getString();
		}
		return 0;
	}

	/**
	 * This method gets called at the end of the tag. It streams the field
	 * value, or in edit mode the editing widget for the field. Missing
	 * required arguments are logged.
	 * 
	 * @throws JspException
	 *             if the super class fails
	 */
	public int doEndTag() throws JspException {
		// All three of assetid, field and assettype must be non-null after inheritance and
		// fallback; otherwise nothing is streamed and only an error is logged.
		if (null != assetId && null != fieldName && null != assetType) {
			String fieldValue = getFieldValue(ics);
			if (null != mode && mode.equals("text") && null != fieldValue) {
				fieldValue = TextFormat.EncodeString(fieldValue);
			} else if ("text".equals(KeyValueStoreProvider.getStore().getValue("insite.edit.defaultMode").toString()) && null != fieldValue) {
				fieldValue = TextFormat.EncodeString(fieldValue);
			}

			String ab = ics.GetVar("ab");

			// A null useabtestvalue counts as enabled; only "false", in any case, turns off the
			// variation lookup while an ab variable is set.
			if (ab != null && !("false".equalsIgnoreCase(this.useabtestvalue))) {
				// The index starts at 1 and is chosen in order: an explicit index, then the named
				// list's current row, then the parent's counter variable. If listName is set, the
				// parent counter is never consulted, even when the list has one row or fewer. For
				// example, index="3" gives 3.
				int fieldIndex = 1;
				if (null != index) {
					fieldIndex = Integer.parseInt(index);
				} else if (null != listName) {
					IList list = ics.GetList(listName, false);
					// check if user is inside a list like slotlist
					if (null != list && list.hasData() && list.numRows() > 1) {
						fieldIndex = list.currentRow();
					}
				}
				// if still not found, check if this is inside a parent list
				else if (null != parentTag) {
					String cv = parentTag.getCountervar();
					if (null != cv && ics.GetVar(cv) != null)
						fieldIndex = Integer.parseInt(ics.GetVar(cv));
				}

				Session ses = SessionFactory.getSession();
				ABTestAssetManager mgr = (ABTestAssetManager) ses
						.getManager(ABTestAssetManager.class.getName());

				String newValue = mgr.getValueForField(ab, assetType,
						this.assetId, this.fieldName, fieldIndex);
				// A null from the manager leaves the resolved field value unchanged.
				if (newValue != null)
					fieldValue = newValue;
			}

			// In view mode, the body wins only when the field value is also non-null; with a null
			// value, stream receives null and writes nothing.
			if (false == isEditMode) {
				// if there is a body, stream it instead of the field value
				if (null != body && null != fieldValue)
					stream(ics, this.body);
				else
					stream(ics, fieldValue);
				if (null != parentTag) {
					// Advancing the counter here gives the next sibling edit tag in the list the
					// next index.
					parentTag.incCounter(ics);
				}
				cleanUp();
				return super.doEndTag();
			}

			// Long.valueOf throws NumberFormatException for a non-numeric assetid; the exception
			// is not caught here.
			final AssetId assetId = new AssetIdImpl(assetType, Long.valueOf(this.assetId));

			final InsiteField field = new InsiteField(assetId, fieldName);

			field.setValue(fieldValue);
			field.setBody(this.body);

			// The widget index comes from the explicit index, then the parent's counter as read
			// back from ICS, and otherwise defaults to 1.
			if (null != index) {
				field.setIndex(Integer.parseInt(index));
			} else if (null != parentTag) {
				field.setIndex(parentTag.getCounter(ics));
			} else {
				field.setIndex(1);
			}
			field.setEditor(editor, params);
			try {
				field.stream(ics);
				if (null != parentTag) {
					// The counter is only advanced after a successful stream; if field.stream
					// throws, the next sibling reuses this index.
					parentTag.incCounter(ics);
				}
			} catch (InsiteException e) {
				// Widget failures are logged, not rethrown, so the rest of the page still renders.
				log.error(e);
			}
			cleanUp();
		} else {
			// The values logged here are those left after inheritance and the c/cid fallback.
			log
					.error("insite:edit - one or more required arguments are missing: assetid: "
							+ assetId
							+ " assettype: "
							+ assetType
							+ " assetfield: " + fieldName);
		}
		// Runs on both the edit-mode path and the missing-argument path, so no attribute outlives
		// this use of the tag.
		cleanUp();
		return super.doEndTag();
	}

	/**
	 * Streams the input content to the client
	 * 
	 * @param ics
	 *            a native ICS2.0 object
	 * @param inputStr
	 *            the input string
	 */
	private void stream(ICS ics, String inputStr) {
		// Null, empty or whitespace-only input writes nothing. Other input goes through
		// EmbeddedLink with the InSite flag and quote escaping both false.
		if (StringUtils.isNotBlank(inputStr)) {
			boolean escQuot = false;
			boolean insiteEnabled = false;
			EmbeddedLink link = new EmbeddedLink(ics, inputStr, insiteEnabled,
					escQuot);
			link.Stream();
		}

	}

	/**
	 * Method getFieldValue. Returns the value from the first given source:
	 * value, variable, session variable, property or list column.
	 * 
	 * @param ics
	 *            is the handle to ContentServer functions.
	 * @return String
	 */
	private String getFieldValue(ICS ics) {
		String value = null;
		// Only the first non-null source is used, in this order: value, variable, session
		// variable, property, list and column. A set source that resolves to null does not fall
		// through to the next one.
		if (null != fieldValue) {
			value = fieldValue;
		} else if (null != variable) {
			value = ics.GetVar(variable);
		} else if (null != sessionVariable) {
			value = ics.GetSSVar(sessionVariable);
		} else if (null != property) {
			value = ics.GetProperty(property);
		}  else {
			value = null;
			if (null != listName && null != columnName) {
				IList list = ics.GetList(listName, false);
				if (null == list) {
					// A missing list, a list with no data or an unknown column all yield null; the
					// unknown column is also logged.
					return value;
				}
				try {
					// only read the column if the list has data
					if (null != list && list.hasData()) {
						value = list.getValue(columnName);
					}
				} catch (NoSuchFieldException e) {
					log.error("insite:edit - invalid column name provided: "
							+ columnName, e);
				}
			}
		}

		return value;
	}

	/**
	 * Resets the member variable.
	 */
	private void cleanUp() {
		// Index and isEditMode are not reset here; index keeps the value set on the tag.
		variable = null;
		sessionVariable = null;
		property = null;
		listName = null;
		columnName = null;
		fieldName = null;
		fieldValue = null;
		assetId = null;
		assetType = null;
		editor = null;
		mode = null;
		params = null;
		hasAssetId = false;
		hasAssetType = false;
		ics = null;
		body = null;
		useabtestvalue= null;
	}

	/**
	 * Takes the widget arguments that were not provided on this tag from the
	 * parent &lt;insite:list&gt; tag.
	 */
	private void _getMissingAttributes() {
		// Only null fields are filled. setAssetid and setAssettype raise the has* flags even when
		// the parent returns null, and doing so suppresses the c/cid fallback in doStartTag.
		if (null == editor) {
			setEditor(parentTag.getAttribute(ATTRIBUTE_EDITOR));
		}

		if (null == params) {
			setParams(parentTag.getAttribute(ATTRIBUTE_PARAMS));
		}

		if (null == mode) {
			setMode(parentTag.getAttribute(ATTRIBUTE_MODE));
		}

		if (null == assetId) {
			setAssetid(parentTag.getAttribute(ATTRIBUTE_ASSETID));
		}

		if (null == assetType) {
			setAssettype(parentTag.getAttribute(ATTRIBUTE_ASSETTYPE));
		}

		if (null == fieldName) {
			setField(parentTag.getAttribute(ATTRIBUTE_FIELD));
		}
	}

	/**
	 * Set static field value
	 * 
	 * @param fieldValue
	 * @deprecated
	 */
	@Deprecated
	public void setAssetfieldvalue(String fieldValue) {
		// Same effect as setValue.
		this.fieldValue = fieldValue;
	}

	public void setValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public void setVariable(String varName) {
		this.variable = varName;
	}

	public void setSsvariable(String sessionVarName) {
		this.sessionVariable = sessionVarName;
	}
	public void setProperty(String property) {
		this.property = property;
	}

	public void setList(String listName) {
		this.listName = listName;
	}

	public void setColumn(String columnName) {
		this.columnName = columnName;
	}
	/**
	 * set asset field
	 * 
	 * @param fieldName
	 * @deprecated
	 */
	@Deprecated
	public void setAssetfield(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * set asset field
	 * 
	 * @param fieldName
	 */
	public void setField(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * set asset id
	 * 
	 * @param assetId
	 */
	public void setAssetid(String assetId) {
		this.assetId = assetId;
		// The flag is set even for a null argument, which counts as explicitly given for the c/cid
		// fallback.
		hasAssetId = true;
	}

	/**
	 * set asset type
	 * 
	 * @param assetType
	 */
	public void setAssettype(String assetType) {
		this.assetType = assetType;
		hasAssetType = true;
	}

	/**
	 * set editor
	 * 
	 * @param editor
	 */
	public void setEditor(String editor) {
		this.editor = editor;
	}

	/**
	 * set width. Not used.
	 * 
	 * @param newWidth
	 * @deprecated
	 */
	@Deprecated
	public void setWidth(String newWidth) {
	}

	/**
	 * set height. Not used.
	 * 
	 * @param newHeight
	 * @deprecated
	 */
	@Deprecated
	public void setHeight(String newHeight) {
	}

	/**
	 * set mode
	 * 
	 * @param mode
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * set params
	 * 
	 * @param params
	 */
	public void setParams(String params) {
		this.params = params;
	}

	/**
	 * Set Slot Index
	 * 
	 * @param index
	 */
	public void setIndex(String index) {
		this.index = index;
	}
	
	/**
	 * Use this ab test's variation value instead of the actual value
	 * @param useabtestvalue
	 */
	public void setUseabtestvalue(String useabtestvalue) {
		this.useabtestvalue = useabtestvalue;
	}
}
