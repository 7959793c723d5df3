/*
 * Builds SAAJ SOAP names and elements, and turns standalone SOAP fault messages into strings.
 * Every name helper goes through the four-argument createName, which replaces a blank prefix or
 * URI with fixed defaults and logs and returns null instead of throwing. makeFaultResponse creates
 * a message and adds the default header attribute. It then adds a fault whose code is a name in
 * the default namespace, writes the message to bytes and strips the leading XML declaration before
 * returning the text.
 */
package COM.AldeNo.Util;

import java.io.ByteArrayOutputStream;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.commons.logging.LogFactory;

public  class SoapUtil
{
	/**
	 * Used only by makeFaultResponse to find the second opening angle bracket, which is where the
	 * markup after the declaration begins.
	 */
	private static final String sLeft = "<";  // 1 char left delim

	/**
	 * Adds a Source attribute to the envelope header; a null or blank ns and uri fall back to the
	 * createName defaults, which makeFaultResponse relies on by passing null for both.
	 */
	public static void defaultHeader(SOAPEnvelope env, String ns, String uri) throws Exception
	{
		SOAPHeader sh = env.getHeader();
		Name name = createName(env, ns, "Source", uri);

		sh.addAttribute(name, "Oracle Oracle WebCenter Sites 12c");
	}


	/**
	 * Supplies the default URI and, through the next overload, the CS prefix.
	 */
	public static Name createName(SOAPEnvelope env, String sLocalName)
	{
		return(createName(env, sLocalName, "http://soap.example/someuri/"));
	}

	public static Name createName(SOAPEnvelope env, String sLocalName, String URI)
	{
		return(createName(env, "CS", sLocalName, URI));
	}

	public static Name createName(SOAPEnvelope env, String sNameSpace, String sLocalName, String URI)
	{
		Name name = null;

		// ftUtil.goodString decides which inputs count as missing, and those are replaced, so
		// callers may pass null for either argument.
		if (!ftUtil.goodString(sNameSpace))
			sNameSpace = "CS";
		if (!ftUtil.goodString(URI))
			URI = "http://soap.example/someuri/";
		try
		{
			name = env.createName(sLocalName, sNameSpace, URI);
		} catch (Exception e)
		{
			// The failure is logged and swallowed, so callers get null back and must cope with it.
			LogFactory.getLog("oracle.wcsites").error("Exception creating soap name for " + sLocalName, e);
		}

		return(name);
	}

	/**
	 * Creates a CSEE element in the body with an arguments element inside it; index 0 of the
	 * result is the outer element and index 1 the inner one.
	 */
	protected static SOAPElement[] createPostElements(SOAPEnvelope env) throws Exception
	{
		SOAPElement[] elements = new SOAPElement[2];
		SOAPBody body = env.getBody();
		Name name = SoapUtil.createName(env, "CSEE");

		elements[0] = body.addChildElement(name);

		name = SoapUtil.createName(env, "arguments");
		elements[1] = elements[0].addChildElement(name);
		return(elements);
	}

	public final static String makeFaultResponse(String faultCode, String faultActor, String faultString)
	{
		String results = "";

		try
		{
			// temporarily force the SAAJ 1.1 message factory if another one is configured
			String mf_impl = System.getProperty("javax.xml.soap.MessageFactory"); // save original

			// The property is replaced only when some factory is already configured, and it is put
			// back right after newInstance so later lookups see the original value; with no
			// property set, the default lookup runs unchanged.
			if(mf_impl != null)
			{
				System.setProperty("javax.xml.soap.MessageFactory", "com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl");
			}
			
			MessageFactory mf = MessageFactory.newInstance();
			if(mf_impl != null)
				System.setProperty("javax.xml.soap.MessageFactory", mf_impl); // restore original
			
			SOAPMessage msg = mf.createMessage();

			// Makes the writer emit the XML declaration, which the substring step below then
			// removes.
			msg.setProperty("javax.xml.soap.write-xml-declaration", "true");
			SOAPPart soapPart = msg.getSOAPPart();
			SOAPEnvelope env = soapPart.getEnvelope();

			SoapUtil.defaultHeader(env, null, null);
			SOAPBody body = env.getBody();
			SOAPFault fault = body.addFault();

			fault.setFaultCode(SoapUtil.createName(env, faultCode));
			fault.setFaultString(faultString);
			fault.setFaultActor(faultActor);
			
			
			msg.saveChanges();
			ByteArrayOutputStream os = new ByteArrayOutputStream(1024);

			msg.writeTo(os);
			// Decodes the bytes with the platform default charset.
			results = new String(os.toByteArray());

			// Searching from index 1 skips the declaration's own leading bracket, so text of the
			// form <?xml ...?><Envelope...> is cut to start at <Envelope. If no second bracket
			// exists, substring throws, the catch logs it and the full unstripped text is
			// returned.
			int indexFirstRight = results.indexOf(sLeft, 1); //remove <?xml header

			results = results.substring(indexFirstRight);

		} catch (Exception e)
		{
			// After a failure the result is empty, unless the error came after serialising, in
			// which case it is the unstripped text.
			LogFactory.getLog("oracle.wcsites").error("Exception making a fault response for " + faultString, e);
		}
		
		
		return(results);
	}

	/**
	 * Uses CS as both the local name of the fault code and the fault actor.
	 */
	public final static String makeFaultResponse(String sFault)
	{
		return makeFaultResponse("CS", "CS", sFault);
	}



}
