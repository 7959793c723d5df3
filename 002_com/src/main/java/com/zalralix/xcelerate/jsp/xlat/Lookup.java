/*
 * Looks up a translated string and stores it in the ICS variable named by varname. doEndTag picks
 * the locale and resolves the key, then evaluates the translation. It applies the default, script
 * escaping and encoding in that order. Any exception is logged and turned into an error code
 * instead of propagating.
 */
package com.zalralix.xcelerate.jsp.xlat;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.ITranslator;
import com.zalralix.basic.interfaces.TranslatorFactory;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

public class Lookup extends Base {
	private String varname = null;

	private String key = null;

	private String encode = null;

	private String evalAll = null;

	private String escape = null;

	private String locale = null;
	private String type = null;
	private String defaultValue = null;

	public void release() {
		super.release();
		key = null;
		encode = null;
		evalAll = null;
		escape = null;
		varname = null;
		locale = null;
		type = null;
		defaultValue = null;
	}

	protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
		try {
			String locale = this.locale;
			// The locale comes from the attribute, then the session variable locale, then en_US.
			// With neither an attribute nor a session value, the lookup uses en_US.
			if (locale == null || locale.length() == 0) {
				locale = ics.GetSSVar("locale");
			}
			if (locale == null || locale.length() == 0) {
				locale = "en_US";
			}

			ITranslator t = TranslatorFactory.make(ics);
			t.setLocale(locale);

			String rval = null;
			String key = null;
			
			// With a type, the translator derives the lookup key from the key and type; without
			// one, the key is used as given.
			if (type != null)
			{
				key = t.getKey(this.key, type);
			}
			else
			{
				key = this.key;
			}
			
			// Only an evalall of exactly "false" passes the nested attributes, the FTValList from
			// createAttributes, as substitutes.
			if (evalAll != null && evalAll.equals("false")) {
				FTValList substitutes = (FTValList) getAttributes();
				rval = t.evalTranslation(key, substitutes);
			} else {
				rval = t.evalTranslation(key);
			}

			// The default replaces the result only when the request variable _missingkey_ is -1
			// and a type was given. Without a type, the default is never used.
			if ("-1".equals(ics.GetVar("_missingkey_")) && type != null)
			{
				rval = defaultValue;
			}
			
			if (escape != null && escape.equals("true")) {
				rval = t.escapeForScript(rval);
			}

			// Escaping runs only for exactly "true" and comes first. Encoding runs unless encode
			// is exactly "false", so escaped text is then encoded.
			if (encode == null || !encode.equals("false")) {
				rval = t.encode(rval);
			}

			ics.SetVar(varname, rval);
			ics.ClearErrno();
		} catch (Exception e) {
			_log.error("An exception occurred in xlat:lookup", e);
			ErrorCode.Set(ics, -10004);
		}

		return super.doEndTag(ics, bDebug);
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	public void setEvalall(String evalall) {
		this.evalAll = evalall;
	}

	public void setVarname(String varname) {
		this.varname = varname;
	}

	public void setEscape(String escape) {
		this.escape = escape;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @param defaultValue
	 *            The defaultValue to set.
	 */
	public void setDefault(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Overridden to use an FTValList.
	 *
	 * @see com.zalralix.framework.jsp.Base#createAttributes(COM.AldeNo.Interfaces.ICS)
	 */
	protected Object createAttributes(ICS ics) {
		return new FTValList();
	}
}
