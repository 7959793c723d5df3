/*
 * A constraint that holds a whole search state of its own.
 */
package com.zalralix.gator.interfaces;

public interface INestedConstraint extends IConstraint
{
    ISearchState getSearchState();
}
