/*
 * Base of the tags that act on a named list (query result); the list is named by LIST.
 */
package COM.AldeNo.XML.Template;

import com.ms.xml.om.Element;

class List extends xmlTag {

	String listname;

	List(Element e) {
		super(e);
		listname = getAtt("LIST");
		eError(listname, "No list specified.");
	}
}
