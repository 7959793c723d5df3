/*
 * Base for the gator seed tags: the argument helpers come from the basic seed base; the gator
 * tags add the attribute type name (TYPENAME, by default the mwb.defaultattributes property), the
 * value ordering (ascending 0, descending 1) and the asset selection method (highest 0, random 1).
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.util.Properties;

public abstract class BaseSeed extends com.zalralix.basic.seed.BaseSeed
{
	/** The named argument, or the default attribute type when it is absent; neither is an error. */
	protected static final String getTypeName(final ICS ics, final FTValList vIn, final String name) throws Exception {
		String typeName = vIn.getValString(name);
		if (typeName == null || typeName.length() == 0)
			typeName = Properties.getProperty(ics, "mwb.defaultattributes");
		if (typeName == null || typeName.length() == 0)
			throw new Exception("Parameter " + name + " is required when mwb.defaultattributes is not set");
		return typeName;
	}

	/** Absent or "ascending" gives 0, "descending" 1; anything else throws. */
	protected static final int determineOrdering(final FTValList vIn, final String name) throws Exception {
		final String ordering = vIn.getValString(name);
		if (ordering == null || ordering.compareTo("ascending") == 0)
			return 0;
		if (ordering.compareTo("descending") == 0)
			return 1;
		throw new Exception("Parameter " + name + " must be either 'ascending' or 'descending'");
	}

	/** Absent or "highest" gives 0, "random" 1; anything else throws. */
	protected static final int determineMethod(final FTValList vIn, final String name) throws Exception {
		final String method = vIn.getValString(name);
		if (method == null || method.compareTo("highest") == 0)
			return 0;
		if (method.compareTo("random") == 0)
			return 1;
		throw new Exception("Parameter " + name + " must be either 'highest' or 'random'");
	}
}
