/*
 * One constraint of a search state; getConstraintType tells which kind it is: 0 standard,
 * 1 rich text, 2 range, 3 nested, 4 like, 5 has ancestor, 6 has descendant.
 */
package com.zalralix.gator.interfaces;

public interface IConstraint
{
    int getConstraintType();
}
