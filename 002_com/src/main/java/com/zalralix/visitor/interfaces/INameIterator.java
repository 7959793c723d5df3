/*
 * An IList of names with one column, name, declared in colNames_.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.IList;

public interface INameIterator extends IList {

    public static final String[] colNames_ = {"name"};

    public String  getName();
    public void    set(String name);
}
