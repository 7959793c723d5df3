/*
 * JSP tag for fragment:include. It resolves a named ICS attribute into a fragment and forwards the
 * tag lifecycle to that fragment's delegate tag. The ICS-aware doStartTag creates a
 * FragmentIncludeHelper, which looks up the object (indexing into an Iterable when index is given)
 * and configures it. doStartTag, doEndTag and release then call the same delegate, so fragment and
 * helper must be set before they run. The editable-related setters only fill an EditableAttributes
 * holder, which the helper reads when it decides between editable and read-only.
 */
package com.ralbevex.assetapi.fragment;

import COM.AldeNo.CS.ICSProvider;
import COM.AldeNo.Interfaces.ContextProvider;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Fragment Include tag, represents a concrete iteration of a
 * Fragment obtained either directly, as the result of a handle or obtained as the
 * component of a FragmentList.
 *
 */
public class FragmentInclude extends Base {

	/**
	 * Serializable
	 */
	private static final long serialVersionUID = 4232199005990803985L;

	private static Log fragmentLog = LogFactory.getLog("oracle.wcsites.fragments");

	private static void debug(Object message) {
	    if (fragmentLog.isDebugEnabled()) {
	        fragmentLog.debug(message);
	    }
	}

	/**
	 * The ICS attribute name under which the fragment, or an Iterable of fragments, is looked up.
	 */
	private String name;

	/**
	 * Kept as text. It is parsed only when the named object is Iterable, and null is treated as
	 * "0".
	 */
	private String index;

	/**
	 * Collects the editable, styles, title, emptytext and buttons tag attributes in one object
	 * handed to the fragment.
	 */
	private EditableAttributes editableAttributes = new EditableAttributes();

	private AbstractFragment<?> fragment;

	private FragmentIncludeHelper helper;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public boolean isEditable() {
		return editableAttributes.isEditable();
	}

	public void setEditable(boolean editable) {
		this.editableAttributes.setEditable(editable);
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

	public String getButtons() {
		return editableAttributes.getButtons();
	}

	public void setButtons(String buttons) {
		editableAttributes.setButtons(buttons);
	}

	/**
	 * Package-private so FragmentIncludeHelper can pass the collected settings to the fragment.
	 */
	EditableAttributes getEditableAttributes() {
		return editableAttributes;
	}

	@Override
	public int doStartTag() throws JspException {
		super.doStartTag();
		// The result comes from the delegate's own doStartTag. This uses the fragment set by
		// doStartTag(ICS, boolean), and fragment is null if that has not run.
		return fragment.getDelegate().doStartTag();
	}

	@Override
	public int doStartTag(ICS ics, boolean bDebug) throws Exception {
		debug("Starting tag: fragment:include");
		// A new helper is made for each start, so it is tied to this tag and the current ICS for
		// the rest of this tag's processing.
		helper = new FragmentIncludeHelper(ics, this);
		// Throws FragmentException if the name has no attribute, the index is bad or the object is
		// not a fragment.
		fragment = helper.handleFragmentIncludeStart(pageContext);
		debug("Delegating to: " + fragment.getDelegate());
		debug("Skipping body for tag: fragment:include");
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		debug("Ending tag: fragment:include");
		debug("Setting arguments: " + fragment.getArgumentMap());
		// The argument map is copied onto the delegate's attributes before the delegate's
		// doEndTag, so the delegate has them when it produces output.
		helper.handleFragmentIncludeEnd(fragment);
		return fragment.getDelegate().doEndTag();
	}

	@Override
	public void release() {
		// The delegate is released before this tag's own state.
		fragment.getDelegate().release();
		super.release();
	}

	ContextProvider<ICS> newProvider(ICS ics) {
		// Raw cast, because ICSProvider.newProvider is not declared with the ContextProvider<ICS>
		// type.
		return (ContextProvider) ICSProvider.newProvider(ics);
	}

}
