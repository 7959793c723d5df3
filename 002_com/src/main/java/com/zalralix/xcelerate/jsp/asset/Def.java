/*
 * A JSP tag handler that resolves the asset type's implementing class and calls its static Def
 * method through reflection. The call passes the ICS, the type's stored assettype value, the
 * subtype, the list name and the pubid converted by TextTo.aLong. The Def method itself is
 * responsible for producing the list. Any reflection or invocation failure is logged and mapped to
 * an error code, and the base end-tag result is always returned.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.util.TextTo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Def extends Base {

	private String m_sType = null;
	private String m_sList = null;
  private String m_sSubtype = null;
  private String m_sPubid = null;


	public void release ()  {
		m_sType = null;
		m_sList = null;
		m_sSubtype= null;
		m_sPubid = null;
		super.release();
	} // end release


	@Override
    protected int doEndTag(ICS ics,boolean bDebug) throws Exception{
		Class		c = null;
		IList		list = null;
		AssetType	type;

		if ((type = AssetType.Load(ics,m_sType)) != null)  {
			c = type.getAssetClass();
		}

		if (c != null)  {
			// The target must be declared as Def(ICS, String, String, String, Long). A method with
			// primitive long or different parameters is not found and ends in error -10002.
			Class[]		api = new Class[5];

			api[0] = ICS.class;
			api[1] = String.class;
      api[2] = String.class;
			api[3] = String.class;
			api[4] = Long.class;
			
			Method		m;

			try  {
				// getMethod finds only public methods, and invoking with a null receiver requires
				// Def to be static.
				m = c.getMethod("Def",api);
				list = (IList)m.invoke(null,new Object[] {ics,type.Get("assettype"),m_sSubtype,m_sList, TextTo.aLong(m_sPubid)});

			} catch(NoSuchMethodException ex) {
				ics.LogMsg("error: " + ex.getMessage() + ", in asset:Def for " + m_sType + " pagename:" + ics.GetVar("pagename"));
				ErrorCode.Set(ics,-10002,ex.getMessage());
			} catch(InvocationTargetException ex) {
				ics.LogMsg("error: " + ex.getMessage() + ", in asset:Def for " + m_sType + " pagename:" + ics.GetVar("pagename"));
				ErrorCode.Set(ics,-10003,ex.getMessage());
			} catch(IllegalAccessException ex) {
				ics.LogMsg("error: " + ex.getMessage() + ", in asset:Def for " + m_sType + " pagename:" + ics.GetVar("pagename"));
				ErrorCode.Set(ics,-10003,ex.getMessage());
			} catch (Exception ex)  {
				ics.LogMsg("error: " + ex.getMessage() + ", in asset:Def for " + m_sType + " pagename:" + ics.GetVar("pagename"));
				ErrorCode.Set(ics,-10003,ex.getMessage());
			}
		}else  {
			// This branch runs when AssetType.Load returned null, in which case the class stays
			// null.
			ics.LogMsg("error: unable to load asset type information for " + m_sType + ", in asset:Def pagename:" + ics.GetVar("pagename"));
			ErrorCode.Set(ics,-12006);
		}

        return super.doEndTag(ics,bDebug);
	}


	public void setType(String sType)  {
		m_sType = sType;
	}

	public void setSubtype(String sSubtype)  {
		m_sSubtype = sSubtype;
	}

	public void setList(String sList)  {
		m_sList = sList;
	}

	public void setPubid(String pubid) {		
		m_sPubid = pubid;
	}
}
