/*
 * One tab of the tree in the user interface, with its sections.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A tree tab.
 */
public interface ITreeTab {

    String getTitle();

    Sections getSections();

    /** The sections of a tab. */
    interface Sections {
        ISection[] getAll();
    }
}
