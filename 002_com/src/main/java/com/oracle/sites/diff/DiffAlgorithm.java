/*
 * Compares two strings and returns the result as an ordered list of Diff entries.
 */
package com.oracle.sites.diff;

import java.util.List;

public interface DiffAlgorithm {
    List<Diff> getDiffs(String text1, String text2);
}
