/*
 * One named value headed for the search index, readable either as a string or as a stream, with a
 * FieldDescriptor that tells how to interpret it.
 */
package com.ralbevex.cs.core.search.data;

import java.io.InputStream;

import oracle.javatools.annotations.Exported;

@Exported
public interface IndexData {
	/**
	 * Like every interface field, this is implicitly public static final, so all implementations
	 * share it and it can be read as IndexData.DateSeparator.
	 */
	String DateSeparator = "_D_";
	
    /**
     * Returns the name of the row, this is the name used
     * for searching for the row.
     *
     * @return Name of the row
     */
    String getName();

    /**
     * This returns the data for the result row as a string.  In order to
     * get the data in a Java object of the correct type, getFieldDescriptor
     * must be checked to get the type of the field.  Based on that type the
     * correct object should be created to be stored with the row.
     *
     * @return string representation of the data
     */
    String getData();
    
    /**
     * This returns an InputStream for the result row.  In order to
     * get the data in a Java object of the correct type, getFieldDescriptor
     * must be checked to get the type of the field.  Based on that type the
     * correct object should be created to be stored with the row.
     *
     * @return InputStream representation of the data
     */
    InputStream getDataStream();

    /**
     * Returns the field descriptor for the result row, which tells the type of the data.
     *
     * @return type of data this is
     */
    FieldDescriptor getFieldDescriptor();

}
