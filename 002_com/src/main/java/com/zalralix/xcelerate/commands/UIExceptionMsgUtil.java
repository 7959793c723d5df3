/*
 * Tells the translation keys of user interface error messages from the others: their paths have
 * an "Error" part (as in dvin/UI/Admin/Error/NotExistingSiteEntry) or a last part that starts with
 * "Error" (as in dvin/Assetmaker/ErrorParse).
 */
package com.zalralix.xcelerate.commands;

/**
 * User interface error message keys.
 */
public final class UIExceptionMsgUtil {

    private UIExceptionMsgUtil() {
    }

    /** True when the key names an error message. */
    public static boolean isException(String key) {
        if (key == null)
            return false;
        String[] parts = key.split("/");
        for (String part : parts)
            if (part.equals("Error"))
                return true;
        return parts[parts.length - 1].startsWith("Error");
    }
}
