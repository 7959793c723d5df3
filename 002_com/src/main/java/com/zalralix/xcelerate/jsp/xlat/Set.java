/*
 * Stores a translation. It resolves the key, using the translator's key-from-type mapping when a
 * type is given, and saves the value for that key and locale. Unlike the reading tags, it neither
 * defaults the locale nor catches exceptions, so a translator failure propagates out of doEndTag.
 */
package com.zalralix.xcelerate.jsp.xlat;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.ITranslator;
import com.zalralix.basic.interfaces.TranslatorFactory;
import com.zalralix.framework.jsp.Base;

public class Set extends Base
{
	private String key = null;
	private String locale = null;
	private String type = null;
	private String value = null;

	public void release()
	{
		super.release();
		key = null;
		value = null;
		locale = null;
		type = null;
	}
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		ITranslator t = TranslatorFactory.make(ics);
		String key = null;
		
		if (type != null)
		{
			key = t.getKey(this.key, type);
		}
		else
		{
			key = this.key;
		}
		
		// The locale is passed exactly as set, including null when the attribute was omitted.
		t.setTranslation(key, locale, value);

		return super.doEndTag(ics, bDebug);
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setValue(String value)
	{
		this.value = value;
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
	 * Overridden to use an FTValList.
	 * 
	 * @see com.zalralix.framework.jsp.Base#createAttributes(COM.AldeNo.Interfaces.ICS)
	 */
	protected Object createAttributes(ICS ics)
	{
		return new FTValList();
	}
}
