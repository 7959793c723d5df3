/*
 * Base for seed tags that turn a tag name into a numeric method id and then run the subclass's
 * worker with the tag's arguments. A tag runs either through startTag/endTag, which push and pop
 * an attribute object in the ICS object pool, or through doEndTag, which reads the arguments from
 * jspParams. Both paths log failures, record them with ErrorCode and, when no specific errno was
 * set, stream the message into the page as an HTML comment. The static helpers read required or
 * optional arguments from an FTValList, throwing on missing or malformed input, and
 * setVar/setOptionalVar write results back to ICS variables.
 */
package com.zalralix.basic.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.IXMLBodyTag;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.basic.common.GeneralListWrapper;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.LogFactory;

public abstract class BaseSeed extends Base implements IXMLBodyTag {
	// Define string constants for tag arguments
	protected static final String list = "LIST";

	protected static final String engineparameters = "ENGINEPARAMETERS";

	protected static final String listvarname = "LISTVARNAME";

	protected static final String varname = "VARNAME";

	protected static final String variable = "VARIABLE";

	protected static final String column = "COLUMN";

	protected static final String property = "PROPERTY";

	protected static final String ssvariable = "SSVARIABLE";

	protected static final String value = "VALUE";

	protected static final String field = "FIELD";

	protected static final String maxcount = "MAXCOUNT";

	protected static final String locale = "LOCALE";

	protected static final String NAME = "NAME";

	protected static final String segmentid = "segmentid";

	protected static final String engine = "ENGINE";

	protected static final String TRUE = "true";

	protected static final String FALSE = "false";

	protected static final int INVALID = -1;

	/**
	 * INVALID means getMethod must still resolve the id from the tag name; any other value is used
	 * as is.
	 */
	protected int mMethod = INVALID;

	/**
	 * Stays null until setMethod runs, so doEndTag and release expect setMethod to have been
	 * called first.
	 */
	protected FTValList jspParams = null;

	/**
	 * Taken once when the instance is built, so the same key is used for PushObj in startTag,
	 * GetObj in getAttributes and PopObj in endTag.
	 */
	private final String m_sObjectName = toString();

	private BaseSeed m_oBaseParent = null;

	/***************************************************************************
	 * Description
	 * 
	 * Inputs: the tag arguments
	 * 
	 * Returns: text to stream to the page, or null
	 **************************************************************************/
	protected abstract String worker(ICS ics, FTValList fw, FTValList fv)
			throws Exception;

	// A specific class must return a Hashtable containing the defined methods
	// for its seed tag
	protected abstract Hashtable getMethodHash();

	/***************************************************************************
	 * Description
	 * 
	 * Receives: method id of the actual tag method
	 * 
	 * Returns: void
	 **************************************************************************/
	protected void setMethod(final int method) {
		// Replacing jspParams here drops any arguments collected before the call.
		mMethod = method;
		this.jspParams = new FTValList();
	}

	// release method
	@Override
	public void release() {
		jspParams.removeAll();
		m_oBaseParent = null;
	}

	/***************************************************************************
	 * Description
	 * 
	 * Runs the tag method with the arguments collected in jspParams and
	 * streams its output; errors are logged and recorded in the error code.
	 * 
	 * Returns: always 6
	 * 
	 **************************************************************************/
	@Override
	protected int doEndTag(final ICS ics, final boolean bDebug) throws Exception {
		String msg = null;
		String returnMsg = null;

		// The tag name is read from the "_TAGNAME" entry of the collected arguments, and is only
		// needed when mMethod is still INVALID.
		final FTValList vin = jspParams;

		try {
			ics.ClearErrno();

			getMethod(vin.getValString("_TAGNAME"));

			final String x = worker(ics, vin, null);

			if (x != null) {
				ics.StreamEvalBytes(x);
			}

			ics.ClearErrno();
		}
		catch (final NoSuchFieldException e) {
			// This errno is set before the finally block runs, so that block keeps it instead of
			// using -100 and still streams the message because returnMsg is set.
			ics.SetErrno(-13003);
			msg = this._handleThrowable(ics, "Exception in doEndTag()", e);
			returnMsg = msg;
		}
		catch (final Exception e) {
			msg = this._handleThrowable(ics, "Exception in doEndTag()", e);
		}
		catch (final Error er) {
			msg = this._handleThrowable(ics, "Error in doEndTag()", er);
		}
		finally {
			if (msg != null) {
				// An errno that worker already set, such as -13004 from Currency's readcurrency,
				// is recorded but produces no HTML comment; only a zero errno becomes -100 with
				// the message streamed.
				int errno = ics.GetErrno();
				if (errno == 0) {
					errno = -100;
					returnMsg = msg;
				}

				ErrorCode.Set(ics, errno, msg);

				if (returnMsg != null) {
					ics.StreamEvalBytes("<!-- "
							+ TextFormat.EncodeString(returnMsg) + " -->");
				}
			}
		}
		// The superclass result is discarded; this method returns 6 whatever happened.
		super.doEndTag(ics, bDebug);

		return 6;
	};

	/**
	 * Method called when the open tag is encountered. The implementation
	 * generally uses the startTag( ICS, FTValList ) method.
	 * 
	 * 
	 */
	@Override
	public final int startTag(final ICS ics, final String sTagName, final FTValList vIn,
			final String sCData) {
		try {
			// A failed lookup is only logged here; worker later hits the INVALID id, which endTag
			// catches.
			getMethod(sTagName);
		}
		catch (final Exception e) {
			_handleThrowable(ics, "Exception getting method in tag "
					+ sTagName + " in startTag()", e);
		}

		int result;
		// The attribute object is pushed only when startTag returns 1, the value the default
		// implementation gives.
		if ((result = startTag(ics, vIn)) == 1) {
			ics.PushObj(m_sObjectName, createAttributes(ics));
		}

		return result;
	}

	/**
	 * Returns an attribute object containing all the attributes defined for the
	 * current tag so that they are easily parsed and handled if need be.
	 * 
	 * 
	 */
	public final Object getAttributes(final ICS ics) {
		// Reads the object pushed by startTag and falls back to getAttributes() when nothing was
		// pushed under this instance's key.
		Object atts = ics.GetObj(m_sObjectName);
		if (atts == null) {
			atts = getAttributes();
		}
		return atts;
	}

	/**
	 * Startag simplification; subclasses may override it.
	 * 
	 */
	public int startTag(final ICS ics, final FTValList vIn) {
		return 1;
	}

	/**
	 * Method called when the closing tag is encountered.
	 * 
	 * 
	 */
	public final int endTag(final ICS ics, final String sTagName, final FTValList vIn) {

		String msg = null;
		String returnMsg = null;

		try {
			ics.ClearErrno();

			getMethod(sTagName);

			final String x = worker(ics, vIn, null);

			// Errno is cleared before streaming here, unlike doEndTag, and empty output is
			// skipped.
			ics.ClearErrno();

			if ((x != null) && (x.length() > 0)) {
				ics.StreamEvalBytes(x);
			}
		}
		catch (final NoSuchFieldException e) {
			ics.SetErrno(-13003);
			msg = this._handleThrowable(ics, "Exception in " + sTagName
					+ " endTag()", e);
			returnMsg = msg;
		}
		catch (final Exception e) {
			msg = this._handleThrowable(ics, "Exception in " + sTagName
					+ " endTag()", e);
		}
		catch (final Error er) {
			msg = this._handleThrowable(ics, "Error in " + sTagName
					+ " endTag()", er);
		}
		finally {
			if (msg != null) {
				int errno = ics.GetErrno();
				if (errno == 0) {
					errno = -100;
					returnMsg = msg;
				}

				ErrorCode.Set(ics, errno, msg);

				if (returnMsg != null) {
					ics.StreamEvalBytes("<!-- "
							+ TextFormat.EncodeString(returnMsg) + " -->");
				}
			}
		}

		// Pops on every path, including errors, to balance the push in startTag.
		ics.PopObj(m_sObjectName);

		return 0;
	}

	/**
	 * Method that actually does work during elements body evaluation.
	 * 
	 * 
	 */
	public String Execute(final FTValList vin, final FTValList vout) {
		return null;
	}

	/**
	 * IXMLBodyTag's isCaseSensitive implementation.
	 * 
	 * 
	 */
	public boolean isCaseSensitive() {
		return true;
	}

	/**
	 * IXMLBodyTag's isReplaceRequired implementation.
	 * 
	 * 
	 */
	public boolean isReplaceRequired() {
		return true;
	}

	public void setIXMLBodyTagParent(final IXMLBodyTag parent) {
		try {
			// A parent that isn't a BaseSeed fails the cast and leaves the reference null.
			m_oBaseParent = (BaseSeed) parent;
		}
		catch (final Exception exception) {
			m_oBaseParent = null;
		}
	}

	/**
	 * Returns the parent of the {@link BaseSeed}.
	 * 
	 * @return The parent BaseSeed instance, or null if it doesn't have one.
	 * 
	 */
	public final BaseSeed getBaseSeedParent() {
		final BaseSeed parent;
		if (m_oBaseParent != null) {
			parent = m_oBaseParent;
		}
		else {
			try {
				// Only used when no parent was set through setIXMLBodyTagParent; a parent of
				// another type gives null.
				parent = (BaseSeed) this.getParent();
			}
			catch (final ClassCastException c) {
				return null;
			}
		}

		return parent;
	}

	// helper functions to make sure the required argument types exist
	protected static final String getRequiredString(final FTValList vIn,
			final String name) throws Exception {
		final String string = vIn.getValString(name);

		// Only null counts as missing; an empty string is returned as is.
		if (string == null) {
			throw new Exception("Need a '" + name + "' field");
		}
		return string;
	}

	protected static final String getOptionalString(final FTValList vIn,
			final String name, final String defaultValue) {
		final String rval = getOptionalString(vIn, name);

		if (rval == null) {
			return defaultValue;
		}
		return rval;
	}

	protected static final String getOptionalString(final FTValList vIn, final String name) {
		return vIn.getValString(name);
	}

	protected Object getObject(final ICS ics, final FTValList vIn) throws Exception {
		final String name = getRequiredString(vIn, NAME);
		final Object obj = ics.GetObj(name);
		if (obj == null) {
			throw new Exception("object lookup for " + name + " failed!");
		}

		return obj;
	}

	protected void setObject(final ICS ics, final FTValList vIn, final Object obj)
			throws Exception {
		final String name = getRequiredString(vIn, NAME);
		ics.SetObj(name, obj);
	}

	protected static final IList getRequiredList(final ICS ics,
			final FTValList vIn, final String lname) throws Exception {
		// The named argument holds the list's name, which is then looked up in ICS, so both a
		// missing argument and an unknown list throw.
		final String listName = getRequiredString(vIn, lname);
		final IList existing = ics.GetList(listName);
		if (existing == null) {
			throw new Exception(listName + " is not a valid list");
		}

		return existing;
	}

	protected static final IListBasic getRequiredListBasic(final ICS ics,
			final FTValList vIn, final String lname) throws Exception {
		final IList rval = getRequiredList(ics, vIn, lname);

		// Lists that already implement IListBasic are returned directly; others are wrapped.
		if (rval instanceof IListBasic) {
			return (IListBasic) rval;
		}

		return new GeneralListWrapper(rval);
	}

	protected static final IList getOptionalList(final ICS ics,
			final FTValList vIn, final String lname) throws Exception {
		final String listName = vIn.getValString(lname);
		// An absent argument gives null, but a name that doesn't resolve to a list still throws.
		if (listName == null) {
			return null;
		}

		final IList existing = ics.GetList(vIn.getValString(lname));
		if (existing == null) {
			throw new Exception(lname + " is not a valid list");
		}
		return existing;
	}

	protected static final IListBasic getOptionalListBasic(final ICS ics,
			final FTValList vIn, final String lname) throws Exception {
		final IList rval = getOptionalList(ics, vIn, lname);
		if (rval == null) {
			return null;
		}

		if (rval instanceof IListBasic) {
			return (IListBasic) rval;
		}

		return new GeneralListWrapper(rval);
	}

	protected static final Object getOptionalObject(final ICS ics,
			final FTValList vIn, final String objname) throws Exception {
		final String objectName = vIn.getValString(objname);
		if (objectName == null) {
			return null;
		}

		final Object obj = ics.GetObj(objectName);
		if (obj == null) {
			throw new Exception(objectName + " is not a valid object");
		}
		return obj;
	}

	protected static final Object getRequiredObject(final ICS ics,
			final FTValList vIn, final String objname) throws Exception {
		final String objectName = getRequiredString(vIn, objname);
		final Object obj = ics.GetObj(objectName);
		if (obj == null) {
			throw new Exception(objectName + " is not a valid object");
		}
		return obj;
	}

	protected static final int getOptionalInteger(final FTValList vIn,
			final String varName, final int defaultValue) throws Exception {
		final String intValue = vIn.getValString(varName);
		if (intValue == null) {
			return defaultValue;
		}

		// Surrounding spaces are trimmed, so " 12 " gives 12; an empty or non-numeric value throws
		// NumberFormatException instead of returning the default.
		return Integer.parseInt(intValue.trim());
	}

	protected static final int getRequiredInteger(final FTValList vIn,
			final String varName) throws Exception {
		final String intValue = getRequiredString(vIn, varName);
		return Integer.parseInt(intValue.trim());
	}

	protected static final long getOptionalLong(final FTValList vIn, final String varName,
			final long defaultValue) throws Exception {
		final String longValue = vIn.getValString(varName);
		if (longValue == null) {
			return defaultValue;
		}

		return Long.parseLong(longValue.trim());
	}

	protected static final long getRequiredLong(final FTValList vIn,
			final String varName) throws Exception {
		final String longValue = getRequiredString(vIn, varName);
		return Long.parseLong(longValue.trim());
	}

	protected static final double getRequiredDouble(final FTValList vIn,
			final String varName) throws Exception {
		final String doubleValueString = getRequiredString(vIn, varName);

		return Double.valueOf(doubleValueString.trim());
	}

	protected static final double getOptionalDouble(final FTValList vIn,
			final String varName, final double defvalue) throws Exception {
		final String doubleValueString = vIn.getValString(varName);

		if (doubleValueString == null) {
			return defvalue;
		}
		return Double.valueOf(doubleValueString.trim());
	}

	protected static final float getRequiredFloat(final FTValList vIn,
			final String varName) throws Exception {
		final String floatValueString = getRequiredString(vIn, varName);

		return Float.valueOf(floatValueString.trim());
	}

	protected static final boolean getOptionalBoolean(final FTValList vIn,
			final String varName, final boolean defaultValue) throws Exception {
		String boolValue = vIn.getValString(varName);

		if (boolValue == null) {
			return defaultValue;
		}
		// Comparison ignores case, so "TRUE" gives true, while "yes" or "1" throws.
		boolValue = boolValue.toLowerCase();

		final boolean b;
		if (boolValue.compareTo(TRUE) == 0) {
			b = true;
		}
		else if (boolValue.compareTo(FALSE) == 0) {
			b = false;
		}
		else {
			throw new Exception("Boolean value is illegal: " + boolValue + "");
		}
		return b;
	}

	protected static final boolean getRequiredBoolean(final FTValList vIn,
			final String varName) throws Exception {
		String boolValue = vIn.getValString(varName);

		if (boolValue == null) {
			throw new Exception("Missing required boolean value: " + varName);
		}
		boolValue = boolValue.toLowerCase();

		final boolean b;
		if (boolValue.compareTo(TRUE) == 0) {
			b = true;
		}
		else if (boolValue.compareTo(FALSE) == 0) {
			b = false;
		}
		else {
			throw new Exception("Boolean value is illegal: " + boolValue + "");
		}
		return b;
	}

	protected static final void setCounter(final ICS ics, final String name,
			final int value) {
		// The count is stored as its decimal string, e.g. 7 becomes "7".
		ics.SetVar(name, Integer.toString(value));
	}

	/*******************************************************************************************
	 * Description
	 * 
	 * getMethod looks up the tag method id from the tag name, unless the
	 * method is already set.
	 * 
	 * Input: tagname is the full tag name, e.g. PREFIX.METHOD
	 * 
	 * Returns: void. Throws exception if the method can't be found.
	 ******************************************************************************************/
	private final void getMethod(final String tagname) throws Exception {
		// check to see if method is already set
		if (mMethod == INVALID) {
			// For "CURRENCY.RoundUp" this yields "roundup" after lowercasing and stripping the
			// prefix; a leading period at index 0 isn't stripped.
			String c = tagname.toLowerCase();
			int i;

			// strip the prefix before the first period
			if ((i = c.indexOf('.')) > 0) { // must have at 1 character before
											// the period
				c = c.substring(i + 1);
			}

			try {
				// An unknown name makes get return null, and the resulting exception is turned
				// into the "Unable to locate tag method" message.
				mMethod = ((Integer) getMethodHash().get(c)).intValue();
			}
			catch (final Exception e) {
				throw new Exception("Unable to locate tag method " + c);
			}
		}
	}

	private final String _handleThrowable(final ICS ics, final String msg,
			final Throwable e) {
		// The message names the tag class, the page, the element, the current errno and every
		// nonempty variable whose name starts with "errdetail".
		final StringBuffer bf = new StringBuffer(msg);

		bf.append(" in tag ").append(getClass().getName());
		bf.append(" in page '").append(ics.GetVar("pagename")).append("'");
		bf.append(" in element '")
				.append(ics.ResolveVariables("CS.elementname")).append("'");
		bf.append(" errno: ").append(ics.GetErrno());

		final Enumeration enoom = ics.GetVars();
		while (enoom.hasMoreElements()) {
			final String name = (String) enoom.nextElement();
			if (name.startsWith("errdetail")) {
				final String value = ics.GetVar(name);
				if (Utilities.goodString(value)) {
					bf.append(" ").append(name).append(": ").append(value);
				}
			}
		}

		LogFactory.getLog("oracle.wcsites.sseed").error(bf, e);

		// The returned text adds the throwable's own description, which the caller may stream into
		// the page.
		return bf.toString() + " " + e.toString();
	}

	protected final void setVar(final ICS ics, final FTValList vIn,
			final String var, final String value) throws Exception {
		final String myVarName = getRequiredString(vIn, var);

		// A null value removes the variable named by the argument instead of setting it; the
		// argument itself is required.
		if (value == null) {
			ics.RemoveVar(myVarName);
		}
		else {
			ics.SetVar(myVarName, value);
		}
	}

	protected final void setOptionalVar(final ICS ics, final FTValList vIn,
			final String var, final String value) throws Exception {
		final String myVarName = vIn.getValString(var);

		// Without the argument nothing is written or removed.
		if (myVarName == null) {
			return;
		}

		if (value == null) {
			ics.RemoveVar(myVarName);
		}
		else {
			ics.SetVar(myVarName, value);
		}
	}
}
