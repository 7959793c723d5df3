/*
 * Runs a list query for one asset type when the tag ends. It resolves the type, then builds an
 * argument list from the tag's dynamic attributes plus up to nine field/value pairs. It then
 * reflectively calls the static List method of the type's asset class and registers the returned
 * IList under the tag's list name. The setters only store tag attributes, and release() resets
 * them so a reused instance starts empty. Failures are reported through ErrorCode and the log,
 * never thrown.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.util.TextTo;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

public class List extends com.zalralix.framework.jsp.object.List
{
	private String  m_sType        = null;
    private String	m_sPubid		= null;
    private boolean m_bExcludevoided = false;
	/**
	 * Nine parallel slots: m_sField[i] holds a criterion name and m_sValue[i] its value, filled by
	 * setFieldN and setValueN with N = i + 1. A pair is sent only when its field slot is set.
	 */
	private String	m_sField[] = { null, null, null, null, null, null, null, null, null };
	private String	m_sValue[] = { null, null, null, null, null, null, null, null, null };

    /**
     * Every attribute is cleared, including all nine pair slots, before the parent's release, so a
     * reused tag does not carry criteria from an earlier use.
     */
    public void release()
    {
        m_sType         = null;
        m_sPubid		= null;
        m_bExcludevoided = false;
		for(int i=0; i<m_sField.length; i++)
		{
			m_sField[i] = null;
		}
		for(int i=0; i<m_sValue.length; i++)
		{
			m_sValue[i] = null;
		}
		super.release();
    }

    protected int doEndTag(ICS ics, boolean bDebug ) throws Exception
    {
        // Returned unchanged on every path, including the error paths.
        int				result		= 6;
        AssetType		type		= null;
		Map 			map;
		Iterator 		iterator;

        if(( type = AssetType.Load(ics, m_sType)) != null )
        {
            // Any list already registered under the target name is unregistered first. If the
            // query then fails or returns null, the name does not keep a stale list from an
            // earlier run.
            if(ics.GetList(getList()) != null)
			{
				ics.RegisterList(getList(),null);
			}

			FTValList aArgument = new FTValList();
			try
			{
				// An entry whose key is not a String, or whose value is null, throws inside the
				// inner try and is skipped, so one bad attribute does not drop the others.
				map = (Map)getAttributes();
				iterator = map.entrySet().iterator();
				while (iterator.hasNext()) {
					try
					{
						Map.Entry entry = (Map.Entry) iterator.next();
						String sName  = (String) entry.getKey();
						String sValue = entry.getValue().toString();
						aArgument.setValString(sName, sValue);
					}
					catch (Exception ignore) {}
				}

				// Pairs are added after the dynamic attributes, and slots with a null field are
				// skipped. For example, with only field1 and field3 set, two criteria are sent. A
				// field set without its value is sent with a null value.
				for(int i=0; i<m_sField.length; i++)
				{
					if(m_sField[i] != null)
					{
						aArgument.setValString(m_sField[i], m_sValue[i]);
					}
				}
			}
			catch (Exception ignore) {}

			try
			{
				// The target class must declare a public static List(ICS, FTValList, String,
				// String, Long, boolean). It is invoked with a null receiver and gets the order,
				// the type name, the converted pubid and the exclude-voided flag, in that order.
				Class           c   = Class.forName(type.getAssetClass().getName());
                Class           api[] =
                {
                    ICS.class,
					FTValList.class,
                    String.class,
                    String.class,
                    Long.class,
					boolean.class
                };
                Method    m   = c.getMethod("List", api);
                IList           list = null;

                list = (IList)m.invoke( null, new Object[]{ics, aArgument, getOrder(), m_sType, TextTo.aLong(m_sPubid), new Boolean(m_bExcludevoided) });
                
                // Only register a list that was actually returned
                if(list != null)
                {
                	ics.RegisterList(getList(), list);
                }

            }
            catch(ClassNotFoundException ex)
            {
				// Each reflection failure sets its own error code and logs the message with the
				// page name. Nothing is rethrown, so the tag still ends normally.
				ErrorCode.Set(ics, -10001, ex.getMessage());
				String ll_sMessage = "Error: could not find class " + type.getAssetClass().getName() + " in asset.List()" + ex.getMessage() + " pagename:"+ics.GetVar("pagename");
				ics.LogMsg(ll_sMessage);
            }
            catch(NoSuchMethodException ex)
            {
				ErrorCode.Set(ics, -10002, ex.getMessage());
				String ll_sMessage = "Error: could not find method List in asset.List()" + ex.getMessage() + " pagename:"+ics.GetVar("pagename");
				ics.LogMsg(ll_sMessage);
			}
            catch(Exception ex)
            {
				ErrorCode.Set(ics, -10003, ex.getMessage());
				String ll_sMessage = "Error: exception in asset.List()" + ex.getMessage() + " pagename:"+ics.GetVar("pagename");
				ics.LogMsg(ll_sMessage);
			}
        }
        else
        {
            // When the type is unknown, no query runs and the unregister step above is skipped, so
            // any list already registered under the name stays in place.
            ics.LogMsg("error: unable to load asset type information for "+m_sType+", in asset.list pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -12006);
        }
        return result;
    }

    public void setType(String sType)
    {
        m_sType = sType;
    }

    public void setPubid(String sPubid)
	{
		m_sPubid = sPubid;
	}

	public void setExcludevoided(boolean bExclude)
	{
		m_bExcludevoided = bExclude;
	}

	public void setField1(String sField1)
	{
		m_sField[0] = sField1;
	}

	public void setField2(String sField2)
	{
		m_sField[1] = sField2;
	}

	public void setField3(String sField3)
	{
		m_sField[2] = sField3;
	}

	public void setField4(String sField4)
	{
		m_sField[3] = sField4;
	}

	public void setField5(String sField5)
	{
		m_sField[4] = sField5;
	}

	public void setField6(String sField6)
	{
		m_sField[5] = sField6;
	}

	public void setField7(String sField7)
	{
		m_sField[6] = sField7;
	}

	public void setField8(String sField8)
	{
		m_sField[7] = sField8;
	}

	public void setField9(String sField9)
	{
		m_sField[8] = sField9;
	}          

	public void setValue1(String sValue1)
	{
		m_sValue[0] = sValue1;
	}

	public void setValue2(String sValue2)
	{
		m_sValue[1] = sValue2;
	}

	public void setValue3(String sValue3)
	{
		m_sValue[2] = sValue3;
	}

	public void setValue4(String sValue4)
	{
		m_sValue[3] = sValue4;
	}

	public void setValue5(String sValue5)
	{
		m_sValue[4] = sValue5;
	}

	public void setValue6(String sValue6)
	{
		m_sValue[5] = sValue6;
	}

	public void setValue7(String sValue7)
	{
		m_sValue[6] = sValue7;
	}

	public void setValue8(String sValue8)
	{
		m_sValue[7] = sValue8;
	}

	public void setValue9(String sValue9)
	{
		m_sValue[8] = sValue9;
	}          
}
