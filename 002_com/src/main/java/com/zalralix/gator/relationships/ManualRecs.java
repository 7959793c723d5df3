/*
 * The manually chosen members of a relationship: rows of asset type, asset id, confidence and
 * bucket. This is the form older serialized assets hold directly; ManualRecsC works on it.
 */
package com.zalralix.gator.relationships;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ManualRecs implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** Each row: asset type, asset id, confidence, bucket ("" for the default bucket). */
    protected List<String[]> recs = new ArrayList<String[]>();
}
