/*
 * Scalar attribute definition holding type, length, required flag, default value, value
 * constraint, connection alias and value source, each with a getter and setter.
 */
package com.zalralix.visitor.interfaces;

/**
 Interface representing a scalar attribute.  This interface includes the type, length, default value and value constraint of the attribute.<P>

 @see com.zalralix.visitor.interfaces.IAttributeValueRangeConstraint IAttributeValueRangeConstraint
 @see com.zalralix.visitor.interfaces.IAttributeValueEnumConstraint IAttributeValueEnumConstraint
 */
public interface IScalarAttributeDef extends IAttributeDef {

    /**
     * Type, length, required flag and default value line up with the parameters of
     * IPersistentObject.getPersistentType, which takes the same four properties when producing a
     * persistent type string.
     */
    public int              getType();
    public void             setType(int type);

    public int              getLength();
    public void             setLength(int length);

    public boolean          isRequired();
    public void             setRequired(boolean required);

    public IAttributeValue  getDefaultValue();
    public void             setDefaultValue(IAttributeValue def);

    public IAttributeValueConstraint getValueConstraint();
    public void                      setValueConstraint(IAttributeValueConstraint def);

    public String           getConnectionAlias();
    public void             setConnectionAlias(String name);

    public String           getValueSource();
    public void             setValueSource(String name);
}
