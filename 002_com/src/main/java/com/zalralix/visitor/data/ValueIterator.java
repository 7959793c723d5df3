/*
 * Holds attribute values one row at a time in a ListCollection whose columns are
 * IValueIterator.colNames_; set stores a value as a one-element row and getValue reads the first
 * column back.
 */
package com.zalralix.visitor.data;

import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IValueIterator;
import com.zalralix.visitor.util.ListCollection;

public class ValueIterator extends ListCollection implements IValueIterator {

    public ValueIterator() {
        super(IValueIterator.colNames_);
    }

    public IAttributeValue getValue() {
        Object object = null;
        try {
            object = super.getObject(IValueIterator.colNames_[0]);
        } catch (java.lang.NoSuchFieldException e) {}
        return (IAttributeValue) object;
    }

    public synchronized void set(IAttributeValue value) {
        Object[] curRow = new Object[1];
        curRow[0] = value;
        super.set(curRow);
    }

}
