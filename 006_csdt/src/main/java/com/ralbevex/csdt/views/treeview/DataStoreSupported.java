/*
 * Contract for tree viewers filled from a list of data-store entries or cleared, with both setters
 * returning T for chaining.
 */
package com.ralbevex.csdt.views.treeview;

import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;

import java.util.List;

public interface DataStoreSupported<T extends VariableTreeViewer<T, ?>> {
	T setData(List<DataStoreEntry> data);

	T setEmpty();
}
