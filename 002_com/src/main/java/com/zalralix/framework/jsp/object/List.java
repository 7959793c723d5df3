/*
 * Lists the objects of the type arg1 whose fields hold the values given as the tag's dynamic
 * attributes, in the given order, with the object class's List(ICS, FTValList, String, String),
 * and registers them as the list named by list.
 */
package com.zalralix.framework.jsp.object;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import java.util.Map;

public class List extends ObjectTag
{
    private static final long serialVersionUID = 1L;

    private String m_sList = null;
    private String m_sOrder = null;

    public void setList(String sList)
    {
        m_sList = sList;
    }

    public String getList()
    {
        return m_sList;
    }

    public void setOrder(String sOrder)
    {
        m_sOrder = sOrder;
    }

    public String getOrder()
    {
        return m_sOrder;
    }

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        FTValList where = new FTValList();
        for (Object o : attributes().entrySet())
        {
            Map.Entry e = (Map.Entry) o;
            where.setValString((String) e.getKey(), String.valueOf(e.getValue()));
        }
        Object list = invoke(ics, "List", new Class[] {ICS.class, FTValList.class, String.class, String.class},
                new Object[] {ics, where, m_sOrder, getArg1()});
        if (list != null)
            ics.RegisterList(m_sList, (IList) list);
        return super.doEndTag(ics, bDebug);
    }

    public void release()
    {
        m_sList = null;
        m_sOrder = null;
        super.release();
    }
}
