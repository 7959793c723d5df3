/*
 * A stored slot of a page: the template and the asset that fill a named slot of a site in one
 * context, with the arguments passed to that template.
 */
package com.ralbevex.composition.slots;

import java.util.List;
import java.util.Map;

import com.ralbevex.assetapi.data.AssetId;

public interface ISlot {
	/** The id of the slot asset itself. */
	AssetId getId();

	/** The template that renders the slot, or null to keep the calling tag's template. */
	String getTemplateName();

	/** The asset shown in the slot, or null when none is set. */
	AssetId getAsset();

	/** The template arguments by name; an argument may have several values. */
	Map<String, List<String>> getArguments();
}
