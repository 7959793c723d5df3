package com.zalralix.visitor.interfaces;

/**
 {@link IAttributeValueRangeConstraint} is assigned to {@link IScalarAttributeDef} objects to constrain which values are valid.  {@link IAttributeValueRangeConstraint} specifies a valid range of values (although the valid values can be loaded from a AldeNo Content Server attribute).<P>

 @see com.zalralix.visitor.interfaces.IScalarAttributeDef IScalarAttributeDef
 @see com.zalralix.visitor.interfaces.IAttributeValueEnumConstraint IAttributeValueEnumConstraint
 */
public interface IAttributeValueRangeConstraint extends IAttributeValueConstraint {

    /** Retrieves the starting value of the valid range.  The start is static or derived from the first value of the Content Server attribute, {@link IAttributeValueConstraint#getAssetType() getAssetType}.

     @return The starting valid {@link IAttributeValue}.
     @see com.zalralix.visitor.interfaces.IAttributeValueEnumConstraint IAttributeValueEnumConstraint
     */
    public IAttributeValue getStart();

    /** Sets the starting value of the valid range.  The start is static or derived from the first value of the Content Server attribute, {@link IAttributeValueConstraint#getAssetType() getAssetType}.

     @param value The starting valid {@link IAttributeValue}.
     @see com.zalralix.visitor.interfaces.IAttributeValueEnumConstraint IAttributeValueEnumConstraint
     */
    public void setStart(IAttributeValue value);

    /** Retrieves the ending value of the valid range.  The end value is static or derived from the Content Server attribute, {@link IAttributeValueConstraint#getAssetType() getAssetType}.

     @return The ending valid {@link IAttributeValue}.
     @see com.zalralix.visitor.interfaces.IAttributeValueEnumConstraint IAttributeValueEnumConstraint
     */
    public IAttributeValue getEnd();

    /** Sets the ending value of the valid range.  The end value is static or derived from the Content Server attribute, {@link IAttributeValueConstraint#getAssetType() getAssetType}.

     @param value The ending valid {@link IAttributeValue}.
     @see com.zalralix.visitor.interfaces.IAttributeValueEnumConstraint IAttributeValueEnumConstraint
     */
    public void setEnd(IAttributeValue value);
}
