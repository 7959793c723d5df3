/*
 * Builds an engine from two empty Properties and assembles a Simple definition with a scheme,
 * authority, fragment, app type, satellite context and two query parameters into a URI. It then
 * disassembles that URI and checks that every part comes back. A plain http URI is not recognized
 * and gives null.
 */
package com.ralbevex.cs.core.uri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * An engine with no configured assemblers writes a Definition as a satellite token and reads it
 * back.
 */
public class AssemblerEngineTest {
	@Test
	public void satelliteTokenRoundTrip() throws Exception {
		// Both property sets are empty, so no assemblers are configured, and the URI checked below
		// uses the satellite scheme.
		AssemblerEngine engine = AssemblerEngine.newInstance(new Properties(), new Properties());
		Simple def = new Simple(true, Definition.SatelliteContext.SATELLITE_SERVER, Definition.ContainerType.SERVLET, "https",
				"www.example.com:8443", Definition.AppType.CONTENT_SERVER, "top");
		Map<String, String[]> params = new HashMap<String, String[]>();
		// The value holds a slash and a space, so the round trip also shows that such characters
		// survive.
		params.put("pagename", new String[] { "Site/Home page" });
		params.put("c", new String[] { "Page" });
		def.setQueryStringParameters(params);

		URI uri = engine.assemble(def, null);
		assertEquals("satellite", uri.getScheme());

		Definition back = engine.disassemble(uri, Definition.ContainerType.SERVLET);
		assertEquals("https", back.getScheme());
		assertEquals("www.example.com:8443", back.getAuthority());
		assertEquals("top", back.getFragment());
		assertEquals(Definition.AppType.CONTENT_SERVER, back.getAppType());
		assertEquals(Definition.SatelliteContext.SATELLITE_SERVER, back.getSatelliteContext());
		assertEquals(true, back.sessionEncode());
		assertArrayEquals(new String[] { "Site/Home page" }, back.getParameters("pagename"));
		assertEquals("Page", back.getParameter("c"));
		// Only the two parameters that were put in come back; the token adds none of its own.
		assertEquals(2, back.getParameterNames().size());
		// A URI that is not in the satellite form gives null rather than throwing.
		assertNull(engine.disassemble(new URI("http://host/cs/ContentServer?pagename=x"), Definition.ContainerType.SERVLET));
	}
}
