/*
 * A JSP tag handler that checks whether an asset may be edited, in one of two modes. A name that
 * resolves in the object pool is checked by the asset's own CanEdit. Otherwise type and objectid
 * are both required, and the asset is looked up by id within that type. The first row's
 * updateddate is then passed with the id and type to the static Asset.CanEdit. When a name is
 * given it wins, even if type and objectid are set too.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class CanEdit extends Base {
	private String m_sName = null;
	private String m_sType = null;
	private String m_sAssetid = null;


	public void release ()  {
		m_sName = null;
		m_sType = null;
		m_sAssetid = null;
		super.release();
	} // end release

	@Override
    protected int doEndTag(ICS ics,boolean bDebug) throws Exception{
		if (m_sName != null)  {
			IAsset		asset = (IAsset)ics.GetObj(m_sName);

			if ( asset != null)  {
				asset.CanEdit(ics);
			}else  {
				String		sMessage = "Error: asset:CanEdit no object named " + m_sName + " pagename:" + ics.GetVar("pagename");

				ics.LogMsg(sMessage);
				ErrorCode.Set(ics,-10005,sMessage);
			}
		}else if ((m_sType != null) && (m_sAssetid != null))  {
			// This is a one-row table of asset id, type and updateddate. The third cell is filled
			// only after the lookup succeeds.
			String[][]		sList = new String[1][3];

			sList[0][0] = m_sAssetid;
			sList[0][1] = m_sType;

			IList		lTemp = null;
			FTValList		vl = new FTValList();

			vl.setValString("id",m_sAssetid);
			lTemp = com.zalralix.xcelerate.asset.Asset.List(ics,vl, null,m_sType);
			if ( (lTemp != null) && lTemp.hasData() )  {
				try  {
					//get asset's updateddate
					sList[0][2] = lTemp.getValue("updateddate");
					com.zalralix.xcelerate.asset.Asset.CanEdit(ics,sList);
				}catch(NoSuchFieldException ex)  {
					ErrorCode.Set(ics,-12007);
					ics.LogMsg("ASSET.CANEDIT: asset with id," + m_sAssetid + " of type, " + m_sType + " has invalid updateddate. pagename:" + ics.GetVar("pagename"));
				}
			}else  {
				//asset not found
				ErrorCode.Set(ics,-12004);
				ics.LogMsg("ASSET.CANEDIT: asset with id," + m_sAssetid + " of type, " + m_sType + "not found. pagename:" + ics.GetVar("pagename"));
			}
		}else  {
			// Neither a name nor both type and objectid were supplied.
			ics.LogMsg("error: name or objectid+type argument required for tag Asset:CanEdit pagename:" + ics.GetVar("pagename"));
			ErrorCode.Set(ics, -10004);
		}

        return super.doEndTag(ics,bDebug);
	}

	public void setName(String sName)  {
		m_sName = sName;
	}

	public void setType(String sType)  {
		m_sType = sType;
	}


	public void setObjectid(String sObjectid)  {
		m_sAssetid = sObjectid;
	}
}
