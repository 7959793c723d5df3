/*
 * Base of the object tags: each calls a public static method of the object class named by
 * classname, by reflection, and keeps the result under a name in the ICS. A class or method
 * that can't be found, or a call that fails, is logged and recorded with ErrorCode (-10001,
 * -10002, -10003) and yields null.
 */
package com.zalralix.framework.jsp.object;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

import java.lang.reflect.InvocationTargetException;

public abstract class ObjectTag extends Base
{
    private static final long serialVersionUID = 1L;

    private String m_sClassname = null;
    private String m_sName = null;
    private String m_sArg1 = null;

    public void setClassname(String sClassname)
    {
        m_sClassname = sClassname;
    }

    public String getClassname()
    {
        return m_sClassname;
    }

    public void setName(String sName)
    {
        m_sName = sName;
    }

    public String getName()
    {
        return m_sName;
    }

    /** The first argument of the object method, usually the object type or table. */
    public void setArg1(String sArg1)
    {
        m_sArg1 = sArg1;
    }

    public String getArg1()
    {
        return m_sArg1;
    }

    protected void setObj(String sName, Object obj)
    {
        getICS().SetObj(sName, obj);
    }

    protected void clearObj(String sName)
    {
        getICS().SetObj(sName, null);
    }

    /** Calls the static method of the object class; null when the call fails. */
    protected Object invoke(ICS ics, String sMethod, Class[] types, Object[] args)
    {
        String sMessage;
        int errno;
        try
        {
            return Class.forName(m_sClassname).getMethod(sMethod, types).invoke(null, args);
        }
        catch (ClassNotFoundException e)
        {
            sMessage = "Error: could not find class " + m_sClassname;
            errno = -10001;
        }
        catch (NoSuchMethodException e)
        {
            sMessage = "Error: could not find method " + sMethod + " in " + m_sClassname;
            errno = -10002;
        }
        catch (InvocationTargetException e)
        {
            sMessage = "Error: " + m_sClassname + "." + sMethod + " failed: " + e.getTargetException();
            errno = -10003;
        }
        catch (IllegalAccessException e)
        {
            sMessage = "Error: can't call " + m_sClassname + "." + sMethod + ": " + e.getMessage();
            errno = -10003;
        }
        sMessage += " pagename:" + ics.GetVar("pagename");
        _log.error(sMessage);
        ErrorCode.Set(ics, errno, sMessage);
        return null;
    }

    /** Calls the static method of the object class; a non-zero status it returns is recorded with ErrorCode. */
    protected void invokeStatus(ICS ics, String sMethod, Class[] types, Object[] args)
    {
        Object status = invoke(ics, sMethod, types, args);
        if (status instanceof Integer && ((Integer) status).intValue() != 0)
            ErrorCode.Set(ics, ((Integer) status).intValue());
    }

    public void release()
    {
        m_sClassname = null;
        m_sName = null;
        m_sArg1 = null;
        super.release();
    }
}
