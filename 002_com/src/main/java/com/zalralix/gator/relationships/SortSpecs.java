/*
 * The sort order of a relationship's members: rows of attribute type, attribute name and
 * direction. This is the form older serialized assets hold directly; SortSpecsC works on it.
 */
package com.zalralix.gator.relationships;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SortSpecs implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** Each row: attribute type, attribute name, direction. */
    protected List<String[]> specs = new ArrayList<String[]>();
}
