package com.ralbevex.rest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.packager.FSDataStore;
import com.zalralix.xcelerate.common.ElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

/**
 * The developer tools' export and import of an ElementCatalog entry: the serializer's storables
 * go into the file-system datastore (the element's JSP under src/jsp/cs_deployed with its main.xml
 * beside it), a new datastore on the same folder finds them again, and the deserializer gives back
 * the entry with its code.
 */
public class ElementCatalogSerializerTest {

	@Test
	public void entryRoundTripsThroughTheDatastore() throws Exception {
		ElementCatalogEntry entry = new ElementCatalogEntry();
		entry.setElementname("Site/Layout");
		entry.setDescription("page layout");
		entry.setUrlSpec("Site/Layout.jsp");
		entry.setUrlFileData("<%@ page contentType=\"text/html\" %>Hello");
		entry.setResDetails1("eid=1");

		Path base = Files.createTempDirectory("csdt");
		String key = "@ELEMENTCATALOG-Site-Layout";
		FSDataStore.getInstance(null, base.toString(), "ws").put(key,
				new ElementCatalogSerializer().execute(new ResourceDataImpl<String>("Site/Layout", ResourceType.ELEMENTCATALOG, entry)));

		Path jsp = base.resolve("envision/ws/src/jsp/cs_deployed/Site/Layout.jsp");
		assertEquals("<%@ page contentType=\"text/html\" %>Hello", new String(Files.readAllBytes(jsp), StandardCharsets.UTF_8));
		assertTrue(Files.exists(base.resolve("envision/ws/src/jsp/cs_deployed/Site/Layout.jsp.main.xml")));

		List<Storable> stored = FSDataStore.getInstance(null, base.toString(), "ws").get(key);
		IElementCatalogEntry back = (IElementCatalogEntry) new ElementCatalogDeserializer().execute(stored).getData();
		assertEquals("Site/Layout", back.getElementname());
		assertEquals("page layout", back.getDescription());
		assertEquals("Site/Layout.jsp", back.getUrlSpec());
		assertEquals("eid=1", back.getResDetails1());
		assertEquals("<%@ page contentType=\"text/html\" %>Hello", back.getUrlFileData());
	}
}
