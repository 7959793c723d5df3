/*
 * A row of the PubTarget table: one publishing destination, with its id, name and destination
 * address among its columns.
 */
package com.zalralix.xcelerate.publish;

import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.util.TableObject;

/**
 * A publishing destination.
 */
public class PubTarget extends TableObject implements IPubTarget {

    private static final long serialVersionUID = 1L;

    public static final String STORAGE_NAME = "PubTarget";

    public PubTarget() {
        super(STORAGE_NAME);
    }

    public String getID() {
        return Get("id");
    }

    public String getName() {
        return Get("name");
    }
}
