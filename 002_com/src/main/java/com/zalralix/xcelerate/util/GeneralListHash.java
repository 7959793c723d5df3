/*
 * The cells of a copied list, by row and column: each cell keeps its text value and, for file
 * columns, the file's bytes.
 */
package com.zalralix.xcelerate.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Storage of the cells of a GeneralListCopy.
 */
public class GeneralListHash {

    private final Map<Long, String> strings = new HashMap<Long, String>();
    private final Map<Long, byte[]> bytes = new HashMap<Long, byte[]>();

    private static Long key(int row, int column) {
        return Long.valueOf(((long) row << 32) | (column & 0xffffffffL));
    }

    /** Keeps the value and the file bytes (or null) of a cell. */
    public void put(int row, int column, String value, byte[] data) {
        Long k = key(row, column);
        if (value != null)
            strings.put(k, value);
        if (data != null)
            bytes.put(k, data);
    }

    /** The text value of a cell, or null. */
    public String getString(int row, int column) {
        return strings.get(key(row, column));
    }

    /** The file bytes of a cell, or null. */
    public byte[] getBytes(int row, int column) {
        return bytes.get(key(row, column));
    }
}
