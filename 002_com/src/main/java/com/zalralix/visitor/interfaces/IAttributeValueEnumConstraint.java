package com.zalralix.visitor.interfaces;

/**
 {@link IAttributeValueEnumConstraint} is assigned to {@link IScalarAttributeDef} objects to constrain which values are valid.  {@link IAttributeValueEnumConstraint} is an enumeration of valid values (although the valid values can be loaded from a AldeNo Content Server attribute).<P>

 @see com.zalralix.visitor.interfaces.IScalarAttributeDef IScalarAttributeDef
 @see com.zalralix.visitor.interfaces.IAttributeValueRangeConstraint IAttributeValueRangeConstraint
 */
public interface IAttributeValueEnumConstraint extends IAttributeValueConstraint {

    /** Retrieves an {@link IValueIterator} of legal values.  The enumeration is static or loaded from the Content Server attribute, {@link IAttributeValueConstraint#getAssetType() getAssetType}.

     @return An {@link IValueIterator} of legal values.
     @see com.zalralix.visitor.interfaces.IAttributeValueRangeConstraint IAttributeValueRangeConstraint
     */
    public IValueIterator getLegalValues();

    /** Sets an {@link IValueIterator} of legal values.  The enumeration is static or loaded from the Content Server attribute, {@link IAttributeValueConstraint#getAssetType() getAssetType}.

     @param it An {@link IValueIterator} of legal values.
     @see com.zalralix.visitor.interfaces.IAttributeValueRangeConstraint IAttributeValueRangeConstraint
     */
    public void setLegalValues(IValueIterator it);
}
