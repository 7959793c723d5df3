/*
 * Reads one property from aldeno.ini together with a named ini file and stores it in an ICS
 * variable. Missing arguments are logged and reported through ErrorCode instead of throwing.
 */
package com.zalralix.xcelerate.jsp.property;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

//
//s *******************************************************************
//s **
//s ** PROPERTY:GET get property value
//s ** 
//s ** required:
//s **	inifile file name
//s **	param   value to get
//s **	varname name of variable to place value
//s **
//s ** notes:  
//s **	an error can be generated while performing the get. The error and its state 
//s **	can be determined by calling the tag error:geterror.
//s ** 
//s ** variables set in ics:
//s **	varname
//s ** 
//e ** ------------------------------------------------------------------
//e **
//e ** example:
//e ** <property:get param="xcelerate.showpagesource" inifile="XceleditsConfig" varname="myVar">
//e **
//e ** ------------------------------------------------------------------
//
public class Get extends Base
{
	private String m_sIniFile = null;
	private String m_sParam   = null;
	private String m_sVarName = null;

	@Override
	public void release()
	{
		m_sIniFile = null;
		m_sParam   = null;
		m_sVarName = null;
		
		super.release();
	}

	@Override
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		// Each required argument is checked in turn. The first one missing ends the tag with error
		// -10004 and leaves varname unset.
		if ( m_sParam == null )
		{
			ics.LogMsg("Error in property:get: missing argument 'param'");
			ErrorCode.Set(ics, -10004 );
			return super.doEndTag(ics,bDebug);
		}

		if ( m_sIniFile == null )
		{
			ics.LogMsg("Error in property:get: missing argument 'inifile'");
			ErrorCode.Set(ics, -10004 );
			return super.doEndTag(ics,bDebug);
		}

		if ( m_sVarName == null )
		{
			ics.LogMsg("Error in property:get: missing argument 'varname'");
			ErrorCode.Set(ics, -10004 );
			return super.doEndTag(ics,bDebug);
		}

		// Both files are loaded as one property set; for example, inifile "XceleditsConfig" gives
		// "aldeno.ini;XceleditsConfig".
		String inis = "aldeno.ini;" + m_sIniFile;

		String value = null;

		if (ics.LoadProperty(inis)) {
			value = ics.GetProperty(m_sParam); 
			// Restores the previous property set so later calls are unaffected.
			ics.RestoreProperty(true);
		}

		// A failed load or an absent key yields an empty string, so varname is always set once all
		// three arguments are present.
		if ( value == null ) {
			value = "";
		}
		
		// Parameters flagged as passwords are stored after passing through decrypt.
		if (XcelProperties.isPassword(m_sParam)) {
			value = XcelProperties.decrypt(value);
		}		
        
		ics.SetVar( m_sVarName, value );

		return super.doEndTag(ics,bDebug);
	}
	
	public void setInifile( String sIniFile )
	{
		m_sIniFile = sIniFile;
	}

	public void setParam( String sParam )
	{
		m_sParam = sParam;
	}

	public void setVarname( String sVarName )
	{
		m_sVarName = sVarName;
	}
}
