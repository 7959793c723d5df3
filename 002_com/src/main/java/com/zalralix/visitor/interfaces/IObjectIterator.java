/*
 * IList of IObject entries in a single column named object.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.IList;

public interface IObjectIterator extends IList {

    public static final String[] colNames_ = {"object"};

    public IObject  getObject();
    public void     set(IObject ref);
}
