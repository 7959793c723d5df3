/*
 * One named field value of an index row, held either as text or as a stream, with the descriptor
 * that says how it is indexed.
 */
package com.ralbevex.search.data;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.IndexData;

import java.io.InputStream;

public class IndexDataImpl implements IndexData {

    private final String name;

    private final String data;

    private final InputStream dataStream;

    private final FieldDescriptor fieldDescriptor;

    public IndexDataImpl(String name, String data, FieldDescriptor fieldDescriptor) {
        this.name = name;
        this.data = data;
        this.dataStream = null;
        this.fieldDescriptor = fieldDescriptor;
    }

    public IndexDataImpl(String name, InputStream dataStream, FieldDescriptor fieldDescriptor) {
        this.name = name;
        this.data = null;
        this.dataStream = dataStream;
        this.fieldDescriptor = fieldDescriptor;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public InputStream getDataStream() {
        return dataStream;
    }

    public FieldDescriptor getFieldDescriptor() {
        return fieldDescriptor;
    }
}
