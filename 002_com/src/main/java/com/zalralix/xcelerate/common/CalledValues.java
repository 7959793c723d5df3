/*
 * The names of the elements a template calls, in the order added, each once.
 */
package com.zalralix.xcelerate.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Elements called by a template.
 */
public class CalledValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> called = new ArrayList<String>();

    public void addCalled(String elementName) {
        if (elementName != null && !called.contains(elementName))
            called.add(elementName);
    }

    public String[] getAllCalled() {
        return called.toArray(new String[called.size()]);
    }
}
