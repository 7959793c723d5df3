/*
 * Describes one table column: a header string, functions that turn a row element into cell text
 * and an optional image, and an optional sort order with its reverse. Calls chain fluently, so a
 * column is set up with create, buildText, buildImage and compareAs before the table reads
 * labelProvider and the comparators.
 */
package com.ralbevex.csdt.widgets.sync.resourcetable;

import com.google.common.base.Function;
import com.google.common.collect.ComparisonChain;

import java.util.Comparator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.graphics.Image;

public class Column {
	public static Column create(String description){
		return new Column(description);
	}
	
	private Function<Object, String> textTransformer;
	/**
	 * Starts as a function that returns null for every element, so cells show no image unless
	 * buildImage replaces it.
	 */
	private Function<Object, Image> imageTransformer = nullImageTransformer();
	private final String description;
	private ViewerComparator comparator;
	private ViewerComparator reverseComparator;

	private Function<Object, Image> nullImageTransformer() {
		return new Function<Object, Image>() {
			@Override
			public Image apply(Object any) {
				return null;
			}
		};
	}

	public Column(String description) {
		this.description = description;
	}

	public Column buildText(Function<Object, String> textTransformer) {
		this.textTransformer = textTransformer;
		return this;
	}

	public Column buildImage(Function<Object, Image> imageTransformer) {
		this.imageTransformer = imageTransformer;
		return this;
	}

	public Column compareAs(final Comparator<Object> comparator) {
		// A null comparator leaves both sort fields as they were, which is null on a fresh column.
		if (comparator == null) {
			return this;
		}
		this.comparator = new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// compareTrueFirst puts a null element before a non-null one; when neither or both
				// are null, the supplied comparator decides.
				return ComparisonChain.start()
						.compareTrueFirst(e1 == null, e2 == null)
						.compare(e1, e2, comparator).result();
			}
		};
		reverseComparator = new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// Swaps the arguments of the forward comparator, so the whole order flips and null
				// elements come last here.
				return Column.this.comparator.compare(viewer, e2, e1);
			}
		};
		return this;
	}

	public String header() {
		return this.description;
	}

	public ColumnLabelProvider labelProvider() {
		// Passes the functions held right now; a later buildText or buildImage call does not
		// change providers already handed out.
		return labelProvider(textTransformer, imageTransformer);
	}

	private ColumnLabelProvider labelProvider(
			final Function<Object, String> textTransformer,
			final Function<Object, Image> imageTransformer) {
		return new ColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {
				Assert.isNotNull(element);
				return imageTransformer.apply(element);
			}

			@Override
			public String getText(Object element) {
				Assert.isNotNull(element);
				return textTransformer.apply(element);
			}
		};
	}

	public ViewerComparator comparator() {
		return comparator;
	}
	
	public ViewerComparator reverseComparator() {
		return reverseComparator;
	}

}
