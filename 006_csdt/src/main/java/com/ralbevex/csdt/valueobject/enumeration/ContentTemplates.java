/*
 * Loads fixed text blocks from the plugin bundle, one per constant, each found by a relative path
 * built from its segments. Each text is read once, in the constructor, while the enum initializes.
 * defaultContent then returns that stored copy on every call. Because loading runs during enum
 * initialization, an I/O failure on any one resource surfaces when the enum is first used, not on
 * a later lookup.
 */
package com.ralbevex.csdt.valueobject.enumeration;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.util.PluginUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Predefined content, loaded from the plugin bundle, that a number of places insert into various fields.
 */
public enum ContentTemplates {
	JSP_TEMPLATE("stubs", "jsp", "template.txt"),
	JSP_TEMPLATE_DISPLAY_MODEL("stubs", "jsp", "template", "displayModel.txt"),
	JSP_ELEMENT("stubs", "jsp", "element.txt"),
	JSP_ELEMENT_CATALOG("stubs", "jsp", "elementCatalog.txt"),

	GROOVY_TEMPLATE("stubs", "groovy", "template.txt"),
	GROOVY_CONTROLLER("stubs", "groovy", "controller.txt"),

	XML_TEMPLATE("stubs", "xml", "template.txt"),
	XML_ELEMENT("stubs", "xml", "element.txt"),
	XML_ELEMENT_CATALOG("stubs", "xml", "elementCatalog.txt"),

	HTML_TEMPLATE("stubs", "html", "template.txt"),

	HELP_SEARCH("help", "search.txt"),
	HELP_NO_REFERENCES("help", "noReferences.txt"),
	
	REFERENCE_TABS("reference.tabs"),
	
	JS_REFERENCES("javascript", "references.js"),
	
	ERROR_CONTENT("html", "error.html"),
	NO_PROJECT_CONTENT("html", "noproject.html")
	
	;

	private IPath path;
	private final String defaultContent;
	
	private ContentTemplates(final String ... pathSegments) {
		Assert.isLegal(pathSegments != null && pathSegments.length > 0);

		// The first segment starts the path and the rest are appended in order. So ("stubs",
		// "jsp", "template", "displayModel.txt") becomes stubs/jsp/template/displayModel.txt, and
		// a single segment such as "reference.tabs" is the whole path.
		this.path = new Path(pathSegments[0]);
		for (final String each : (String[]) ArrayUtils.subarray(pathSegments, 1, pathSegments.length)) {
			this.path = this.path.append(each);
		}
		defaultContent = loadDefaultContent();
	}
	
	private String loadDefaultContent() {
		BufferedReader reader = null;

		try {
			final StringBuilder sb = new StringBuilder();
			final InputStream inputStream = PluginUtil.getBundle().getResource(path.toString()).openStream();

			reader = new BufferedReader(new InputStreamReader(inputStream));
			String tempStr = null;

			// readLine strips each line ending, and every line, the last one included, gets the
			// platform line separator. A two-line resource therefore comes back with two
			// separators, whatever endings the file used.
			while ((tempStr = reader.readLine()) != null) {
				sb.append(tempStr);
				sb.append(System.lineSeparator());
			}
			return sb.toString();
		} catch (final IOException e) {
			// Checked IOExceptions are wrapped in the project's UnexpectedException, so the
			// constructor declares no checked exception.
			throw new UnexpectedException(e);
		} finally {
			// A failure while closing is also wrapped. Being thrown from finally, it takes the
			// place of any exception already leaving the try block.
			if (null != reader) {
				try {
					reader.close();
				} catch (final IOException e) {
					throw new UnexpectedException(e);
				}
			}
		}
	}

	public String defaultContent() { return defaultContent; }
}
