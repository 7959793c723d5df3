/*
 * Table filter that keeps an element when any of the strings a supplied function extracts from it
 * matches the current search text, ignoring case.
 */
package com.ralbevex.csdt.widgets.sync.resourcetable;

import com.google.common.base.Function;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ResultsFilter extends ViewerFilter {

	private Function<Object, String[]> transformer;
	private String filter;

	public static ResultsFilter create(Function<Object, String[]> transformer) {
		return new ResultsFilter(transformer).setFilter("");
	}

	private ResultsFilter(Function<Object, String[]> transformer) {
		this.transformer = transformer;
	}

	public ResultsFilter setFilter(final String filter) {
		// Blank text becomes .* and keeps every element; otherwise "abc" becomes (?i).*abc.*, a
		// substring test in which the text is read as regex syntax.
		this.filter = (StringUtils.isBlank(filter)) ? ".*" : "(?i).*" + filter
				+ ".*";
		return this;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		String[] dataAsArray = transformer.apply(element);
		// An empty array keeps nothing, since the loop never returns true.
		for (String each : dataAsArray) {
			if (Pattern.matches(filter, each)) {
				return true;
			}
		}

		return false;
	}
}
