/*
 * Business object that a context holds, identified by its instance key name and told which context
 * contains it.
 */
package com.zalralix.rules.interfaces;

//------------------------------------------------------------------------------
//interface IOMObject
//OM Rules business object
//------------------------------------------------------------------------------
public interface IOMObject
{
    String getInstanceKeyName(); //must be constant over time
    void setContext( IOMContext iomContext );
}
