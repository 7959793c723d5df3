/*
 * Parses a site catalog XML string, by default an empty sitecatalog element, into a DOM, lists the
 * text of its pagename elements, and writes the DOM back out as indented XML. The constructor
 * builds the document once. getSiteCatalogs and toString both read that shared document. Parse
 * failures are only logged, which leaves the document null.
 */
package COM.AldeNo.Mobility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.fatwire.security.util.XMLParserSecurityUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SiteCatalogEditor {
	
    /**
     * Used when the constructor is given null.
     */
    private String defaultXML = "<sitecatalog/>";
	Document sitecatalog = null;
	
	private Element _eRoot = null;
	private static final Log log = LogFactory.getLog("oracle.wcsites.cs");

	
	
	public SiteCatalogEditor(String xmlString) {
	
		if (xmlString != null)
            defaultXML = xmlString;
		
		DocumentBuilderFactory docFactory = DocumentBuilderFactory
				.newInstance();

		docFactory.setNamespaceAware(false);
		docFactory.setValidating(true);
		try {
            // Applied to the factory before newDocumentBuilder, so the builder is created with the
            // factory's settings.
            XMLParserSecurityUtil.secureParser(docFactory);
			InputStream in = new ByteArrayInputStream(
					defaultXML.getBytes("UTF-8"));  // WARNING: Hardcoded encoding
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			sitecatalog = docBuilder.parse(in);
			_eRoot = sitecatalog.getDocumentElement();
         
		} catch (Exception exception) {
			log.error("Error loading the sitecatalog pagename ", exception);
		}		
	}
	
	public List<String> getSiteCatalogs(){
		
		List<String> pagenamelist = new ArrayList<String>();
		 // Matches pagename elements at any depth, in document order.
		 NodeList nl = sitecatalog.getElementsByTagName("pagename");

			for (int i = 0; i < nl.getLength(); i++) {
                
				Node an = nl.item(i);
				String pagename = null;
				// Only the first child's text is taken: <pagename>Home</pagename> gives "Home",
				// while an empty <pagename/> is skipped.
				if (an.hasChildNodes())
					pagename = an.getFirstChild().getTextContent();
				if (pagename != null )
					pagenamelist.add(pagename);
			}
     
		return pagenamelist;
	}

   
    
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		try {
			// Normalizing merges adjacent text nodes before output.
			_eRoot.normalize();
			sitecatalog.normalize();
			TransformerFactory transformerFactory =  TransformerFactory.newInstance();
            XMLParserSecurityUtil.secureParser(transformerFactory);
			Transformer transformer = transformerFactory.newTransformer ();
			transformer.setOutputProperty("method", "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(sitecatalog),new StreamResult(sw));
			
		} catch (Exception exception) {
			log.error("Error converting sitecatlog to xml ", exception);
			
		}		
		// On failure whatever was written before the error is returned, which may be an empty
		// string.
		return sw.toString();
	}
}
