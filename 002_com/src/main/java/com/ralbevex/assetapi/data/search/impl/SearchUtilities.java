/*
 * Turns one or more delimited strings into one flat list of trimmed, non-blank values, keeping
 * their order across all arguments.
 */
package com.ralbevex.assetapi.data.search.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class SearchUtilities {
	private SearchUtilities() {
	}

	/**
	 * Same values as asList, but the returned collection is read-only.
	 */
	public static Collection<String> parse(final String delimiter,
			final String first, final String... more) {
		final List<String> values = asList(delimiter, first, more);
		return Collections.unmodifiableCollection(values);
	}

	public static List<String> asList(final String delimter,
			final String first, final String... more) {
		final List<String> all = new ArrayList<String>();

		// first
		final Collection<String> parsedFirst = parse(delimter, first);
		all.addAll(parsedFirst);

		// more
		for (final String each : more) {
			final Collection<String> parsedEach = parse(delimter, each);
			all.addAll(parsedEach);
		}

		return all;
	}

	/**
	 * String.split reads the delimiter as a regular expression. Example with ",": " a, b,,c" gives
	 * [a, b, c]; blank input gives an empty list, and input without the delimiter a one-element
	 * list.
	 */
	private static Collection<String> parse(final String delimter,
			final String input) {
		final boolean blankInput = StringUtils.isBlank(input);
		if (blankInput) {
			return Collections.emptyList();
		}

		if (!input.contains(delimter)) {
			return Collections.singleton(input.trim());
		}

		final String[] all = input.split(delimter);
		final Collection<String> list = new ArrayList<String>();
		for (final String each : all) {
			final boolean eachNotBlank = StringUtils.isNotBlank(each);
			if (eachNotBlank) {
				list.add(each.trim());
			}
		}

		return list;
	}
}
