/*
 * The element factory of template documents: every node is an FTElement, and once an element and
 * its children are parsed it builds its tag for the request's ContentServer.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;
import com.ms.xml.om.ElementFactory;
import com.ms.xml.util.Name;

class FTEFactory implements ElementFactory {

	private final ContentServer app;

	FTEFactory(ContentServer app) {
		this.app = app;
	}

	public Element createElement(Element parent, int type, Name tag, String text) {
		return new FTElement(tag, type);
	}

	public void parsed(Element elem) {
		if (elem instanceof FTElement)
			((FTElement) elem).postParse(app);
	}
}
