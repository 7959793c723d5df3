/*
 * Describes how one field is indexed: its type, whether it is tokenized and stored in the index,
 * and its boost.
 */
package com.ralbevex.search.data;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;

public class FieldDescriptorImpl implements FieldDescriptor {

    private final FieldType type;

    private final Boolean tokenized;

    private final Boolean storedInIndex;

    private final Integer boost;

    public FieldDescriptorImpl(FieldType type, Boolean tokenized, Boolean storedInIndex, Integer boost) {
        this.type = type;
        this.tokenized = tokenized;
        this.storedInIndex = storedInIndex;
        this.boost = boost;
    }

    /**
     * Copies the flags and boost of another descriptor under a different type.
     */
    public FieldDescriptorImpl(FieldDescriptor other, FieldType type) {
        this(type, other.isTokenized(), other.isStoredInIndex(), other.getBoost());
    }

    public FieldType getType() {
        return type;
    }

    public Boolean isTokenized() {
        return tokenized;
    }

    public Boolean isStoredInIndex() {
        return storedInIndex;
    }

    public Integer getBoost() {
        return boost;
    }
}
