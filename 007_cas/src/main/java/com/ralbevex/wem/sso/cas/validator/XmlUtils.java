/*
 * Reads element text out of the XML answers of the CAS server (validation, proxy and logout
 * responses). Elements are matched by local name, so "cas:user" and "user" both match "user"; a
 * null or unparsable document yields no text.
 */
package com.ralbevex.wem.sso.cas.validator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlUtils {

	private static Log log = LogFactory.getLog("oracle.wcsites.wem.sso.cas.provider");

	private XmlUtils() {
	}

	/**
	 * The text of the first element of that name, or null when there is none.
	 */
	public static String getTextForElement(final String xml, final String element) {
		final List<String> texts = getTextForElements(xml, element);
		return texts.isEmpty() ? null : texts.get(0);
	}

	/**
	 * The text of every element of that name, in document order.
	 */
	public static List<String> getTextForElements(final String xml, final String element) {
		final List<String> texts = new ArrayList<String>();
		if (xml == null) {
			return texts;
		}
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
				private StringBuilder text;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					if (element.equals(localName)) {
						text = new StringBuilder();
					}
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					if (text != null) {
						text.append(ch, start, length);
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					if (element.equals(localName) && text != null) {
						texts.add(text.toString().trim());
						text = null;
					}
				}
			});
		} catch (Exception e) {
			log.error("Unable to parse XML while looking for element " + element, e);
		}
		return texts;
	}
}
