/*
 * Read-only element with a name and typed attribute value.
 */
package com.zalralix.visitor.interfaces;

public interface ICollectionElement {

    public String           getName();
    public IAttributeValue  getValue();
}
