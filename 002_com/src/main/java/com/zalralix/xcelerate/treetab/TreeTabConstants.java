/*
 * Names shared by the tree tabs of the user interface.
 */
package com.zalralix.xcelerate.treetab;

/**
 * Tree tab constants.
 */
public final class TreeTabConstants {

    /** Titles of the tabs the system installs; they and their elements are not exported. */
    public static final String[] SystemTabs = { "Admin", "Site Admin", "Workflow", "Site Plan", "Bookmarks",
            "History", "Active List" };

    private TreeTabConstants() {
    }
}
