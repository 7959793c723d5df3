/*
 * Writes a tree tab for the developer tools' export: checks that the data is an ITreeTab and
 * writes it in the XML form that SimpleDeserializerImpl reads back.
 */
package com.ralbevex.realtime.packager;

import com.zalralix.xcelerate.interfaces.ITreeTab;

public class TreeTabSerializer extends TypedManifestSerializer {

	public TreeTabSerializer() {
		super(ITreeTab.class);
	}
}
