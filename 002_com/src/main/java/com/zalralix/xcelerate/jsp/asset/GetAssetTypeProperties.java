/*
 * Looks up the named asset type, finds its asset class by name, and calls that class's static
 * getAssetTypeProperties(ICS, String) through reflection. It then copies the returned properties
 * into page variables. Each kind of failure sets its own error code and logs a message. The parent
 * tag's end handling always runs last.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.lang.reflect.Method;

public class GetAssetTypeProperties extends Base
{
	private String m_sType = null;

	/**
	 *  public void release()
	 */
	public void release()
	{
		m_sType = null;
		super.release();
	}

	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		AssetType type = null;
		Class c = null;

		if ((type = AssetType.Load(ics, m_sType)) != null)
		{
			try
			{
				c = Class.forName(type.getAssetClass().getName());
				// The parameter types must match the declared signature exactly (ICS then String),
				// or getMethod throws NoSuchMethodException.
				Class[] api = { Class.forName("COM.AldeNo.Interfaces.ICS"),  Class.forName("java.lang.String") };
				Method m = c.getMethod("getAssetTypeProperties", api);
				// A null receiver in invoke only works for a static method. An instance method
				// would fail here and be caught as a general exception.
				IAssetTypeProperties props = (IAssetTypeProperties)m.invoke(null, new Object[] { ics,  m_sType });
				props.toVariables(ics);
				// errno is reset to 0 only after the properties have been written. Every failure
				// path sets an error code instead.
				ics.SetErrno(0);
			}
			catch (ClassNotFoundException ex)
            {
				ErrorCode.Set(ics, -10001, ex.getMessage());
				String sMessage = "Error: could not find class " + type.getAssetClass().getName() + " in AssetDispatcher.AssetTypeProperties()" + ex.getMessage() + " pagename:" + ics.GetVar("pagename");
				ics.LogMsg(sMessage);
            }
            catch (NoSuchMethodException ex)
            {
				ErrorCode.Set(ics, -10002, ex.getMessage());
				String sMessage = "Error: could not find method canAddSubtype in AssetDispatcher.AssetTypeProperties()" + ex.getMessage() + " pagename:" + ics.GetVar("pagename");
				ics.LogMsg(sMessage);
            }
            catch (Exception ex)
            {
				ErrorCode.Set(ics, -10003, ex.getMessage());
				String sMessage = "Error: exception in AssetDispatcher.AssetTypeProperties()" + ex.getMessage() + " pagename:" + ics.GetVar("pagename");
				ics.LogMsg(sMessage);
            }
		}
		else
		{
			ics.LogMsg("error: unable to load asset type information for " + m_sType + ", in asset:AssetTypeProperties pagename:" + ics.GetVar("pagename"));
			ErrorCode.Set(ics, -12006);
		}

		// The parent's end handling runs on every path, success or failure.
		return(super.doEndTag(ics, bDebug));
	}

	public void setType(String sType) 
	{
		m_sType = sType;
	}
}
