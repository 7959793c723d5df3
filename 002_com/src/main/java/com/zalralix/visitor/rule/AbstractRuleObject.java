/*
 * Gives rule objects an ICS context and helpers that run catalog-manager and SQL calls through it,
 * plus XML escaping. setICS also caches whether the ft.debug property is "yes". Both database
 * helpers throw IllegalStateException when no ICS is set, and both manage the ICS errno around
 * their calls.
 */
package com.zalralix.visitor.rule;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;

import com.zalralix.xcelerate.util.GeneralListCopy;
import com.zalralix.visitor.interfaces.IRuleObject;

/**
 * Abstract superclass for all rule framework objects.
 * Rule objects have an ICS context that is used to execute
 * standard ICS calls.
 *
 * @see IRuleObject
 */
public abstract class AbstractRuleObject implements IRuleObject {
    /**
     * Transient, so it is not serialized with the object.
     */
    protected transient ICS	ics_ = null;
    /**
     * Name under which ICS registers each SQL result; the registration is cleared after the query.
     */
    private static final String dummyResultName = "_DUMMYRESULT_";
    private transient boolean doDebug_ = false;
    /**
     * Parallel to the target array, index by index; "&" comes first so the entities made by later
     * replacements are not escaped again.
     */
    private static final String[] xmlSrcChars_ = {
	new String("&"), new String("\""), new String("<"), new String(">")
    };
    private static final String[] xmlDstChars_ = {
	new String("&#x26;"), new String("&#x22;"), new String("&#x3C;"), new String("&#x3E;")
    };

    public AbstractRuleObject() {
	this(null);
    }

    public AbstractRuleObject( ICS ics ) {
	setICS(ics);
    }

    public ICS getICS() {
	return ics_;
    }

    public void setICS(ICS ics) {
	ics_ = ics;
	doDebug_ = ics_ != null && "yes".equals(ics_.GetProperty("ft.debug"));
    }

    protected void catalogManager( FTValList list )
	throws Exception
    {
	int rc = 0;
	ICS ics = getICS();

	if ( null != ics ) {
	    String container = list.getValString("tablename");
	    // Errno is cleared first so any non-zero value comes from this call; any non-zero errno
	    // becomes an Exception naming the tablename value.
	    ics.ClearErrno();
	    ics.CatalogManager(list);
	    rc = ics.GetErrno();
	    switch ( rc ) {
	    case 0 :
		return;
	    default :
		throw new Exception("Error: errno=" + rc + " on call to catalog manager for " + container);
	    }
	}
	else throw new IllegalStateException("No ICS context set for object");
    }

    /**
     * Runs the query; without caching, a copy of the results is returned.
     */
    protected IList executeSQL( String container, String command, int listLimit, boolean doCache) {
	IList list = null;
	ICS ics = getICS();

	if ( null != ics ) {
	    StringBuffer error = new StringBuffer();
	    int rc = 0;

	    ics.ClearErrno();
	    list = ics.SQL(container, command, dummyResultName, listLimit, doCache, error);
	    if(list == null) return list;
	    // An empty result is returned as null, and its errno is cleared.
	    if ( !list.hasData() ) {
		if(!doCache)
		    list.flush();		// free resources since there is no data
		ics.ClearErrno();
		list = null;				// nuke the list since it's empty
	    }
	    // Uncached results are copied and the original is flushed; errno is saved around the copy
	    // so the caller still sees the SQL call's value.
	    if(list != null && !doCache){
		int err = ics.GetErrno();
		GeneralListCopy newResult = new GeneralListCopy(list);
		list.flush();
		list = newResult;
		ics.SetErrno(err);
	    }

	    // unregister the new list so regs don't persist longer than scope of calling routine
	    int err = ics.GetErrno();
	    ics.RegisterList(dummyResultName, null);
	    ics.SetErrno(err);
	}
	else {
	    throw new IllegalStateException("No ICS context set for object");
	}

	return list;
    }

    protected boolean doDebug() {
	return doDebug_;
    }

    /**
     * Replaces XML special characters with character entities.
     */
    protected String getEscapedValue( String raw ){
	String types = raw;

	if ( null != types ) {
	    FStringBuffer buffer = new FStringBuffer(types);
	    BoolStatus delta = new BoolStatus();
	    boolean isChanged = false;
	    for ( int i = 0; i < xmlSrcChars_.length; i++ ) {
		buffer.replaceAll(xmlSrcChars_[i],xmlDstChars_[i],delta);
		if ( delta.value ) {
		    isChanged = true;
		}
	    }
	    if ( isChanged ) {
		types = buffer.toString();
	    }
	}
	return types;
    }
}
