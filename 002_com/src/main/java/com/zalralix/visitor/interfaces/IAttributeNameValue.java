/*
 * Mutable pair of an attribute name and its typed IAttributeValue, carrying IObject state.
 */
package com.zalralix.visitor.interfaces;

public interface IAttributeNameValue extends IObject {

    public String getName();
    public void   setName(String name);

    public IAttributeValue getValue();
    public void            setValue(IAttributeValue value);
}
