/*
 * Base for attribute value constraints: a type code limited to -1, 0 or 1, plus an optional asset
 * type and an asset attribute string that holds either an attribute name or a value. The
 * constructors chain down to the four-argument form, which passes the context to AbstractObject
 * and then runs the setters, so an invalid type is rejected during construction.
 */
package com.zalralix.visitor.data;

import com.zalralix.basic.interfaces.TC;
import com.zalralix.visitor.interfaces.IAttributeValueConstraint;

import java.io.Serializable;

/**
 * An abstract implementation of an <code>IAttributeValueConstraint</code>.
 */
public abstract class AbstractAttributeValueConstraint extends AbstractObject 
    implements IAttributeValueConstraint, Serializable {

    /**
     * Used for Java serialization.
     */
    private static final long serialVersionUID = -3104608650684874427L;

    /**
     * Stores the type of this constraint.
     */
    private int type_ = -1;

    /**
     * Stores the asset type of this constraint.
     */
    private String assetType_ = null;

    /**
     * Stores the asset attribute name or value of this constraint.
     */
    private String assetAttribute_ = null;

    /**
     * Constructs an empty constraint.
     */
    protected AbstractAttributeValueConstraint() {
    }

    /**
     * Construct with the attribute value constraint type.
     * @param type the type of this constraint.
     */
    public AbstractAttributeValueConstraint(int type) {
        // Leaves the context, asset type and asset attribute null.
        this(type, null);
    }

    /**
     * Construct with the ics context.
     * @param type the type of this constraint.
     * @param ics used to get the context of the current session.
     */
    public AbstractAttributeValueConstraint(int type, TC ics) {
        // The asset type and asset attribute stay null until they are set.
        this(type, null, null, ics);
    }

    /**
     * Initalizes all the members of the attribute value constraint object.
     * @param type of this constraint.
     * @param assetType of this constraint.
     * @param assetAttribute name or value of this constraint.
     * @param ics used to get the context of the current session.
     */
    public AbstractAttributeValueConstraint(int type, String assetType, 
        String assetAttribute, TC ics) {
        // The context is set first; setType may then throw before the asset fields are assigned.
        super(ics);
        setType(type);
        setAssetType(assetType);
        setAssetAttribute(assetAttribute);
    }

    /**
     * Gets the type of this constraint.
     * @return the type of this constraint.
     */
    public int getType() {
        return type_;
    }

    /**
     * Sets the type of this constraint.
     * @param type the type of this constraint to be set.
     */
    protected void setType(int type) {
        // Only -1, 0 and 1 pass; 2, for example, throws IllegalArgumentException and leaves the
        // old type in place.
        if (type != -1 &&
            type != 0 &&
            type != 1) {
            throw new IllegalArgumentException("Invalid attribute constraint type: " + type);
        }

        type_ = type;
    }

    /**
     * @return the assetType
     */
    public String getAssetType() {
        return assetType_;
    }

    /**
     * Sets the asset type of this constraint.
     * @param assetType the asset type of this constraint.
     */
    public void setAssetType(String assetType) {
        assetType_ = assetType;
    }

    /**
     * Returns the asset attribute name or value of this constraint.
     * @return the asset attribute name or value of this constraint.
     */
    public String getAssetAttribute() {
        return assetAttribute_;
    }

    /**
     * Sets the asset attribute name or value of this constraint.
     * @param assetAttribute the asset attribute name or value of this constraint.
     */
    public void setAssetAttribute(String assetAttribute) {
        assetAttribute_ = assetAttribute;
    }

    /**
     * Gets the string representation of this object.
     * @return the string representation of this object.
     */
    public String toString() {
        // After the parent's text this appends, for example, ": type=0; assettype=null;
        // assetattribute=null".
        return super.toString() + ": type=" + type_ +
            "; assettype=" + assetType_ + 
            "; assetattribute=" + assetAttribute_;
    }
}
