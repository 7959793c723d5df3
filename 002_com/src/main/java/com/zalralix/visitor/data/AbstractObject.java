/*
 * Common base that holds an object's Content Server context (TC) and routes error codes and the
 * debug flag through it. The context and the flag are both transient, so after Java
 * deserialization they are null and false until setICS is called again; until then getErrno
 * returns 0 and setErrno does nothing.
 */
package com.zalralix.visitor.data;

import com.zalralix.basic.interfaces.TC;

/**
 * Most classes inherit from this class, which manages the <code>ICS</code> and 
 * <code>errno</code>.
 */
public abstract class AbstractObject {

    /**
     * Separation string that separates the class name and property in a
     * variable key string.
     */
    private static final String VARIABLE_KEY_DELIMIT_STRING = "_";

    /**
     * Stores the ics instance.
     */
    private transient TC ics_ = null;

    /**
     * Stores whether or not to do debug statements.
     */
    private transient boolean doDebug_ = false;

    /**
     * Constructs an object without a context.
     */
    public AbstractObject() {
        this(null);
    }

    /**
     * Construct with the ics context.
     * @param ics the content server context.
     */
    public AbstractObject(TC ics) {
        setICS(ics);
    }

    /**
     * Returns the Content Server context.
     * @return the ICs object that is this object's context.
     */
    public TC getICS() {
        return ics_;
    }

    /**
     * Sets the Content Server context.
     * @param ics the content server context.
     */
    public void setICS(TC ics) {
        ics_ = ics;
        // Debug is on only when ft.debug is exactly yes; any other value, or no context, turns it
        // off.
        doDebug_ = (ics_ != null && "yes".equals(ics_.GetProperty("ft.debug")));
    }

    /**
     * Gets the error number (or code) for this object.
     * @return the error number (or code) for this object.
     */
    public int getErrno() {
        return ics_ != null ? ics_.GetErrno(): 0;
    }

    /**
     * Sets the error number (or code) for this object.
     * @param errno the error number (or code) for this object to be set.
     */
    public void setErrno(int errno) {
        if (ics_ != null)
            ics_.SetErrno(errno);
    }

    /**
     * Creates the variable name based on the class and property name.
     * @param clazz the class to be used in making the key string.
     * @param name the property name (can also be just class identifier). 
     * @return the variable key based on the class and property name.
     */
    public String getVariableKey(Class clazz, String name) {
        // Class com.a.B with name x, for example, gives com.a.B_x.
        return clazz.getName() + VARIABLE_KEY_DELIMIT_STRING + name;
    }

    /**
     * Returns whether or not to do debug for this class.
     * @return whether debugging is enabled.
     */
    protected boolean doDebug() {
        return doDebug_;
    }
}
