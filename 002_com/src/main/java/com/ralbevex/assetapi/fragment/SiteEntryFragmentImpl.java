/*
 * Site entry fragment that configures a SatellitePage delegate tag through chained setters, each
 * returning this. Null inputs are ignored and leave the earlier delegate values in place. Argument
 * names go into the inherited args list, packed arguments go straight onto the delegate, and
 * name/value pairs go into the argument map, which the include tag copies onto the delegate at
 * end.
 */
package com.ralbevex.assetapi.fragment;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.zalralix.xcelerate.jsp.render.SatellitePage;

import java.util.Arrays;

/**
 * Delegates to the CS tag {@code SatellitePage}.
 *
 */
class SiteEntryFragmentImpl extends AbstractArgsFragment<SatellitePage> implements
		SiteEntryFragment<SiteEntryFragmentImpl> {

	SiteEntryFragmentImpl(SatellitePage delegate) {
		setDelegate(delegate);
		// Device resolution is on by default. resolveDevice(false) turns it off later.
		resolveDevice(true);
	}

	@Override
	public SiteEntryFragmentImpl usePage(String pageName) {
		if (pageName != null) {
			getDelegate().setPagename(pageName);
		}
		return this;
	}

	@Override
	public SiteEntryFragmentImpl useDevice(String deviceSuffix) {
		if (deviceSuffix != null) {
			getDelegate().setD(deviceSuffix);
		}
		return this;
	}

	@Override
	public SiteEntryFragmentImpl resolveDevice(boolean resolve) {
		// The flag is passed to the delegate as the text "true" or "false".
		getDelegate().setResolvetemplatefordevice(String.valueOf(resolve));
		return this;
	}

	@Override
	public SiteEntryFragmentImpl useArguments(String variable, String... more) {
		if (variable != null) {
			getArgs().add(variable);
		}
		// A lazy filtered view that drops null names. For ("a", null, "b") only "a" and "b" are
		// kept.
		final Iterable<String> moreArgs = Iterables.filter(Arrays.asList(more), new Predicate<String>() {
			@Override
			public boolean apply(String input) {
				return input != null;
			}
		});
		// Counting walks the filtered view once. An empty result adds nothing.
		if (Iterables.size(moreArgs) > 0) {
			getArgs().addAll(Lists.newArrayList(moreArgs));
		}
		return this;
	}

	@Override
	public SiteEntryFragmentImpl setArguments(String arguments) {
		if (arguments != null) {
			getDelegate().setPackedargs(arguments);
		}
		return this;
	}

	@Override
	public SiteEntryFragmentImpl addArgument(String name, String value) {
		if (name != null && value != null) {
			// A pair is stored only when both parts are non-null. Reusing a name replaces the
			// earlier value.
			getArgumentMap().put(name, value);
		}
		return this;
	}

}
