/*
 * Debug output of parsed templates: the template source with a DebugCode marker before each
 * template tag, for the element debugger, and an indented dump of the parsed tree for the log.
 */
package COM.AldeNo.XML.Template;

import com.ms.xml.om.Document;
import com.ms.xml.om.Element;
import com.ms.xml.util.XMLOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class xmldebug {

	/**
	 * The stream the debugger reads a template from; it numbers the tags of the element.
	 */
	static class DebuggerXMLOutputStream extends XMLOutputStream {
		private final String element;
		private int count = 0;

		DebuggerXMLOutputStream(OutputStream out, String element) {
			super(out);
			this.element = element;
		}

		/**
		 * @return the next debugger id of a tag of the element, e.g. "Page/Home:3:CALLELEMENT"
		 */
		String genID(String tagName) {
			return element + ":" + (++count) + ":" + tagName;
		}
	}

	private xmldebug() {
	}

	static void dumpDebugSource(String debugElement, Document doc, OutputStream os) throws IOException {
		DebuggerXMLOutputStream out = new DebuggerXMLOutputStream(os, debugElement);
		doc.save(out);
		out.flush();
	}

	static void dumpTree(Element e, DataOutputStream os, String indent) throws IOException {
		for (int i = 0; i < e.numElements(); i++) {
			Element c = e.getChild(i);
			os.writeBytes(indent + c.getType() + " " + (c.getTagName() != null ? c.getTagName().getName() : "")
					+ (c.getType() == 0 ? "" : " [" + c.getText() + "]") + "\n");
			dumpTree(c, os, indent + "  ");
		}
	}
}
