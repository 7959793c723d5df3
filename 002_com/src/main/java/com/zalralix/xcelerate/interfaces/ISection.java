/*
 * One section of a tree tab.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A tree tab section.
 */
public interface ISection {

    /** The url that fills the section. */
    String getPopulateURL();
}
