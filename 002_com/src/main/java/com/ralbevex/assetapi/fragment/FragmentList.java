/*
 * JSP tag for fragment:list, which wraps an editable template fragment acting as prototype for a
 * list. The ICS-aware doStartTag uses FragmentListHelper to resolve the named ICS attribute into
 * that prototype and prepare its prototype delegate. doStartTag, doEndTag and release then forward
 * to that delegate. Unlike FragmentInclude, the body is evaluated, so nested fragment:include tags
 * run and reach the prototype through getPrototype. Styles, title, emptytext and buttons are only
 * collected in EditableAttributes for the helper.
 */
package com.ralbevex.assetapi.fragment;

import COM.AldeNo.CS.ICSProvider;
import COM.AldeNo.Interfaces.ContextProvider;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.jsp.insite.ListTag;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Fragment List tag that encloses {@link FragmentInclude} tags corresponding to this list instance.
 *
 */
public class FragmentList extends ListTag {

	/**
	 * Serializable
	 */
	private static final long serialVersionUID = -203400685039670313L;

	private static Log fragmentLog = LogFactory.getLog("oracle.wcsites.fragments");

	private static void debug(Object message) {
	    if (fragmentLog.isDebugEnabled()) {
	        fragmentLog.debug(message);
	    }
	}

	/**
	 * The ICS attribute name that must hold a prototype fragment.
	 */
	private String name;

	private EditableAttributes editableAttributes = new EditableAttributes();

	/**
	 * Null until doStartTag(ICS, boolean) runs. doStartTag, doEndTag and release all dereference
	 * it.
	 */
	private AbstractEditableTemplateFragment<?, ?, ?> prototype;

	private FragmentListHelper helper;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStyles() {
		return editableAttributes.getStyles();
	}

	public void setStyles(String styles) {
		this.editableAttributes.setStyles(styles);
	}

	public String getTitle() {
		return editableAttributes.getTitle();
	}

	public void setTitle(String title) {
		editableAttributes.setTitle(title);
	}

	public String getEmptytext() {
		return editableAttributes.getEmptyText();
	}

	public void setEmptytext(String emptyText) {
		editableAttributes.setEmptyText(emptyText);
	}

	/**
	 * Overrides ListTag's buttons property so the value goes into the editable attributes holder
	 * instead.
	 */
	@Override
	public String getButtons() {
		return editableAttributes.getButtons();
	}

	@Override
	public void setButtons(String buttons) {
		editableAttributes.setButtons(buttons);
	}

	EditableAttributes getEditableAttributes() {
		return editableAttributes;
	}

	/**
	 * Used by FragmentIncludeHelper.relateParentDelegate to parent nested include delegates to
	 * this prototype's delegate.
	 */
	AbstractEditableTemplateFragment<?, ?, ?> getPrototype() {
		return prototype;
	}

	@Override
	public int doStartTag() throws JspException {
		super.doStartTag();
		// The return code is the prototype delegate's, not the EVAL_BODY_INCLUDE from the ICS
		// variant.
		return prototype.getPrototypeDelegate().doStartTag();
	}

	@Override
	public int doStartTag(ICS ics, boolean bDebug) throws Exception {
		debug("Starting tag: fragment:list");
		helper = new FragmentListHelper(ics, this);
		prototype = helper.handleFragmentListStart(pageContext);
		debug("Delegating to: " + prototype.getPrototypeDelegate());
		debug("Evaluating body for tag: fragment:list");
		// The body is included so the enclosed fragment:include tags execute with this tag as
		// their parent.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		debug("Ending tag: fragment:list");
		return prototype.getPrototypeDelegate().doEndTag();
	}

	@Override
	public void release() {
		// The prototype delegate is released before this tag's own state.
		prototype.getPrototypeDelegate().release();
		super.release();
	}

	ContextProvider<ICS> newProvider(ICS ics) {
		return (ContextProvider) ICSProvider.newProvider(ics);
	}

}
