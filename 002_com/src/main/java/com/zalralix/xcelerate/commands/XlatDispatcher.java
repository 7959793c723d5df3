/*
 * Resolves a translation key to localized text and returns it either as an ICS variable (Lookup)
 * or directly into the output (Stream). Both methods run the same steps: pick a locale, build an
 * ITranslator, optionally map the key by TYPE and evaluate it. They then substitute DEFAULT for a
 * missing typed key and optionally script-escape and encode the result. They save and restore the
 * incoming ICS error number instead of clearing it. When the key is recognized as a UI error
 * message, the final text is also stored in ERRORMSG_XLAT.
 */
package com.zalralix.xcelerate.commands;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.ITranslator;
import com.zalralix.basic.interfaces.TranslatorFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XlatDispatcher extends BaseDispatcher 
{
	protected static final String KEY = "KEY";
	protected static final String ENCODE = "ENCODE";
	protected static final String EVALALL = "EVALALL";
	protected static final String ESCAPE = "ESCAPE";
	protected static final String LOCALE = "LOCALE";
	protected static final String TYPE = "TYPE";
	protected static final String DEFAULT = "DEFAULT";
	protected static final String VIEW_LOG = "oracle.wcsites.ui.view";
	protected static final String ERROR_XLAT = "ERRORMSG_XLAT";
	/**
	 * Debug output for ERRORMSG_XLAT updates goes to the UI view log category.
	 */
	private static final Log log = LogFactory.getLog(VIEW_LOG);
   
	public XlatDispatcher()
	{
	}

	public XlatDispatcher(ICS ics, FTValList argList)
	{
		super(ics, argList);
	}	
	
	//------------------------------------------------------------------------------
	// Function: 	XlatDispatcher.Lookup()
	//
	// Parameters:	ics - ics object
	// 				argList - Arguments for the function
	//------------------------------------------------------------------------------		
	public static String Lookup(ICS ics, FTValList argList)
	{
		XlatDispatcher dispatcher = new XlatDispatcher(ics, argList);
		
		try
		{
			// Saved so the translation calls leave errno as the caller had it; it is restored at
			// the end of the try.
			int errno = ics.GetErrno();

			String locale = dispatcher.getOptionalString(LOCALE);
			
			// Locale falls back in order: LOCALE argument, then the session variable locale, then
			// en_US. An empty string counts as absent, so LOCALE="" with no session locale gives
			// en_US.
			if(locale == null || locale.length()==0)
			{
				locale = ics.GetSSVar("locale");
			}
				
			if(locale == null || locale.length()==0)
			{
				locale = "en_US";
			}
			
			ITranslator t = TranslatorFactory.make(ics, locale);
			
			String encode = dispatcher.getOptionalString(ENCODE);
			String evaluate = dispatcher.getOptionalString(EVALALL);
			String escape = dispatcher.getOptionalString(ESCAPE);

			String key = dispatcher.getRequiredString(KEY);
			String type = dispatcher.getOptionalString(TYPE);
			String defaultValue = dispatcher.getOptionalString(DEFAULT);
			String rval=null;
			// With a TYPE, the key is first mapped through getKey; the DEFAULT substitution below
			// also applies only when TYPE is present.
			if(type != null) {
				
				key = t.getKey(key, type);
				
			}
			// Only the exact value "false" for EVALALL selects the overload that also receives
			// argList; any other value, or none, evaluates the key alone.
			if(evaluate!=null && evaluate.equals("false")) {
				rval = t.evalTranslation(key, argList);
			} else {
				rval = t.evalTranslation(key);
			}
			
			// A value of "-1" in _missingkey_ after evaluation, together with a TYPE, replaces the
			// result with DEFAULT, which is null if no DEFAULT was given.
			if("-1".equals(ics.GetVar("_missingkey_")) && type!=null) {
				rval = defaultValue;
			}
			
			// ESCAPE must be exactly "true" to escape, while encoding below is on by default and
			// only ENCODE="false" skips it; escaping always runs before encoding.
			if(escape!=null && escape.equals("true")) {
				rval = t.escapeForScript(rval);
			}
			
			if(encode==null || !encode.equals("false")) {
				rval = t.encode(rval);
			}
			
			dispatcher.setVar(rval);
			
			// Keep the translated text of UI error message keys in ERRORMSG_XLAT
			if(UIExceptionMsgUtil.isException(dispatcher.getRequiredString(KEY))) {
				// A different ERRORMSG_XLAT value already set is overwritten, and the debug line
				// records both. The test above uses the original KEY argument, not the TYPE-mapped
				// key.
				if(ics.GetVar(ERROR_XLAT) != null && !ics.GetVar(ERROR_XLAT).equals(rval)) {
					log.debug("XlatDispatcher.Lookup Overwriting UIErrorMessage for " + ics.GetVar(ERROR_XLAT) + " with " + dispatcher.getRequiredString(KEY) + ":  " + rval);
				}				
				dispatcher.ics.SetVar(ERROR_XLAT, rval);
				log.debug("XlatDispatcher.Lookup Setting UIErrorMessage for " + dispatcher.getRequiredString(KEY) + ":  " + rval);				
			}
			
			ics.SetErrno(errno);			
		}
		catch(Exception e)
		{
			dispatcher.processException(e, "Lookup");
		}
		return null;
	}
	
	/**
	 * Same steps as Lookup, but the result is streamed into the response instead of being set as a
	 * variable.
	 */
	public static String Stream (ICS ics, FTValList argList) {
		XlatDispatcher dispatcher = new XlatDispatcher(ics, argList);
		
		try
		{
			int errno = ics.GetErrno();

			String locale = dispatcher.getOptionalString(LOCALE);
			
			if(locale == null || locale.length()==0)
			{
				locale = ics.GetSSVar("locale");
			}
				
			if(locale == null || locale.length()==0)
			{
				locale = "en_US";
			}
			
			ITranslator t = TranslatorFactory.make(ics, locale);
			
			String encode = dispatcher.getOptionalString(ENCODE);
			String evaluate = dispatcher.getOptionalString(EVALALL);
			String escape = dispatcher.getOptionalString(ESCAPE);

			String key = dispatcher.getRequiredString(KEY);
			String type = dispatcher.getOptionalString(TYPE);
			String defaultValue = dispatcher.getOptionalString(DEFAULT);
			String rval=null;
			if(type != null) {
				
				key = t.getKey(key, type);
				
			}
			if(evaluate!=null && evaluate.equals("false")) {
				rval = t.evalTranslation(key, argList);
			} else {
				rval = t.evalTranslation(key);
			}
			
			if("-1".equals(ics.GetVar("_missingkey_")) && type!=null) {
				rval = defaultValue;
			}
			
			if(escape!=null && escape.equals("true")) {
				rval = t.escapeForScript(rval);
			}
			
			if(encode==null || !encode.equals("false")) {
				rval = t.encode(rval);
			}
			
			// Errno is restored right after streaming and before the ERRORMSG_XLAT bookkeeping,
			// whereas Lookup restores it last.
			ics.StreamEvalBytes(rval);
			ics.SetErrno(errno);
			
			// Keep the translated text of UI error message keys in ERRORMSG_XLAT
			if(UIExceptionMsgUtil.isException(dispatcher.getRequiredString(KEY))) {
				if(ics.GetVar(ERROR_XLAT) != null && !ics.GetVar(ERROR_XLAT).equals(rval)) {
					log.debug("XlatDispatcher.Stream Overwriting UIErrorMessage for " + ics.GetVar(ERROR_XLAT) + " with " + dispatcher.getRequiredString(KEY) + ":  " + rval);
				}				
				dispatcher.ics.SetVar(ERROR_XLAT, rval);
				log.debug("XlatDispatcher.Stream Setting UIErrorMessage for " + dispatcher.getRequiredString(KEY) + ":  " + rval);				
			}
			
		}
		catch(Exception e)
		{
			dispatcher.processException(e, "Stream");
		}
		return null;
	}
}
