/*
 * The approval dependencies between assets. A dependency type is kept as an int by the loading
 * tags (-1 none, 0 exists, 1 greater, 2 exact) and as a one-letter code in dependency lists
 * ("N", "E", "G", "V"); depTypeToString turns the first into the second.
 */
package com.zalralix.xcelerate.publish;

/**
 * Approval dependencies of assets.
 */
public class ApprovedAssetDependencies {

    public static final int DEP_NONE = -1;
    public static final int DEP_EXISTS = 0;
    public static final int DEP_GREATER = 1;
    public static final int DEP_EXACT = 2;

    private ApprovedAssetDependencies() {
    }

    /**
     * The code of a dependency type: "E" for exists, "G" for greater, "V" for exact (the
     * version) and "N" for none or any other value.
     */
    public static String depTypeToString(int depType) {
        switch (depType) {
        case DEP_EXISTS:
            return "E";
        case DEP_GREATER:
            return "G";
        case DEP_EXACT:
            return "V";
        default:
            return "N";
        }
    }
}
