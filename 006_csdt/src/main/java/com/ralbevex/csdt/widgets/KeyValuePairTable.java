/*
 * Keeps a map from string key to value in insertion order and mirrors it as rows of an SWT table,
 * where each row's first, zero-width column holds the key and the other columns hold the strings
 * built from the value. Callers configure it through create, then buildKey and buildRow, and only
 * then call put, since put, getRow and getValue apply those functions. Every change goes through
 * the map and the table together: put adds or overwrites a row found by its key cell, remove
 * deletes matching rows, and the selection methods read keys back from column 0.
 */
package com.ralbevex.csdt.widgets;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Table where a unique key is associated with an instance of {@code T}.  A
 * {@link KeyValuePairTable} provides the basic plumbing for selecting and removing instances
 * from the underlying {@link #table}. Provides minimum interface to operate on the {@link #table}.
 * One can also directly operate on the {@link #table}
 * 
 *
 * @param <T> type of the values held in the table
 */
public class KeyValuePairTable<T> {

    /**
     * Creates a new table. The first column is the hidden key column. The following columns are shown.
     * @param parent of the table
     * @param columns to be displayed for each row
     * @return newly constructed instance of {@link KeyValuePairTable}.
     */
    public static <E> KeyValuePairTable<E> create(final Composite parent, final String... columns) {
        return new KeyValuePairTable<E>(parent, columns);
    }

    /**
     * Header of the hidden key column; the column has width 0 and cannot be resized, so the key is
     * stored in every row but not seen.
     */
    private final static String KEY_COLUMN = "__KEY__COLUMN__";

    private final Composite parent;
    private final Table table;
    /**
     * Holds the same keys as the key cells of the table rows; the LinkedHashMap keeps getData in
     * the order keys were first put.
     */
    private final Map<String, T> data;

    private Function<T, String> keyBuilder;
    private Function<T, String[]> rowBuilder;

    /**
     * Instantiates a bare bone {@link Table} instance on the underlying {@code parent}.
     * One should not interact with this constructor, this provides basic interface for the association
     * between key and value pairs. 
     * 
     * @param parent of the table
     * @param columns to be displayed for each row
     */
    protected KeyValuePairTable(final Composite parent, final String... columns) {
        this.parent = parent;
        table = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        this.data = new LinkedHashMap<>();
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
        // Leaves room for about five rows before the table scrolls vertically.
        data.heightHint = table.getItemHeight() * 5;
        data.horizontalSpan = 3;
        table.setLayoutData(data);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // add first column container to hold the key
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setText(KEY_COLUMN);
        column.setWidth(0);
        column.setResizable(false);

        // Visible columns share 500 pixels but never drop below 100 each: 2 columns get 250 each,
        // 10 columns get 100 each. At least one column is required, as an empty array would divide
        // by zero.
        final int colWidth = Math.max(100, 500 / columns.length);
        // add the rest
        for (final String each : columns) {
            column = new TableColumn(table, SWT.SINGLE);
            column.setText(each);
            column.setWidth(colWidth);
        }
    }

    /**
     * Provide an instance of a {@link Function} to build a unique string identifier for this selection.
     * @param keyBuilder is a function which builds the associated unique key from the selection
     * @return this instance
     */
    public KeyValuePairTable<T> buildKey(Function<T, String> keyBuilder) {
        this.keyBuilder = keyBuilder;
        return this;
    }

    /**
     * Provide an instance of a {@link Function} to build the row with the elements as a string array that would
     * be displayed in the table 
     * @param rowBuilder a function build the array of strings for the {@link TableItem}
     * @return this instance
     */
    public KeyValuePairTable<T> buildRow(Function<T, String[]> rowBuilder) {
        this.rowBuilder = rowBuilder;
        return this;
    }

    /**
     * @return the parent of this table
     */
    public Composite getParent() {
        return parent;
    }

    /**
     * Puts the {@code data} object into the underlying {@link #table}, replacing the row with the same
     * unique key if there is one.
     * @param data to added into the table
     */
    public void put(T data) {
        // Requires buildKey to have been called; an existing key overwrites both its map entry and
        // the text of its row in place.
        final String key = keyBuilder.apply(data);
        this.data.put(key, data);
        putInTable(key, data);
    }

    /**
     * Removes all elements from the table matching the key
     * @param key is the unique key of element being removed
     */
    public void remove(String key) {
        data.remove(key);
        removeFromTable(key);
    }

    /**
     * Updates any table value with the matching {@code key}.
     * @param key unique key of table
     * @param data values to be updated
     */
    public void update(String key, T data) {
        // Because the old row is removed first, the new row is appended at the end rather than
        // keeping its place; the value is stored under the key its key function builds, which may
        // differ from key.
        remove(key);
        put(data);
    }

    /**
     * Removes all the data and all the rows from the table.
     */
    public void clear() {
        data.clear();
        table.removeAll();
    }

    /**
     * Removes any data with the matching key
     * @param key unique table key
     */
    private void removeFromTable(String key) {
        final Table tbl = getTable();
        // getItems returns an array of the items, so removing rows inside this loop does not skip
        // any.
        for (final TableItem each : tbl.getItems()) {
            String eachKey = each.getText(0);
            if (eachKey.equals(key)) {
                tbl.remove(tbl.indexOf(each));
            }
        }
    }

    /**
     * Removes the rows currently selected.
     */
    public void removeSelection() {
        final Table tbl = getTable();
        // Each selected row's key goes through remove, so both the map entry and every row with
        // that key disappear.
        for (final TableItem item : tbl.getSelection()) {
            final String key = item.getText(0);
            remove(key);
        }
    }

    /**
     * Updates the row of a matching key if the key exists. If no row exists then a new {@link TableItem}
     * is appended whose first cell holds the key and the following cells the row built from the value.
     *
     * @param key unique row representing the first index
     * @param value is the payload associated to the the composed key
     */
    private void putInTable(String key, T value) {
        // Reuses the first row whose key cell equals key, otherwise appends a new item after the
        // last row; in both cases the whole row text, key included, is replaced.
        Arrays
                .stream(table.getItems())
                .filter(item -> item.getText(0).equals(key))
                .findFirst()
                .orElseGet(() -> new TableItem(table, SWT.NONE, table.getItemCount()))
                .setText(buildRow(key, rowBuilder.apply(value)));
    }

    private String[] buildRow(final String key, final String[] rowElements) {
        // Puts the key in front of the built cells, for example key "k" and row ["a", "b"] give
        // ["k", "a", "b"], matching the hidden key column followed by the visible ones.
        return ArrayUtils.add(rowElements, 0, key);
    }

    /**
     * Returns whether the uniqueKey is already bound in this table.
     * @param uniqueKey of the table
     * @return {@code true} if is found containing this, false otherwise
     */
    public boolean contains(String uniqueKey) {
        return data.containsKey(uniqueKey);
    }

    /**
     * Returns a reference to the underlying table this class composes to represent this {@link KeyValuePairTable}.
     * @return non-null reference to the underlying included table
     */
    public Table getTable() {
        return table;
    }

    /**
     * @return unmodifiable map of the keys to their values
     */
    public Map<String, T> getData() {
        return Collections.unmodifiableMap(data);
    }

    /**
     * Returns the unique key of the selected row with the lowest index
     * @return string id representing this selection
     */
    public String getSelectedKey() {
        // Needs at least one selected row; with several selected, the key of the topmost one is
        // returned.
        return getSelection().getText(0);
    }

    /**
     * Returns value in cell position {@code index} from table value keyed with {@code key}
     * @param key associated with table selection
     * @param index of value to be returned
     * @return {@code null} if index is less than 0, {@code null} if selection
     * does not have a value at {@code index}, or the value at position {@code index} from
     * the selection
     */
    public String getValue(String key, int index) {
        if (index < 0) {
            return null;
        }

        // The index counts only the built cells, not the key column: for a row built as ["a",
        // "b"], index 0 gives "a" and index 2 gives null.
        final String[] row = getRow(key);
        if (index >= row.length) {
            return null;
        }

        return row[index];
    }

    /**
     * Returns {@code string[]} of the row built from the value keyed with {@code key}
     * @param key identifying the row to be accessed
     * @return row matching key
     */
    public String[] getRow(String key) {
        // Rebuilt from the stored value on every call rather than read from the table cells.
        return rowBuilder.apply(data.get(key));
    }

    private TableItem getSelection() {
        final Table t = getTable();
        final int[] selectionIndices = t.getSelectionIndices();
        // The lowest selection index is the topmost selected row; NumberUtils.min rejects an empty
        // array, so this fails when nothing is selected.
        return t.getItem(NumberUtils.min(selectionIndices));
    }

}
