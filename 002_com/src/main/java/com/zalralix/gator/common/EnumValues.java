/*
 * The allowed values of an enumerated constraint, in order. This is the form older serialized
 * assets hold directly; EnumValuesC works on it.
 */
package com.zalralix.gator.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnumValues implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected List<String> values = new ArrayList<String>();
}
