/*
 * Contract for views whose layout and filtering can be switched: read the selection, get or set
 * the view strategy, and get a filter predicate or set the filtering strategy.
 */
package com.ralbevex.csdt.views.treeview;

import java.util.function.Predicate;

import org.eclipse.jface.viewers.TreeSelection;

public interface VariableView<T> {
	TreeSelection getSelection();

	ViewStrategy getViewStrategy();

	T setViewStrategy(ViewStrategy viewStrategy);

	<E> Predicate<E> getFilter();

	<E> T setFilter(FilteringStrategy filter);
}
