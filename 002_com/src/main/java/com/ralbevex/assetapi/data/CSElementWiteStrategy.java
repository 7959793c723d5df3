/*
 * Writes CSElement assets. The basic strategy writes the asset's columns; elementname,
 * description, resdetails1, resdetails2 and url go into a new element catalog entry set on the
 * CSElementInstance, the url blob giving the entry's URL spec (its file name) and code (its
 * contents).
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.zalralix.xcelerate.asset.CSElementInstance;
import com.zalralix.xcelerate.common.ElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

final class CSElementWiteStrategy extends AbstractSpecialAssetTypeWriteStrategy {

	private static final List<String> thisSpecialAttributes = Arrays.asList("elementname", "resdetails1",
			"resdetails2", "url");

	CSElementWiteStrategy(ICS ics) {
		super(ics);
	}

	@Override
	protected List<String> _getSpecialAttributes() {
		return thisSpecialAttributes;
	}

	/**
	 * Text of an attribute via String.valueOf, so an Integer 5 becomes "5"; null when the
	 * attribute is absent or its data is null.
	 */
	private static String _text(AssetData data, String name) {
		AttributeData attribute = data.getAttributeData(name);
		return null == attribute || null == attribute.getData() ? null : String.valueOf(attribute.getData());
	}

	@Override
	protected void _populateSpecialAttributes(IAsset ret, AssetData data) throws AssetAccessException {
		AttributeData url = data.getAttributeData("url");
		// Without a url value no entry is built, and the instance's element entry is left as it
		// was.
		if (null == url || null == url.getData()) {
			return;
		}
		// The url value must be a BlobObject, or the cast throws ClassCastException.
		BlobObject blob = (BlobObject) url.getData();
		IElementCatalogEntry entry = new ElementCatalogEntry(_ics, _text(data, "elementname"));
		entry.setDescription(_text(data, "description"));
		entry.setResDetails1(_text(data, "resdetails1"));
		entry.setResDetails2(_text(data, "resdetails2"));
		// The blob's file name becomes the entry's URL spec, and its bytes become the code.
		entry.setUrlSpec(blob.getFilename());
		InputStream in = blob.getBinaryStream();
		// With no stream the entry is still attached, just without code.
		if (null != in) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				// Copies in 8192-byte chunks; read returns -1 at end of stream, ending the loop,
				// so a 20000-byte file takes three reads of 8192, 8192 and 3616.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				// Decodes with the platform default charset, the same one the read strategy's
				// getBytes uses.
				entry.setUrlFileData(out.toString());
			} catch (IOException e) {
				// Wraps the read failure, naming the element so the caller can tell which asset
				// failed.
				throw new AssetAccessException("Cannot read the code of element " + _text(data, "elementname"), e);
			}
		}
		((CSElementInstance) ret).setElementEntry(entry);
	}
}
