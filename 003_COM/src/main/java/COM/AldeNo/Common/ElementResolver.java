/*
 * Maps the element name a page or a call asks for to the element that is evaluated. The
 * cs.elementResolver property can name a subclass that redirects element names; this base class
 * evaluates every element under the name it was asked for.
 */
package COM.AldeNo.Common;

import COM.AldeNo.CatalogManager.ElementCatalog;
import COM.AldeNo.Interfaces.ICS;

public class ElementResolver {

	/**
	 * @param ics the request's ICS
	 * @param elements the element catalog
	 * @param element the element name asked for
	 * @return the name of the element to evaluate
	 */
	public String resolve(ICS ics, ElementCatalog elements, String element) {
		return element;
	}
}
