/*
 * Base type for fragments, holding the Style and Scope enums, each of which maps a constant to its
 * lower-case text.
 */
package com.ralbevex.assetapi.fragment;

import oracle.javatools.annotations.Exported;

@Exported
public interface Fragment<T> {

	/**
	 * Fragment styles
	 */
	@Exported
	public static enum Style {
		/**
		 * A pagelet
		 */
		PAGELET("pagelet"),
		/**
		 * An element
		 */
		ELEMENT("element"),

		/**
		 * An embedded template
		 */
		EMBEDDED("embedded");

		private Style(final String style) {
			this.style = style;
		}

		private String style;

		String style() {
			return this.style;
		}

		/**
		 * Scans values() with a case-insensitive compare, so toStyle("Pagelet") gives PAGELET;
		 * unknown text gives null, and so does null input, because equalsIgnoreCase(null) is
		 * false.
		 */
		static Style toStyle(final String style) {
			Style t = null;
			for (Style val : values()) {
				if (val.style().equalsIgnoreCase(style)) {
					t = val;
					break;
				}
			}
			return t;
		}
	};

	/**
	 * Fragment scopes
	 */
	@Exported
	public static enum Scope {

		/**
		 * Use the local scope.
		 */
		LOCAL("local"),

		/**
		 * Use the stacked scope.
		 */
		STACKED("stacked"),

		/**
		 * Use the global scope.
		 */
		GLOBAL("global");
		private Scope(final String scope) {
			this.scope = scope;
		}

		private String scope;

		String scope() {
			return this.scope;
		}

		/**
		 * Works the same way as toStyle: toScope("GLOBAL") gives GLOBAL, and unmatched or null
		 * input gives null.
		 */
		static Scope toScope(final String scope) {
			Scope t = null;
			for (Scope val : values()) {
				if (val.scope().equalsIgnoreCase(scope)) {
					t = val;
					break;
				}
			}
			return t;
		}
	};

}
