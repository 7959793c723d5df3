/*
 * Runs the XML filter of the XMLFILTER tag: transforms an XML source with the XSL filter named by
 * the request variable XMLFilterFile (a file) or given by XMLFilterString (the stylesheet itself).
 * The result goes to the file XMLFilteredFile when that variable is set, else into the variable
 * XMLFilteredString. With verify the source is first parsed on its own, so a source that is not
 * well-formed fails with its parser message in the log.
 */
package COM.AldeNo.XML;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Util.ftUtil;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;

public class XMLParser
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.xml");

	private final ftAppLogic app;

	public XMLParser(ftAppLogic app)
	{
		this.app = app;
	}

	/**
	 * @return false when the source is not well-formed (with verify) or the filter fails
	 */
	public boolean parse(String xml, boolean verify)
	{
		try {
			if (verify) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			}
			String filterFile = app.param("XMLFilterFile");
			String filter = ftUtil.goodString(filterFile) ? ftUtil.readFile(filterFile) : app.param("XMLFilterString");
			if (ftUtil.emptyString(filter)) {
				log.error("XML filter not found " + ftUtil.safeString(filterFile));
				return false;
			}
			TransformerFactory tf = TransformerFactory.newInstance();
			tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Transformer t = tf.newTransformer(new StreamSource(new StringReader(filter)));
			StringWriter out = new StringWriter();
			t.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
			String outFile = app.param("XMLFilteredFile");
			if (ftUtil.goodString(outFile))
				return ftUtil.writeFile(outFile, out.toString());
			app.addNewVariable("XMLFilteredString", out.toString());
			return true;
		} catch (Exception e) {
			log.error("XML filter failed: " + e.getMessage(), e);
			return false;
		}
	}
}
