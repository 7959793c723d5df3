package com.zalralix.visitor.interfaces;

/**
 The {@link IAttributeValueConstraint} interface is implemented by constraint objects that can be assigned to an {@link IScalarAttributeDef}.<P>

 @see com.zalralix.visitor.interfaces.IAttributeValueRangeConstraint IAttributeValueRangeConstraint
 @see com.zalralix.visitor.interfaces.IAttributeValueEnumConstraint IAttributeValueEnumConstraint
 */
public interface IAttributeValueConstraint {

    /// Undefined constraint type.
    public static final int T_UNDEFINED = -1;
    /// Range constraint type.
    public static final int T_RANGE = 0;
    /// Enumeration constraint type.
    public static final int T_ENUM = 1;

    /** @return An integer constant representing the type of constraint.
    */
    public int getType();

    /** @return <I>true</I> if this constraint is properly defined.
    */
    public boolean isValid();

    /** @return <I>true</I> if the specified {@link IAttributeValue} satisfies this constraint.
    */
    public boolean isValidValue(IAttributeValue value);

    /** Retrieves the attribute type that is used to populate this constraint.

     @return The attribute type that is used to populate this constraint or "" if statically defined.
    */
    public String  getAssetType();

    /** Sets the attribute type that is used to populate this constraint.

     @param assetType The attribute type that is used to populate this constraint or "" if statically defined.
    */
    public void    setAssetType(String assetType);

    /** Gets the attribute name that is used for the constraint values derived from its attribute type.

     @return The attribute name that is used for the constraint values derived from its attribute type.
    */
    public String  getAssetAttribute();

    /** Sets the attribute name that is used for the constraint values derived from its attribute type.

     @param attrName The attribute name that is used for the constraint values derived from its attribute type.
    */
    public void    setAssetAttribute(String attrName);
}
