/*
 * Scalar field definition within a history attribute, adding a key flag and a required-constraint
 * flag.
 */
package com.zalralix.visitor.interfaces;

/**
 Interface representing a field of a History attribute.<P>

 @see com.zalralix.visitor.interfaces.IHistoryAttributeDef IHistoryAttributeDef
 */
public interface IHistoryAttributeFieldDef extends IScalarAttributeDef {

    public boolean isKey();
    public void    setKey(boolean key);

    public boolean isRequiredConstraint();
    public void    setRequiredConstraint(boolean required);

}
