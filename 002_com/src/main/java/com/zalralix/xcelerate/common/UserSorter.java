/*
 * Sorts users for display: by displayable name, then login name, ignoring case; users without a
 * name come last.
 */
package com.zalralix.xcelerate.common;

import java.util.Arrays;
import java.util.Comparator;

import com.zalralix.xcelerate.interfaces.IUser;

/**
 * Sorts arrays of users.
 */
public class UserSorter {

    private static final Comparator<IUser> BY_NAME = new Comparator<IUser>() {
        public int compare(IUser a, IUser b) {
            int c = compareNames(name(a), name(b));
            return c != 0 ? c : compareNames(a.getLoginUserName(), b.getLoginUserName());
        }
    };

    private UserSorter() {
    }

    /** Sorts the array in place. */
    public static void sortList(IUser[] users) {
        if (users != null)
            Arrays.sort(users, BY_NAME);
    }

    private static String name(IUser user) {
        String name = user.getDisplayableUserName();
        return name != null && name.length() > 0 ? name : user.getLoginUserName();
    }

    private static int compareNames(String a, String b) {
        if (a == null)
            return b == null ? 0 : 1;
        if (b == null)
            return -1;
        return a.compareToIgnoreCase(b);
    }
}
