package COM.AldeNo.Util;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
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

public
class DOMSoapNode 
{
        final Log   log = LogFactory.getLog("oracle.wcsites");
	protected SOAPElement	    m_eleSOAP    = null; // in case it's in a soap message
	protected SOAPEnvelope	    m_env	 = null;
	protected SOAPMessage	    m_msg	 = null;
	// I realized there is no base document type that overlaps both of these - meaning <envelope> for SOAP or <document> for DOM.
	// But, a walking tree experience is common, so for now, use a wrapper but give external constructors 1 at a time.
	protected Document  m_docParent = null;
	protected Element   m_ele = null;

	public
	DOMSoapNode()
            throws IOException
        {
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
	    try {
		builder = factory.newDocumentBuilder();
	    } catch (ParserConfigurationException e) {
		throw new IOException(e.getMessage());
	    }
	    m_docParent = builder.newDocument();
	}

	public
	DOMSoapNode(SOAPElement ele, SOAPEnvelope env, SOAPMessage msg)
	{
		m_eleSOAP = ele;
		m_env     = env;
		m_msg     = msg;
	}

	public
	DOMSoapNode(Element ele, Document docParent)
	{
		m_ele = ele;
		m_docParent = docParent;
	}

	public DOMSoapNode createElement(String sName)
	{
		DOMSoapNode newNode = null;
		try
		{
			if( null != this.m_docParent )
			{
				// Org.w3c.dom
				Element newEle = m_docParent.createElement(sName);
				// attach under this element, or as the document root
				if( null != this.m_ele )
					m_ele.appendChild(newEle);
				else
					m_docParent.appendChild(newEle);
				newNode = new DOMSoapNode(newEle,m_docParent);
			}
			else
			{
				// SOAP message
				Name n = SoapUtil.createName(m_env,sName);
				SOAPElement newsoapelement =  m_eleSOAP.addChildElement(n);
				newNode = new DOMSoapNode(newsoapelement,m_env, m_msg);
			}
		}
		catch(Exception e)
		{
                    log.error("Exception in DOMSoapNode.createElement",e);
		}
		return newNode;

	}
	public boolean setAttribute(String sName,String sValue)
	{
		boolean bRC = false;
		try
		{
			if( null != this.m_ele)
			{
				m_ele.setAttribute(sName,sValue);
				bRC = true;
			}
			else if(null != m_eleSOAP)
			{
				Name n = SoapUtil.createName(m_env,sName);
				m_eleSOAP.addAttribute(n,sValue);
				bRC = true;
			}
			else
			{
                                log.error("Can't set attribute to root node: " + sName);
			}
		}
		catch(Exception e)
		{
                    log.error("Exception in DOMSoapNode.createElement",e);
		}
		return bRC;
	}
	public boolean createCDATASection(String sData)
	{
		boolean bRC = false;
		try
		{
			if( null != this.m_ele)
			{
				Node data = m_docParent.createCDATASection(sData);
				m_ele.appendChild(data);
				bRC = true;
			}
			else 
			{
				m_eleSOAP.addTextNode(sData);
				bRC = true;
			}
		}
		catch(Exception e)
		{
                    log.error("Exception in DOMSoapNode.createCDATASection",e);
		}
		return bRC;
	}
	public void dumpOutput(OutputStream os)
		throws Exception
	{
		try
		{
			// Prepare the DOM document for writing
			Source	src = null;
			StreamResult res = new StreamResult(os); 
			//
			// Use a Transformer for output
			TransformerFactory tFactory = TransformerFactory.newInstance();
                        XMLParserSecurityUtil.secureParser(tFactory);
			Transformer transformer = tFactory.newTransformer();

			if( null != m_docParent)
			{
				DOMSource source = new DOMSource(m_docParent);
				transformer.transform(source, res );
			}
			else
			{
				src = m_msg.getSOAPPart().getContent();
				transformer.transform(src, res );
			}
		}
		catch(Exception e)
		{
                    log.error("Exception in DOMSoapNode.dumpOutput",e);
		    throw e;
		}
	}
}
