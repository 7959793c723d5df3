/*
 * Lists the element file kinds a user can pick, each pairing a label, an extension, an element
 * type and a starter text, plus a per-constant folder under the project. fileTypeFromPathAndType
 * and fileTypeFromPath map an existing file back to a constant, and values(type) lists the choices
 * offered for one element type. EXISTING and UNKNOWN have an empty extension and no template, and
 * act as the fall-backs for those lookups.
 */
package com.ralbevex.csdt.valueobject.enumeration;

import com.ralbevex.csdt.util.Paths;
import com.ralbevex.csdt.util.codebuilder.CodeBuilder;
import com.ralbevex.csdt.valueobject.ProjectId;

import java.io.IOException;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.runtime.IPath;

/**
 * An element can be chosen by the user from the list of pre-defined ElementFileTypes. Each such choice may be used to define
 * an element and has a predefined text content, which we also refer to as "Element Template".
 */
public enum ElementFileType {
	/**
	 * XML, Groovy and HTML kinds resolve to the ELEMENTS folder, and JSP kinds to JSP_ROOT.
	 */
	XML_T("XML", "xml", ElementType.TEMPLATE, ContentTemplates.XML_TEMPLATE) {		@Override public IPath path(final ProjectId project) { return Paths.ELEMENTS.path(project); }	},
	XML_C("XML", "xml", ElementType.ELEMENT, ContentTemplates.XML_ELEMENT) {		@Override public IPath path(final ProjectId project) { return Paths.ELEMENTS.path(project); }	},
	XML_EC("XML", "xml", ElementType.ELEMENTCATALOG, ContentTemplates.XML_ELEMENT_CATALOG) {		@Override public IPath path(final ProjectId project) { return Paths.ELEMENTS.path(project); }	},
	JSP_T("JSP", "jsp", ElementType.TEMPLATE, ContentTemplates.JSP_TEMPLATE) {		@Override public IPath path(final ProjectId project) { return Paths.JSP_ROOT.path(project); }	},
	JSP_C("JSP", "jsp", ElementType.ELEMENT, ContentTemplates.JSP_ELEMENT) {		@Override public IPath path(final ProjectId project) { return Paths.JSP_ROOT.path(project); }	},
	JSP_EC("JSP", "jsp", ElementType.ELEMENTCATALOG, ContentTemplates.JSP_ELEMENT_CATALOG) {		@Override public IPath path(final ProjectId project) { return Paths.JSP_ROOT.path(project); }	},
	GROOVY_T("Groovy", "groovy", ElementType.TEMPLATE, ContentTemplates.GROOVY_TEMPLATE) {		@Override public IPath path(final ProjectId project) { return Paths.ELEMENTS.path(project); }	},
	GROOVY_CT("Groovy", "groovy", ElementType.CONTROLLER, ContentTemplates.GROOVY_CONTROLLER) {		@Override public IPath path(final ProjectId project) { return Paths.ELEMENTS.path(project); }	},
	HTML("HTML", "html", ElementType.TEMPLATE, ContentTemplates.HTML_TEMPLATE) {		@Override public IPath path(final ProjectId project) { return Paths.ELEMENTS.path(project); }	},
	/** {@link #EXISTING} Does not define a template. However, it is still looked up by reverse mapping to get the type. */
	EXISTING("Existing", "", ElementType.NONE, null) { @Override public IPath path(final ProjectId project) { return Paths.ELEMENTS.path(project); }	},
	
	
	/**
	 * UNKNOWN is the only kind whose folder is null.
	 */
	UNKNOWN("", "", ElementType.NONE, null) { @Override public IPath path(final ProjectId project) { return null; }	};

	private String label;
	private String extension;
	private ElementType type;
	private ContentTemplates template;

	private ElementFileType(final String label, final String extension, final ElementType type, final ContentTemplates template) {
		this.label = label;
		this.extension = extension;
		this.type = type;
		this.template = template;
	}

	public String label() { return label; }

	public String extension() { return extension; }

	public ElementType type() { return type; }
	
	/**
	 * Returns the text already loaded by the matching ContentTemplates constant.
	 */
	public String defaultContent() throws IOException {
		return template.defaultContent();
	}

	/**
	 * Passes the same stored text through CodeBuilder.buildCode before returning it.
	 */
	public String defaultContent(final CodeBuilder builder) throws IOException {
		return builder.buildCode(template.defaultContent());
	}

	public abstract IPath path(ProjectId project);
	
	/**
	 * Scans constants in declaration order. It returns the first whose element type maps to the
	 * given resource type and whose extension matches ignoring case, so TEMPLATE with "page.JSP"
	 * gives JSP_T. A path with no extension matches none, because the empty extensions are never
	 * equal to null. Failing a match, a path whose first segment equals the ELEMENTS folder's last
	 * segment gives EXISTING, and anything else gives UNKNOWN.
	 */
	public static ElementFileType fileTypeFromPathAndType(final ProjectId project, final ResourceType type, final IPath path) {
		for (final ElementFileType each : values()) {
			if (each.type.type() == type && each.extension.equalsIgnoreCase(path.getFileExtension())) {
				return each;
			}
		}
		if (path.segment(0).equals(Paths.ELEMENTS.path(project).lastSegment())) {
			return EXISTING;
		}
		return UNKNOWN;
	}

	/**
	 * Same as above, but without the type test, so the first constant with the extension wins. Any
	 * .xml file gives XML_T and any .jsp file gives JSP_T, never the element or catalog kinds.
	 */
	public static ElementFileType fileTypeFromPath(final ProjectId project, final IPath path) {
		for (final ElementFileType each : values()) {
			if (each.extension.equalsIgnoreCase(path.getFileExtension())) {
				return each;
			}
		}
		if (path.segment(0).equals(Paths.ELEMENTS.path(project).lastSegment())) {
			return EXISTING;
		}
		return UNKNOWN;
	}

	/**
	 * Matching constants keep their declaration order, and EXISTING is always appended last. For
	 * example, CONTROLLER gives [GROOVY_CT, EXISTING]. ArrayUtils.add returns a new, longer array
	 * each time, so the result is reassigned.
	 */
	public static ElementFileType[] values(final ElementType type) {
		ElementFileType[] values = new ElementFileType[0];
		for (final ElementFileType each : values()) {
			if (each.type() == type) {
				values = (ElementFileType[]) ArrayUtils.add(values, each);
			}
		}
		values = (ElementFileType[]) ArrayUtils.add(values, EXISTING);
		return values;
	}
}
