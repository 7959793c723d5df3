/*
 * A deprecated insite:endlist tag that only logs a warning naming insite:list and insite:slotlist
 * as replacements, then lets the rest of the page evaluate.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents the deprecated insite:endlist tag. It only logs a
 * warning pointing to insite:list and insite:slotlist.
 */
public class EndList extends Base {
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = -1007951311972703226L;

	/**
	 * Logger instance
	 */
	private static final Log log = LogFactory.getLog("oracle.wcsites.cs");

	/**
	 * Spits out a message indicating that the tag is deprecated and to use
	 * &lt;insite:list&gt; or &lt;insite:slotlist&gt; instead.
	 * 
	 */
	public int doEndTag(final ICS ics, final boolean isDebug) {
		final String warnMsg = "insite:endlist is deprecated: consider using insite:list or insite:slotlist instead. Please refer to the tag reference for more details.";
		// Logged at warn level each time the tag is used; nothing is written to the page.
		log.warn(warnMsg);
                
		// will always be EVAL_PAGE
		return Tag.EVAL_PAGE;
	}
}
