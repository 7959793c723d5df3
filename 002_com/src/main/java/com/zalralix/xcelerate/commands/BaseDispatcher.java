/*
 * Base of the command dispatchers: each command is a static method given the ICS and its
 * argument list, and builds a dispatcher over them. The dispatcher reads named arguments (a
 * missing required one sets errno -10004 and throws), finds the object the command works on
 * (named by NAME) and the value it is given (VALUE, which may also name an object), and hands
 * results back under the names the caller chose: VARNAME for a value or object, LISTVARNAME for
 * a list. processException reports a failed command.
 */
package com.zalralix.xcelerate.commands;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Base class of command dispatchers.
 */
public class BaseDispatcher {

    /** Argument naming the object in the pool that the command works on. */
    protected static final String NAME = "NAME";
    /** Argument holding the value the command is given. */
    protected static final String VALUE = "VALUE";
    /** Argument naming the variable (or pool object) that receives the result. */
    protected static final String VARNAME = "VARNAME";
    /** Argument naming the list that receives a list result. */
    protected static final String LISTVARNAME = "LISTVARNAME";

    /** Errno of a missing argument. */
    private static final int ERR_MISSING_ARGUMENT = -10004;
    /** Errno of a failed command that set no errno of its own. */
    private static final int ERR_FAILED = -12001;

    protected ICS ics;
    protected FTValList argList;

    public BaseDispatcher() {
    }

    public BaseDispatcher(ICS ics, FTValList argList) {
        this.ics = ics;
        this.argList = argList;
    }

    /** The argument, or null when it is missing or empty. */
    public String getOptionalString(String name) {
        String value = argList == null ? null : argList.getValString(name);
        return value == null || value.length() == 0 ? null : value;
    }

    /** The argument; throws when it is missing or empty. */
    public String getRequiredString(String name) throws AssetException {
        String value = getOptionalString(name);
        if (value == null) {
            ics.SetErrno(ERR_MISSING_ARGUMENT);
            throw new AssetException("Missing argument " + name);
        }
        return value;
    }

    /** The VALUE argument; throws when it is missing. */
    public String getRequiredString() throws AssetException {
        return getRequiredString(VALUE);
    }

    /** The VALUE argument split at commas; throws when it is missing. */
    public String[] getRequiredStringArray() throws AssetException {
        String[] values = getRequiredString().split(",");
        for (int i = 0; i < values.length; i++)
            values[i] = values[i].trim();
        return values;
    }

    /** The argument as a Long, or null when it is missing; throws when it is not a number. */
    public Long getOptionalLong(String name) throws AssetException {
        String value = getOptionalString(name);
        if (value == null)
            return null;
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new AssetException("Argument " + name + " is not a number: " + value, e);
        }
    }

    /** The argument as a Long; throws when it is missing or not a number. */
    public Long getRequiredLong(String name) throws AssetException {
        getRequiredString(name);
        return getOptionalLong(name);
    }

    /** The pool object named by the argument; throws when there is none. */
    public Object getRequiredObject(String name) throws AssetException {
        String objName = getRequiredString(name);
        Object obj = ics.GetObj(objName);
        if (obj == null) {
            ics.SetErrno(ERR_MISSING_ARGUMENT);
            throw new AssetException("No object named " + objName);
        }
        return obj;
    }

    /** The pool object named by VALUE; throws when there is none. */
    public Object getRequiredObject() throws AssetException {
        return getRequiredObject(VALUE);
    }

    /** The pool object named by NAME, which the command works on; throws when there is none. */
    public Object getInstanceObject() throws AssetException {
        return getRequiredObject(NAME);
    }

    /** Sets the variable named by VARNAME to the value. */
    public void setVar(String value) throws AssetException {
        ics.SetVar(getRequiredString(VARNAME), value);
    }

    /** Sets the variable named by VARNAME to the number. */
    public void setlong(long value) throws AssetException {
        setVar(String.valueOf(value));
    }

    /** Puts the object in the pool under the name given by VARNAME. */
    public void setObject(Object obj) throws AssetException {
        ics.SetObj(getRequiredString(VARNAME), obj);
    }

    /** Registers the list under the name given by LISTVARNAME. */
    public void setList(IList list) throws AssetException {
        ics.RegisterList(getRequiredString(LISTVARNAME), list);
    }

    /**
     * Reports a failed command: logs it and, unless the failure set an errno already, sets the
     * errno of a failed command.
     */
    public void processException(Exception e, String method) {
        ics.LogMsg(getClass().getName() + "." + method + ": " + e.getMessage());
        if (ics.GetErrno() == 0)
            ics.SetErrno(ERR_FAILED);
    }
}
