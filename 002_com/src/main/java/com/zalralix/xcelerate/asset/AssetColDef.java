/*
 * The definition of one column an asset type adds to its table: name, SQL type (java.sql.Types),
 * length (-1 for none), whether a value is required and whether it must be unique, and the
 * description shown for the field. makeColDef turns it into the column definition that table
 * installs take; its constraint follows the flags unless the caller gives one.
 */
package com.zalralix.xcelerate.asset;

import java.util.Vector;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;

/**
 * A column of an asset type's table.
 */
public class AssetColDef {

    /** Constraint codes of ColumnConstraint: null allowed, not null, unique and not null. */
    private static final int NULL = 1;
    private static final int NOTNULL = 2;
    private static final int UNIQUE_NOTNULL = 3;

    private final String name;
    private final int type;
    private final int length;
    private final boolean required;
    private final boolean unique;
    private final String description;

    public AssetColDef(String name, int type, int length, boolean required, boolean unique) {
        this(name, type, length, required, unique, null);
    }

    public AssetColDef(String name, int type, int length, boolean required, boolean unique, String description) {
        this.name = name;
        this.type = type;
        this.length = length;
        this.required = required;
        this.unique = unique;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    /** The java.sql.Types code of the column. */
    public int getType() {
        return type;
    }

    /** The length of the column, or -1. */
    public int getLength() {
        return length;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isUnique() {
        return unique;
    }

    /** The description of the field, or null. */
    public String getDescription() {
        return description;
    }

    /**
     * The column definition, constrained by the required and unique flags.
     */
    public ColumnDefinition makeColDef(ICS ics) {
        int code = unique ? UNIQUE_NOTNULL : (required ? NOTNULL : NULL);
        Vector constraints = new Vector(2);
        constraints.addElement(new ColumnConstraint(ics, code));
        return makeColDef(ics, constraints);
    }

    /**
     * The column definition with the given constraints.
     */
    public ColumnDefinition makeColDef(ICS ics, Vector constraints) {
        return new ColumnDefinition(ics, name, type, length < 0 ? null : Integer.valueOf(length), null, constraints);
    }
}
