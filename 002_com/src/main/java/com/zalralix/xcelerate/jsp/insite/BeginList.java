/*
 * A deprecated tag that renders nothing and, at its end, only logs a warning that points to the
 * list-based tags instead.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Deprecated insite:beginlist tag; it only logs a deprecation warning.
 */
public class BeginList extends Base {

    /**
     * The serialID
     */
    private static final long serialVersionUID = -5364343907880243592L;

    private static final Log log = LogFactory.getLog("oracle.wcsites.cs");

    /**
     * Logs the warning every time the tag is used and always lets the rest of the page evaluate.
     */
    @Override
    public int doEndTag(ICS ics, boolean debug) throws Exception {
        log.warn("insite:beginlist is deprecated: consider using insite:list or insite:slotlist instead. Please refer to the tag reference for more details.");
        return EVAL_PAGE;
    }

    /**
     * These attribute setters have empty bodies, so the tag accepts the attributes but ignores
     * their values.
     */
    public void setCssstyle(String sCssStyle) {

    }

    public void setParentid(String sParentId) {

    }

    public void setParenttype(String sParentType) {

    }

    public void setParentfield(String sParentField) {

    }
}
