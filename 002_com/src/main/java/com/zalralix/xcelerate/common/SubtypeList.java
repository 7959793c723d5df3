/*
 * A list of subtype names, in the order they were added, each once.
 */
package com.zalralix.xcelerate.common;

import java.util.ArrayList;
import java.util.List;

import com.zalralix.xcelerate.interfaces.ISubtypeList;

/**
 * Implementation of ISubtypeList.
 */
public class SubtypeList implements ISubtypeList {

    private final List<String> subtypes = new ArrayList<String>();

    public void addType(String subtype) {
        if (!subtypes.contains(subtype))
            subtypes.add(subtype);
    }

    public String[] getAllSubtypes() {
        return subtypes.toArray(new String[subtypes.size()]);
    }
}
