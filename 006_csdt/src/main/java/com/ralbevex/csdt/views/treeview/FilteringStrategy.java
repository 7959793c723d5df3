/*
 * Supplies item predicates for filtering trees. ALL accepts any data-store entry whose element
 * type isn't NONE. TEMPLATES_ONLY accepts only template entries. Both reject objects that aren't a
 * DataStoreEntry.
 */
package com.ralbevex.csdt.views.treeview;

import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.enumeration.ElementType;

import java.util.function.Predicate;

public enum FilteringStrategy {
	ALL {
		@Override
		public <E> Predicate<E> get() {
			return item -> DataStoreEntry.class.isInstance(item)
					&& DataStoreEntry.class.cast(item).getElementType() != ElementType.NONE;
		}
	},
	TEMPLATES_ONLY {
		@Override
		public <E> Predicate<E> get() {
			return item -> DataStoreEntry.class.isInstance(item)
					&& DataStoreEntry.class.cast(item).getElementType() == ElementType.TEMPLATE;
		}
	};

	/**
	 * Generic in E, so the same predicate can be applied to any element type.
	 */
	public abstract <E> Predicate<E> get();
}
