/*
 * Name and description shared by IRule and IRuleSetDef; unlike INamedObject it extends nothing, so
 * it carries no ICS or error code.
 */
package com.zalralix.visitor.interfaces;

/**
 * Named object in a rule package.  Used by {@link IRule IRule} and {@link IRuleSetDef IRuleSetDef}.
 */
public interface IRuleNamedObject {

/**
 * Retrieves the name of this object.  This is the key field name. 
 */
    public String getName();
/** 
 * Sets the name of this object.  This is the key field name. 
 */
    public void   setName(String name);

    public String getDescription();
    public void   setDescription(String desc);

}
