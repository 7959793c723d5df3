/*
 * Builds a SOAP request step by step and sends it to a web service, filling in the FormPoster
 * operations. checkCreateMessage lazily creates the message, envelope, root element and argument
 * element the first time any add, header or post call needs them. All later calls share these
 * until reset discards them. Plain arguments become URL-encoded text children of the argument
 * element, while byte data, local files and URL contents become MIME attachments whose content id
 * is the parameter name. post saves the message, calls the URL stored by setURL and keeps the
 * reply for getSOAPReply.
 */
package COM.AldeNo.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import oracle.sites.nio.nioPath;

/**
 ***************************************************************************************************************
 * A FormPoster that sends its arguments and files as a SOAP message to enable web calls.
 *
 ***************************************************************************************************************
 */
public class SOAPPoster extends FormPoster {
    /**
     ***********************************************************************************************************
     * Holds the SOAP message that represents the web service reply
     ***********************************************************************************************************
     */
    protected SOAPMessage m_msgReply = null;

    /**
     ***********************************************************************************************************
     * Holds the SOAP message that represents the web service request
     ***********************************************************************************************************
     */
    protected SOAPMessage m_msg = null;

    /**
     ***********************************************************************************************************
     * The SOAP Envelope for the message
     ***********************************************************************************************************
     */
    protected SOAPEnvelope m_env = null;

    /**
     ***********************************************************************************************************
     * Element that holds the arguments. Each argument is created as a child of this element.
     ***********************************************************************************************************
     */
    protected SOAPElement m_eleArgs = null;

    /**
     ***********************************************************************************************************
     * Root element created for the message.
     ***********************************************************************************************************
     */
    protected SOAPElement m_eleRA = null;

    /**
     ***********************************************************************************************************
     * A JAXM message factory
     ***********************************************************************************************************
     */
    protected MessageFactory m_msgFactory = null;

    /**
     ***********************************************************************************************************
     * The URL for the web service
     ***********************************************************************************************************
     */
    protected String m_sURL = null;

    /**
     ***********************************************************************************************************
     * Cached SOAP names; cleared on reset.
     ***********************************************************************************************************
     */
    protected Name m_nameName = null;
    protected Name m_nameValue = null;
    protected Name m_nameArgument = null;

    /**
     ***********************************************************************************************************
     * creates all the web service components lazily
     *
     * @return true if the message exists or was created
     ***********************************************************************************************************
     */
    protected boolean checkCreateMessage() {
        // Stays false if any step of building the message throws, so callers skip their work and
        // report failure.
        boolean bRC = false;

        try {
            // Only the first successful call builds anything; once the envelope is set, later
            // calls return true without rebuilding, so every argument, attachment and header
            // attribute lands in the same message.
            if (m_env == null) {
                // Create the factory if this is the first time it's required
                if (m_msgFactory == null) {
                    // The factory is kept for later messages and dropped only by reset.
                    m_msgFactory = MessageFactory.newInstance();
                }

                // create a SOAP message, Envelope, and body
                m_msg = m_msgFactory.createMessage();
                SOAPPart soapPart = m_msg.getSOAPPart();
                m_env = soapPart.getEnvelope();
                // SoapUtil returns the root element first and the argument container second; the
                // two assignments below depend on that order.
                SOAPElement[] elements = SoapUtil.createPostElements(m_env);
                m_eleRA = elements[0];
                m_eleArgs = elements[1];

                // Fills in the default header, with both optional values null, before any caller
                // adds its own header attributes.
                SoapUtil.defaultHeader(m_env, null, null);
            }
            bRC = true;
        } catch (Exception e) {
            // Failures are logged, not thrown; the false result is the only signal callers get.
            log.error("Exception creating SOAP message", e);
        }
        return bRC;
    }

    /**
     ***********************************************************************************************************
     * Initializes all the class to recycle it for a new request
     ***********************************************************************************************************
     */
    @Override
    public void reset() {
        // The superclass state is cleared first, then every SOAP field, so the next add or post
        // builds a new message from a new factory.
        super.reset();

        m_msgReply = null;
        m_msg = null;
        m_env = null;
        m_eleArgs = null;
        m_eleRA = null;
        m_msgFactory = null;
        m_sURL = null;
        m_nameName = null;
        m_nameValue = null;
        m_nameArgument = null;
    }

    /**
     ***********************************************************************************************************
     * See {@link FormPoster#setURL(String) }.
     *
     ***********************************************************************************************************
     */
    @Override
    public boolean setURL(String sURL) {
        // The URL is only stored here and parsed in post, so a malformed value shows up only as a
        // failed post; this method returns true in every case.
        m_sURL = sURL;
        return true;
    }

    /**
     ***********************************************************************************************************
     * See {@link FormPoster#setAction(String) }.
     *
     ***********************************************************************************************************
     */
    @Override
    public void setAction(String sAction) throws Exception {
    }

    /**
     ***********************************************************************************************************
     * see {@link FormPoster#addArgument(String,String) }.
     *
     ***********************************************************************************************************
     */
    public boolean addArgument(String sParamName, String sValue) {
        boolean bRC = false;

        // If the message cannot be built, the argument is dropped and false is returned.
        if (checkCreateMessage()) {
            try {
                // The element name is built against the shared envelope; adding the same parameter
                // twice yields two sibling elements, not a replacement.
                Name name = SoapUtil.createName(m_env, sParamName);
                SOAPElement eleName = m_eleArgs.addChildElement(name);
                // Values are URL-encoded with the platform default charset, so a value such as a
                // b&c is sent as a+b%26c and the receiver must decode it.
                eleName.addTextNode(URLEncoder.encode(sValue));
                bRC = true;
            } catch (SOAPException e) {
                // A SOAP failure here is printed and reported only through the false result.
                e.printStackTrace();
            }
        }
        return bRC;
    }

    /**
     ***********************************************************************************************************
     * Creates a new attachment populated with the appropriate headers
     *
     * @param sID
     * @param sFileName
     * @return the attachment, or null if the message could not be created
     ***********************************************************************************************************
     */
    protected AttachmentPart createBinaryAttachment(String sID, String sFileName) {
        AttachmentPart ap = null;

        if (checkCreateMessage()) {
            // The part is created from m_msg but not yet added to it; the caller adds it after
            // setting its data.
            ap = m_msg.createAttachmentPart();
            ap.setContentId(sID);
            // The header reads attachment;filename= followed by the name and a closing semicolon,
            // e.g. report.pdf gives attachment;filename=report.pdf; with the name unquoted.
            StringBuffer sbDisposition = new StringBuffer("attachment;filename=");
            sbDisposition.append(sFileName);
            sbDisposition.append(';');
            ap.setMimeHeader("Content-Disposition", sbDisposition.toString());
        }
        return ap;
    }

    /**
     ***********************************************************************************************************
     * Adds the data contained in an FTSOAPDataSource to the message as a binary attachment.
     *
     * @param sID
     * @param sFileName
     * @param sds
     * @return true if the attachment was added
     ***********************************************************************************************************
     */
    protected boolean addBinaryAttachmentToMessage(String sID, String sFileName, FTSOAPDataSource sds) {
        boolean bRC = false;
        // A null part means the message could not be built, which this method reports as false.
        AttachmentPart ap = createBinaryAttachment(sID, sFileName);

        if (ap != null) {
            // The DataHandler wraps the data source, so the attachment takes its content and type
            // from it.
            ap.setDataHandler(new DataHandler(sds));
            // Each call adds a separate attachment; attachments stay in the message until reset,
            // and post sends all of them.
            m_msg.addAttachmentPart(ap);
            bRC = true;
        }
        return bRC;
    }

    /**
     ***********************************************************************************************************
     * see {@link FormPoster#addFileData(String,String,byte[]) }.
     *
     ***********************************************************************************************************
     */
    @Override
    public boolean addFileData(String sParamName, String sFileName, byte[] byData) {
        // The overloads without a MIME type pass null on to FTSOAPDataSource, which then decides
        // the attachment content type.
        return addFileData(sParamName, sFileName, byData, null);
    }

    /**
     ***********************************************************************************************************
     * see {@link FormPoster#addFileData(String,String,byte[],String) }.
     *
     ***********************************************************************************************************
     */
    @Override
    public boolean addFileData(String sParamName, String sFileName, byte[] byData, String sMIMEType) {
        // The parameter name becomes the attachment content id, and the file name goes into both
        // the data source and the Content-Disposition header.
        FTSOAPDataSource sds = new FTSOAPDataSource(byData, sFileName, sMIMEType);
        return addBinaryAttachmentToMessage(sParamName, sFileName, sds);
    }

    /**
     ***********************************************************************************************************
     * see {@link FormPoster#addFileData(String,String,InputStream,String) }.
     *
     ***********************************************************************************************************
     */
    @Override
    public boolean addFileData(String sParamName, String sFileName, InputStream is, String sMIMEType) {
        // The stream is handed to the data source; it is not read or closed here.
        FTSOAPDataSource sds = new FTSOAPDataSource(is, sFileName, sMIMEType);
        return addBinaryAttachmentToMessage(sParamName, sFileName, sds);
    }

    /**
     ***********************************************************************************************************
     * see {@link FormPoster#addFileData(String,String,InputStream) }.
     *
     ***********************************************************************************************************
     */
    @Override
    public boolean addFileData(String sParamName, String sFileName, InputStream is) {
        return addFileData(sParamName, sFileName, is, null);
    }

    /**
     ***********************************************************************************************************
     * see {@link FormPoster#addFile(String,String,String) }.
     *
     ***********************************************************************************************************
     */
    @Override
    public boolean addFile(String sParamName, String sValue, String sFileName) {
        return addFile(sParamName, sValue, sFileName, null);
    }

    /**
     ***********************************************************************************************************
     * see {@link FormPoster#addFile(String,String,String,String) }.
     *
     ***********************************************************************************************************
     */
    @Override
    public boolean addFile(String sParamName, String sValue, String sFileName, String sMIMEType) {
        boolean bRC = false;

        try {
            // The file is opened by path through nioPath, but the attachment is named by sValue,
            // so the receiver sees the given name and not the path; any exception, including a
            // missing file, gives false.
            InputStream fis = Files.newInputStream(nioPath.get(sFileName));
            bRC = addFileData(sParamName, sValue, fis, sMIMEType);
        } catch (Exception e) {
        }

        return bRC;
    }

    /**
     ***********************************************************************************************************
     * see {@link FormPoster#addURL(String,String) }.
     *
     ***********************************************************************************************************
     */
    @Override
    public boolean addURL(String sParamName, String sURL) {
        boolean bRC = false;

        try {
            URL url = new URL(sURL);
            // The attachment name is the path and query part of the URL, e.g. /dir/a.xml?v=1, with
            // no host.
            String sValue = url.getFile();
            // Both a malformed URL and a failed connection leave the result false.
            InputStream urlStream = url.openStream();
            bRC = addFileData(sParamName, sValue, urlStream);
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }

        return bRC;
    }

    /**
     ***********************************************************************************************************
     * Adds an attribute to the Header element of the SOAP message
     *
     * @param sName
     * @param sValue
     * @return true if the attribute was added
     ***********************************************************************************************************
     */
    public boolean setSOAPHeaderAttribute(String sName, String sValue) {
        boolean bRC = false;

        if (checkCreateMessage()) {
            try {
                // The attribute name is qualified through SoapUtil against the shared envelope,
                // the same way argument names are.
                SOAPHeader sh = m_env.getHeader();
                sh.addAttribute(SoapUtil.createName(m_env, sName), sValue);
                bRC = true;
            } catch (Exception e) {
                log.error("Exception adding SOAP header attribute " + sName, e);
            }
        }
        return bRC;
    }

    /**
     ***********************************************************************************************************
     * Sets the classname header attribute that names the batch seed method
     *
     * @param sMethod
     * @return true if the attribute was set
     ***********************************************************************************************************
     */
    public boolean setBatchSeed(String sMethod) {
        boolean bRC = false;

        // The header attribute name is fixed as classname; the result mirrors
        // setSOAPHeaderAttribute.
        if (setSOAPHeaderAttribute("classname", sMethod)) {
            bRC = true;
        }
        return bRC;
    }

    /**
     ***********************************************************************************************************
     * Returns a valid message instance if a SOAP response has been received.
     *
     * @return the reply, or null
     ***********************************************************************************************************
     */
    public SOAPMessage getSOAPReply() {
        // Null until a post succeeds and cleared again by reset; a failed post leaves any earlier
        // reply in place.
        return m_msgReply;
    }

    /**
     ***********************************************************************************************************
     * Returns a DOMSoapNode wrapping the root element of the message, or null if the message could not be
     * created.
     *
     ***********************************************************************************************************
     */
    public DOMSoapNode getRARootNode() {
        DOMSoapNode node;

        if (checkCreateMessage()) {
            // The node is built from the same root element, envelope and message that post sends.
            node = new DOMSoapNode(m_eleRA, m_env, m_msg);
        } else {
            node = null;
        }

        return node;
    }

    /**
     **********************************************************************************************************
     * See {@link FormPoster#post() }.
     **********************************************************************************************************
     */
    @Override
    public boolean post() {
        boolean bRC = false;

        // If the message cannot be built, false is returned without changing m_nLastError or the
        // stored reply.
        if (checkCreateMessage()) {
            try {
                // saveChanges must run before sending so that all element edits and attachments
                // are written into the outgoing message.
                m_msg.saveChanges();

                // A null or malformed URL from setURL throws here and is handled like any other
                // post failure.
                URL endpoint = new URL(m_sURL);
                // A new connection is created for every post and closed once the reply has
                // arrived.
                SOAPConnectionFactory scf = SOAPConnectionFactory.newInstance();
                SOAPConnection connection = scf.createConnection();
                // The call blocks until the endpoint replies; the reply replaces any earlier one.
                m_msgReply = connection.call(m_msg, endpoint);
                connection.close();
                // m_nLastError is 0 after a successful post and -1 after a failed one, so callers
                // can check the outcome of the last post.
                m_nLastError = 0;
                bRC = true;
            } catch (Exception e) {
                bRC = false;
                m_nLastError = -1;
                log.error("Exception during post", e);
            }
        }

        return bRC;
    }
}
