/*
 * A range constraint: an attribute's value must lie between a lower and an upper limit, each of
 * which may include the limit itself.
 */
package com.zalralix.gator.interfaces;

public interface IRangeConstraint extends IConstraint
{
    String getAttributeTypeName();

    String getAttributeName();

    String getLowerLimit();

    boolean getLowerLimitEqual();

    String getUpperLimit();

    boolean getUpperLimitEqual();

    boolean getCaseInsensitive();
}
