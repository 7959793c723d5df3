/*
 * Loads an object of the type arg1, by objectid (and objectversion, locked when checkout is
 * true) or by the value of one field, with the object class's Load, and keeps it under name.
 */
package com.zalralix.framework.jsp.object;

import COM.AldeNo.Interfaces.ICS;

/**
 * Loads an object of the table arg1 by calling the object class's static Load method through
 * reflection, then keeps the result in the ICS under name. When objectid is set, it calls
 * Load(ICS, Long, Integer, boolean, String), passing objectversion as an Integer or null and the
 * checkout flag; field and value are then ignored. Otherwise it calls Load(ICS, String, String,
 * String) with field and value. Setters hold the attributes until doEndTag, and release clears
 * them all so the tag instance can be reused.
 */
public class Load extends ObjectTag
{
    private static final long serialVersionUID = 1L;

    private String m_sObjectid = null;
    private String m_sObjectversion = null;
    private String m_sField = null;
    private String m_sValue = null;
    private boolean m_bCheckout = false;

    public void setObjectid(String sObjectid)
    {
        m_sObjectid = sObjectid;
    }

    public String getObjectid()
    {
        return m_sObjectid;
    }

    public void setObjectversion(String sObjectversion)
    {
        m_sObjectversion = sObjectversion;
    }

    public String getObjectversion()
    {
        return m_sObjectversion;
    }

    public void setField(String sField)
    {
        m_sField = sField;
    }

    public String getField()
    {
        return m_sField;
    }

    public void setValue(String sValue)
    {
        m_sValue = sValue;
    }

    public String getValue()
    {
        return m_sValue;
    }

    public void setCheckout(String sCheckout)
    {
        // Only "true", in any case, sets the flag; null or any other text clears it.
        m_bCheckout = "true".equalsIgnoreCase(sCheckout);
    }

    public boolean getCheckout()
    {
        return m_bCheckout;
    }

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        // Clearing the name first means a failed load leaves nothing there, not an object from an
        // earlier tag.
        clearObj(getName());
        Object obj;
        // Non-numeric objectid or objectversion text throws NumberFormatException here, which
        // Base.doEndTag logs and records with ErrorCode.
        if (m_sObjectid != null)
            obj = invoke(ics, "Load", new Class[] {ICS.class, Long.class, Integer.class, boolean.class, String.class},
                    new Object[] {ics, Long.valueOf(m_sObjectid), m_sObjectversion == null ? null : Integer.valueOf(m_sObjectversion),
                            Boolean.valueOf(m_bCheckout), getArg1()});
        else
            obj = invoke(ics, "Load", new Class[] {ICS.class, String.class, String.class, String.class},
                    new Object[] {ics, m_sField, m_sValue, getArg1()});
        // invoke returns null when the class, method or call fails.
        if (obj != null)
            setObj(getName(), obj);
        return super.doEndTag(ics, bDebug);
    }

    public void release()
    {
        m_sObjectid = null;
        m_sObjectversion = null;
        m_sField = null;
        m_sValue = null;
        m_bCheckout = false;
        super.release();
    }
}
