/*
 * Sends email by two separate routes. The static sendMail overloads all lead to the
 * InternetAddress[] variant. It builds a JavaMail session from the server string and the
 * cs.emailsupportssl and cs.emailsupporttls properties, assembles a multipart message with
 * optional attachments, and sends it, reporting failure as false plus text appended to err. The
 * instance methods instead speak SMTP over a raw socket: SMTP_Hello opens the connection and the
 * writer and reader that every later command shares, so it must run first, followed by SMTP_From,
 * SMTP_To, SMTP_Data and SMTP_Quit, each checking the first digit of the reply read by
 * get_SMTP_code.
 */
package COM.AldeNo.Util;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SMTP {

  static final String crlf = "\r\n";
  private static final Log log = LogFactory.getLog("oracle.wcsites.mail");


  /**
   * Short form with no authenticator and no attachments; to may hold several comma-separated
   * addresses.
   */
  public static final boolean sendMail(
      String from,
      String to,
      String subject,
      String replyto,
      String messagestr,
      String server,
      String contenttype,
      String charset,
      StringBuffer err) {

    return sendMail(from, to, subject, replyto, messagestr, server, null, contenttype, charset, err, null);
  }

  public static final boolean sendMail(
      String from,
      String to,
      String subject,
      String replyto,
      String messagestr,
      String server,
      Authenticator auth,
      String contenttype,
      String charset,
      StringBuffer err,
      FTValList attachments) {
    try {
      // InternetAddress.parse splits a comma-separated list, and a malformed one is reported
      // through err rather than thrown.
      return sendMail(from, InternetAddress.parse(to), subject, replyto, messagestr, server, auth, contenttype, charset, err, attachments);
    } catch (AddressException e) {
      err.append("AddressException sending mail ").append(e.getMessage());
      return false;
    } catch (Exception ee) {
      err.append("Exception sending mail ").append(ee.getMessage());
      return false;
    }
  }

  public static final boolean sendMail(
      String from,
      String[] to,
      String subject,
      String replyto,
      String messagestr,
      String server,
      String contenttype,
      String charset,
      StringBuffer err) {
    try {
      int numRecipients = to.length;
      InternetAddress[] recipients = new InternetAddress[numRecipients];
      // Each array element must be a single address; one bad entry ends the whole call with false.
      for (int i = 0; i < numRecipients; i++) {
        recipients[i] = new InternetAddress(to[i]);
      }
      return sendMail(from, recipients, subject, replyto, messagestr, server, null, contenttype, charset, err, null);
    } catch (AddressException e) {
      err.append("AddressException sending mail ").append(e.getMessage());
      return false;
    } catch (Exception ee) {
      err.append("Exception sending mail ").append(ee.getMessage());
      return false;
    }
  }

  public static final boolean sendMail(
      String from,
      InternetAddress[] to,
      String subject,
      String replyto,
      String messagestr,
      String server,
      Authenticator auth,
      String contenttype,
      String charset,
      StringBuffer err,
      FTValList attachments) {
    try {
      Properties props = new Properties();

      ICS ics = Factory.newCS();
      // Both flags are read from a new ICS on every call; a missing property parses as false.
      String supportssl = ics.GetProperty("cs.emailsupportssl");
      String supporttls = ics.GetProperty("cs.emailsupporttls");
      if (server != null) {
        // A value such as smtphost:587 sets host and port; any other split, with no colon or
        // several, uses only the text before the first colon as host and leaves the port unset.
        String[] estr = server.split(":");
        if (estr.length == 2) {
          props.put("mail.smtp.host", estr[0]);
          props.put("mail.smtp.port", estr[1]);
        } else {
          props.put("mail.smtp.host", estr[0]);
        }
      }
      Session session = null;
      // JavaMail protocol tracing follows this logger's debug level.
      if (log.isDebugEnabled()) {
        props.setProperty("mail.debug", "true");
      }

      if (Boolean.parseBoolean(supporttls)) {
        props.put("mail.smtp.starttls.required", "true");
        props.put("mail.smtp.starttls.enable", "true");
      }
      // SSL wraps the connection from the start, on the port taken from the server string, and
      // falling back to plain sockets is turned off.
      if (Boolean.parseBoolean(supportssl)) {
        props.put("mail.smtp.socketFactory.port", props.get("mail.smtp.port"));
        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");

      }

      // Supplying an authenticator also turns on SMTP AUTH.
      if (null == auth) {
        session = Session.getInstance(props, null);
      } else {
        props.put("mail.smtp.auth", "true");
        session = Session.getInstance(props, auth);
      }

      MimeMessage msg = new MimeMessage(session);
      msg.setRecipients(Message.RecipientType.TO, to);
      // A usable sender also serves as reply-to when none is given; without one, no From header is
      // set here.
      if (ftUtil.goodString(from)) {
        msg.setFrom(new InternetAddress(from));
        if (!ftUtil.goodString(replyto)) {
          replyto = from;
        }
      }
      if (ftUtil.goodString(replyto)) {
        msg.setReplyTo(new InternetAddress[] { new InternetAddress(replyto) });
      }
      if (!ftUtil.goodString(contenttype)) {
        contenttype = "text/html";
      }
      if (!ftUtil.goodString(charset)) {
        // The charset is everything after charset= in the content type, so text/plain;
        // charset=ISO-8859-1 yields ISO-8859-1; without it, UTF-8 is used.
        if (-1 != contenttype.indexOf("charset")) {
          String temp = "charset=";
          int index = contenttype.indexOf(temp);
          charset = contenttype.substring(index + temp.length());
        } else {
          charset = "UTF-8";
        }

      }

      msg.setSentDate(new Date());

      if (!ftUtil.goodString(messagestr)) {
        messagestr = "";
      }

      if (!ftUtil.goodString(subject)) {
        subject = "";
      }
      // The subject is encoded with that charset, so non-ASCII text survives in the header.
      msg.setSubject(MimeUtility.encodeText(subject, charset, null));


      // Create the message part
      BodyPart messageBodyPart = new MimeBodyPart();

      // The charset is added only when its name is missing from the type, so text/html with UTF-8
      // becomes text/html;charset=UTF-8.
      if (-1 == contenttype.indexOf(charset)) {
        contenttype += ";charset=" + charset;
      }
      messageBodyPart.setContent(messagestr, contenttype);

      // Create a multipart message
      Multipart multipart = new MimeMultipart();

      // Set text message part
      multipart.addBodyPart(messageBodyPart);

      // Remaining parts are the attachments (if present)
      FTValList attach = (null == attachments) ? new FTValList() : attachments;

      // The text body is always the first part; each attachment follows as its own part, named
      // after the data source built from its key and value.
      for (Iterator it = attach.keySet().iterator(); it.hasNext(); ) {
        String key = (String) it.next();
        FTVAL value = attach.getVal(key);

        messageBodyPart = new MimeBodyPart();
        DataSource source = new BufferedDataSource(key, value);
        messageBodyPart.setDataHandler(new DataHandler(source));
        messageBodyPart.setFileName(source.getName());
        multipart.addBodyPart(messageBodyPart);
      }

      // Set the content of the mail
      msg.setContent(multipart);
      // Transport.send connects, sends and closes using the session settings; any failure falls to
      // the catch blocks below.
      Transport.send(msg);
      return true;
    } catch (MessagingException e) {
      err.append("Message exception sending mail ").append(e.getMessage());
      return false;
    } catch (Exception ee) {
      err.append("Exception sending mail ").append(ee.getMessage());
      return false;
    }
  }

  /**
   * Connection state for the socket route; SMTP_Hello creates it and every later command reuses
   * it.
   */
  private PrintWriter SMTP_Send = null;
  private DataInputStream SMTP_Receive = null;
  private String SMTP_Response;
  private String ServerName;
  private int serverPort = 25;

  private Socket Server = null;

  /**
   * readLine reuses this for every reply line, so concurrent reads on one instance would overwrite
   * each other's text.
   */
  private StringBuffer message = new StringBuffer();

  /**
   * Parses host:port the same way sendMail does; the port defaults to 25, a non-numeric port
   * throws NumberFormatException, and a null server leaves no host set.
   */
  SMTP(String server) {
    if (server != null) {
      String[] estr = server.split(":");
      if (estr.length == 2) {
        ServerName = estr[0];
        serverPort = Integer.parseInt(estr[1]);
      } else {
        ServerName = estr[0];
      }
    }
  }

  // Sending Hello to the SMTP server
  void SMTP_Hello() throws Exception {
    // The server must greet with a 2xx reply before HELO is sent with the local host name.
    Server = new Socket(ServerName, serverPort);

    try {
      SMTP_Send = new PrintWriter(Server.getOutputStream());
      SMTP_Receive = new DataInputStream(Server.getInputStream());
    } catch (IOException e) {
      throw e;
    }

    int x = get_SMTP_code();
    if (x != 2) {
      throw new Exception("Invalid response before HELO" +
          SMTP_Response);
    }

    SMTP_Send.print("HELO " +
        InetAddress.getLocalHost().getHostName() + crlf);
    SMTP_Send.flush();

    // Checking SMTP return code
    if (get_SMTP_code() != 2) {
      throw new Exception("Server error after HELO:" +
          SMTP_Response);
    }
  }

  // Sending MAIL FROM: to the SMTP server
  void SMTP_From(String Sender) throws Exception {
    SMTP_Send.print("MAIL FROM: <" + Sender + ">" + crlf);
    SMTP_Send.flush();

    // Checking SMTP return code
    if (get_SMTP_code() != 2) {
      throw new Exception("Server error, MAIL FROM:" +
          SMTP_Response);
    }
  }

  // Send RCPT TO: to the SMTP server
  void SMTP_To(String[] RecptTo) throws Exception {
    // Recipients are added one at a time, and the first one rejected stops the loop with an
    // exception naming it.
    int numRecptTo = RecptTo.length;
    for (int i = 0; i < numRecptTo; i++) {
      String to = RecptTo[i];
      SMTP_Send.print("RCPT TO: <" + to + ">" + crlf);
      SMTP_Send.flush();

      // Checking SMTP return code
      if (get_SMTP_code() != 2) {
        throw new Exception(
          "Server error after adding :" + to + ":" +
            SMTP_Response);
      }
    }
  }

  // Send SUBJECT: to the SMTP server
  void SMTP_Subject(String subject) throws Exception {
    SMTP_Send.print("SUBJECT : <" + subject + ">" + crlf);
    SMTP_Send.flush();

    // Checking SMTP return code
    if (get_SMTP_code() != 2) {
      throw new Exception(
        "Server error subject :" + subject + ":" +
          SMTP_Response);
    }
  }

  // Send DATA header to the SMTP server
  void SMTP_Data(String Message) throws Exception {

    // Send the DATA header
    SMTP_Send.print("DATA " + crlf);
    SMTP_Send.flush();

    // Checking SMTP return code
    if (get_SMTP_code() != 3) {
      throw new Exception("Server error after DATA:" +
          SMTP_Response);
    }

    // The body is sent only after a 3xx reply to DATA; a line holding a single dot ends it, and a
    // 2xx reply confirms acceptance.
    SMTP_Send.print(Message);
    SMTP_Send.print(crlf + "." + crlf);
    SMTP_Send.flush();

    // Checking SMTP return code
    if (get_SMTP_code() != 2) {
      throw new Exception("Server error after message:" +
          SMTP_Response);
    }
  }

  // Send QUIT command to the SMTP server
  void SMTP_Quit() throws Exception {
    SMTP_Send.print("QUIT " + crlf);
    SMTP_Send.flush();

    // Checking SMTP return code
    if (get_SMTP_code() != 2) {
      throw new Exception("Server error after quit:" +
          SMTP_Response);
    }
  }

  // Retrieves response details from the SMTP server
  protected int get_SMTP_code() throws Exception {
    // Lines whose fourth character is a dash continue a multi-line reply and are joined into
    // SMTP_Response; only the last line's first digit is returned. For 250-hello followed by 250
    // OK the result is 2, and a first character that is not a digit gives 5. A line shorter than
    // four characters, including the empty line readLine returns at end of stream, makes charAt
    // throw.
    SMTP_Response = "";
    String mess;
    do {
      try {
        mess = readLine(SMTP_Receive);
      } catch (Exception e) {
        throw e;
      }
      SMTP_Response += mess;
    } while (mess.charAt(3) == '-');
    String c = "" + mess.charAt(0);
    int code;
    try {
      code = Integer.parseInt(c);
    } catch (NumberFormatException e) {
      code = 5;
    }
    return code;
  }

  // Reads from an input stream
  protected String readLine(DataInputStream dis) {
    // Reads one byte at a time and turns each byte into one char, so multi-byte characters are not
    // decoded. A CR ends the line and the byte after it is consumed as the LF. Read errors are
    // swallowed and the partial line is returned.
    message.setLength(0);
    try {
      while (true) {
        int c = dis.read();
        if (c == '\n' || c == -1) {
          break;
        }

        if (c == '\r') {
          dis.read();
          // skipping '\n'
          break;
        }

        message.append((char) c);
      }
    } catch (Exception e) {}

    return message.toString();
  }
}
