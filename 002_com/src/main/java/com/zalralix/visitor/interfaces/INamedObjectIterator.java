/*
 * Name iterator whose rows also hold a description and named object; its colNames_ hides the
 * inherited name column.
 */
package com.zalralix.visitor.interfaces;

public interface INamedObjectIterator  extends INameIterator {

    public static final String[] colNames_ = {"description", "object"};

    public String       getDescription();
    public INamedObject getObject();
    public void         set(String name, String desc, INamedObject obj);
}
