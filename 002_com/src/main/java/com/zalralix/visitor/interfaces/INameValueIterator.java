/*
 * Name iterator adding an IAttributeValue per entry; its colNames_ hides the inherited name
 * column.
 */
package com.zalralix.visitor.interfaces;

public interface INameValueIterator extends INameIterator {

    public static final String[] colNames_ = {"value"};

    public IAttributeValue getValue();
    public void            set(String name, IAttributeValue attrval);
}
