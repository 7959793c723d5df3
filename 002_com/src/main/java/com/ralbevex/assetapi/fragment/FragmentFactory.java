/*
 * Builds fragment objects, each wrapping a newly created tag instance that it later configures and
 * delegates rendering to: CallTemplate, the insite CallTemplate, SatellitePage or CallElement. The
 * two-argument newFragmentList turns one editable template prototype into a list of ranked copies
 * for a fragment:list. No state is kept between calls, and every method returns a new object.
 */
package com.ralbevex.assetapi.fragment;

import com.zalralix.xcelerate.jsp.render.CallElement;
import com.zalralix.xcelerate.jsp.render.CallTemplate;
import com.zalralix.xcelerate.jsp.render.SatellitePage;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Factory for creating fragment instances like {@link SiteEntryFragment},
 * {@link TemplateFragment}, {@link ElementFragment} and
 * {@link EditableTemplateFragment}.
 *
 */
@Exported
public final class FragmentFactory {

	/**
	 * Returns a new instance of a {@code TemplateFragment}.
	 * 
	 * @return a template fragment
	 */
	public static TemplateFragment<?> newTemplateFragment() {
		// Each call creates its own CallTemplate, so two fragments never share a delegate tag.
		return new TemplateFragmentImpl(new CallTemplate());
	}

	/**
	 * Returns a new instance of an {@code EditableTemplateFragment}.
	 * 
	 * @return an editable template fragment
	 */
	public static EditableTemplateFragment<?> newEditableTemplateFragment() {
		// This is the insite CallTemplate, a different class from the render CallTemplate imported
		// above.
		return new EditableTemplateFragmentImpl(new com.zalralix.xcelerate.jsp.insite.CallTemplate());
	}

	/**
	 * Returns a new instance of a {@code SiteEntryFragment}.
	 * 
	 * @return a site entry fragment
	 */
	public static SiteEntryFragment<?> newSiteEntryFragment() {
		return new SiteEntryFragmentImpl(new SatellitePage());
	}

	/**
	 * Returns a new instance of an {@code ElementFragment}.
	 * 
	 * @return an element fragment
	 */
	public static ElementFragment<?> newElementFragment() {
		return new ElementFragmentImpl(new CallElement());
	}

	/**
	 * Returns a new instance of a {@code java.util.List} used for the {@code fragment:list} tag.
	 * 
	 * @return a list object
	 */
	public static <F extends Fragment> List<F> newFragmentList() {
		// A plain mutable ArrayList, so callers can keep adding fragments of type F.
		return new ArrayList<F>();
	}

	/**
	 * Returns a new instance of a {@code java.util.List} to provide {@code FragmentList}
	 * with instances of fragments based on a prototype representing a list.
	 * <p>
	 * An {@code EditableTemplateFragment} is the only supported fragment type and
	 * {@code initialSize} is the number of fragments that populate the list.
	 * <p>
	 * Fragments belonging to the list returned will serve the concrete instances of fragments that
	 * should be rendered. Ranks start at {@code 1} and go up to and including {@code initialSize},
	 * and the fragments are copies of {@code prototype}.
	 *
	 * @param initialSize
	 * @param prototype
	 * @return an initialized list
	 */
	public static List<EditableTemplateFragment<?>> newFragmentList(int initialSize, EditableTemplateFragment<?> prototype) {
		// Throws UnsupportedOperationException unless the prototype is an
		// EditableTemplateFragmentImpl. A null prototype fails the same way, because
		// isInstance(null) is false.
		final EditableTemplateFragmentImpl source = FragmentUtil.as(prototype, EditableTemplateFragmentImpl.class);
		List<EditableTemplateFragment<?>> fragmentList = newFragmentList();
		// Ranks are 1-based, so an initialSize of 3 gives copies ranked 1, 2 and 3. A zero or
		// negative initialSize skips the loop and returns an empty list.
		for (int rank = 1; rank <= initialSize; rank++) {
			final EditableTemplateFragmentImpl copy = source.copy(rank);
			fragmentList.add(copy);
		}
		return fragmentList;
	}

}
