/*
 * Writes a start menu item for the developer tools' export: checks that the data is an
 * IStartMenuItem and writes it in the XML form that StartMenuDeserializer reads back (its
 * Dimension ids are mapped on import).
 */
package com.ralbevex.realtime.packager;

import com.zalralix.xcelerate.interfaces.IStartMenuItem;

public class StartMenuSerializer extends TypedManifestSerializer {

	public StartMenuSerializer() {
		super(IStartMenuItem.class);
	}
}
