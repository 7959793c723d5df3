/*
 * Evaluates a translated string and writes it straight to the page output instead of to a
 * variable. The steps match the lookup tag: locale from the attribute, the session or en_US; the
 * key resolved through the type when one is given; optional substitution from nested attributes;
 * and the default on a missing key. Script escaping and then encoding follow. An exception is
 * logged and sets an error code instead of propagating.
 */
package com.zalralix.xcelerate.jsp.xlat;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.ITranslator;
import com.zalralix.basic.interfaces.TranslatorFactory;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

public class Stream extends Base
{
	private String key = null;
	private String encode = null;
	private String evalAll = null;
	private String escape = null;
	private String locale = null;
	private String type = null;
	private String defaultValue = null;

	public void release()
	{
		super.release();
		key = null;
		encode = null;
		evalAll = null;
		escape = null;
		locale = null;
		type = null;
		defaultValue = null;
	}
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		try
		{
			String locale = this.locale;
			if (locale == null || locale.length() == 0)
			{
				locale = ics.GetSSVar("locale");
			}
			if (locale == null || locale.length() == 0)
			{
				locale = "en_US";

			}
					
			ITranslator t = TranslatorFactory.make(ics);
			t.setLocale(locale);

			String rval = null;
			String key = null;
			
			// A type makes the translator build the key from the key and type; otherwise the key
			// attribute is used directly.
			if (type != null)
			{
				key = t.getKey(this.key, type);
			}
			else
			{
				key = this.key;
			}
			
			if (evalAll != null && evalAll.equals("false"))
			{
				FTValList substitutes = (FTValList)this.getAttributes();
				rval = t.evalTranslation(key, substitutes);
			}
			else
			{
				rval = t.evalTranslation(key);
			}

			// The default applies only when _missingkey_ is -1 and a type was set; a default
			// without a type has no effect.
			if ("-1".equals(ics.GetVar("_missingkey_")) && type != null)
			{
				 rval = defaultValue;
			}
			
			if (escape != null && escape.equals("true"))
			{
				rval = t.escapeForScript(rval);
			}

			// Encoding is skipped only for exactly "false", so an omitted encode attribute still
			// encodes the text.
			if ( encode == null || !encode.equals("false"))
			{
				rval = t.encode(rval);
			}
			
			// The final text is evaluated as it is streamed, and errno is cleared only after
			// streaming succeeds.
			ics.StreamEvalBytes(rval);
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			_log.error("An exception in occurred in xlat:stream", e);
			ErrorCode.Set(ics, -10004);
		}
		
		return super.doEndTag(ics, bDebug);
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setEncode(String encode)
	{
		this.encode = encode;
	}

	public void setEvalall(String evalall)
	{
		this.evalAll = evalall;
	}

	public void setEscape(String escape)
	{
		this.escape = escape;
	}

	public void setLocale(String locale)
	{
		this.locale = locale;
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * @param defaultValue
	 *            The defaultValue to set.
	 */
	public void setDefault(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	/**
	 * Overridden to use an FTValList.
	 * 
	 * @see com.zalralix.framework.jsp.Base#createAttributes(COM.AldeNo.Interfaces.ICS)
	 */
	protected Object createAttributes(ICS ics)
	{
		return new FTValList();
	}
}
