/*
 * The allowed values of an enumerated constraint: kept in order without duplicates, read from and
 * given as a list with one column, value, and written to a stream as a count followed by the values.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class EnumValuesC extends EnumValues implements Cloneable
{
    private static final long serialVersionUID = 1L;

    private static final String COLUMN = "value";

    public EnumValuesC()
    {
    }

    /** Takes the values of the older form. */
    public EnumValuesC(EnumValues old)
    {
        values.addAll(old.values);
    }

    /** Reads the values as writeObject wrote them. */
    public EnumValuesC(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        int count = in.readInt();
        for (int i = 0; i < count; i++)
            values.add((String) in.readObject());
    }

    public void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeInt(values.size());
        for (String value : values)
            out.writeObject(value);
    }

    public Object clone()
    {
        EnumValuesC copy = new EnumValuesC();
        copy.values = new ArrayList<String>(values);
        return copy;
    }

    /** Replaces the values with those of the list's value column. */
    public void setValues(IList list) throws NoSuchFieldException
    {
        values.clear();
        for (int i = 1; i <= list.numRows() && list.moveTo(i); i++)
            add(list.getValue(COLUMN));
    }

    public IList getValues()
    {
        SingleStringList list = new SingleStringList(values.size(), COLUMN);
        for (int i = 0; i < values.size(); i++)
            list.setRow(i, values.get(i));
        return list;
    }

    public void add(String value)
    {
        if (!values.contains(value))
            values.add(value);
    }

    public void delete(String value)
    {
        values.remove(value);
    }

    public void clear()
    {
        values.clear();
    }
}
