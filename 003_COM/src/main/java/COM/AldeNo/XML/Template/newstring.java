/*
 * Base of the tags that make a new string from STR and store it in the variable named by OUTSTR.
 */
package COM.AldeNo.XML.Template;

import com.ms.xml.om.Element;

class newstring extends xmlTag {

	String theString;
	String theOutput;

	newstring(Element e) {
		super(e);
		theString = getAtt("STR");
		theOutput = getAtt("OUTSTR");
		eError(theOutput, "No ouput specified.");
	}
}
