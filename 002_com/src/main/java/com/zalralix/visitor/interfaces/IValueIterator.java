/*
 * IList of IAttributeValue entries in one column named value.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.IList;

public interface IValueIterator  extends IList {

    public static final String[] colNames_ = {"value"};

    public IAttributeValue getValue();
    public void            set(IAttributeValue attrval);
}
