/*
 * Looks up the translation of KEY in the locale LOCALE and stores it in VARNAME; "get" is the only
 * method. A new translator comes from TranslatorFactory on every call, and its locale is set
 * before the lookup. MAP, true by default, chooses evalTranslation over the plain getTranslation.
 */
package com.zalralix.basic.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.ITranslator;
import com.zalralix.basic.interfaces.TranslatorFactory;

import java.util.Hashtable;

/**
 * xml tag. 
 *
 * <br> METHOD=get LOCALE=ENGLISH KEY=KEY_NAME VARNAME=OUTPUT_VARIABLE [MAP=map_the_value]
 * 		If map_the_value is false then the plain translation of the key is returned.
 * 		If map_the_value is true (the default) then the translation of the key is evaluated.
 */
public class Translator extends BaseSeed
{

    protected static final int get = 1;

    static Hashtable mMethods = new Hashtable();
    
    protected static final String locale = "LOCALE";
    protected static final String key = "KEY";
    protected static final String map = "MAP";

    static 
    {
        mMethods.put("get", new Integer(get));
    }
    
    protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception
    {
        ITranslator translator = TranslatorFactory.make( ics );
        
        switch (mMethod)
        {
            case get:
            	String localeName = getRequiredString( vIn, locale );
            	String keyName = getRequiredString( vIn, key );
            	boolean mapit = getOptionalBoolean( vIn, map, true );
            	
            	String rval = null;
            	
            	// The locale goes onto this call's translator first, so both lookups below resolve
            	// the key in LOCALE.
            	translator.setLocale( localeName );
            	
            	if( !mapit )
            	{
            		rval = translator.getTranslation( keyName );
            	}
            	else
            	{
            		rval = translator.evalTranslation( keyName );
            	}
            	
            	// The result, which may be null, is handed to setVar under the VARNAME parameter.
            	setVar( ics, vIn, "VARNAME", rval );
                break;

            default:
                throw new Exception("Invalid tag method!");
        }

        return null;
    }
    
    protected Hashtable getMethodHash()
    {
        return mMethods;
    }
}
