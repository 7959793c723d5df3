/*
 * Name/value pair that also holds the IAttributeDef it refers to.
 */
package com.zalralix.visitor.interfaces;

public interface IAttributeNameValueReference extends IAttributeNameValue {

    public IAttributeDef getReference();
    public void          setReference(IAttributeDef ref);
}
