/*
 * Implements a mail-sending template tag. The constructor reads the recipient, body, subject,
 * reply-to, content type, charset and attachment attributes from the XML element. At run time,
 * execute substitutes variables into each of them and hands them to the request's event engine. A
 * failed send sets an error code but does not stop the template.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import java.nio.file.Path;
import java.util.StringTokenizer;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class SendMail extends xmlTag
{
	final Log genericLog = LogFactory.getLog("oracle.wcsites");
	
	/**
	 * To string.
	 */
	String to;

	/**
	 * Body.
	 */
	String body;

	/**
	 * Subject.
	 */
	String subject;

	/**
	 * Reply to.
	 */
	String replyto;

	/**
	 * Content type.
	 */
	String contenttype;

	/**
	 * Character set.
	 */
	String charset;

	/**
	 * Attachments.
	 */
	String attachments;

	/**
         * Constructor.
         * @param ze XML element.
	 */
        public SendMail(Element ze)
        {
		// The later blocks are guarded by the inherited OK flag, so once it is false the remaining
		// attributes stay unread.
		super(ze);
		
		if(OK)
		{
			to = getAtt("TO");
			eError(to,"Tag is invalid:");
		}
				
		if(OK)
		{
			body = ftUtil.safeString(getAtt("BODY"));
			eError(body,"Tag is invalid:");
		}

		if(OK)
		{
			subject = ftUtil.safeString(getAtt("SUBJECT"));
			eError(body,"Tag is invalid:");
		}
                                
		 if(OK)
                {
			replyto = ftUtil.safeString(getAtt("REPLYTO"));
			
			contenttype = ftUtil.safeString(getAtt("CONTENTTYPE"));

			attachments = ftUtil.safeString(getAtt("ATTACHMENTS"));

			charset = ftUtil.safeString(getAtt("CHARSET"));
		}
		
		// Built from the raw TO attribute, before any variable substitution.
		name = "SendMail " + this.to;
	}

        public boolean execute(ContentServer app,XMLEval x) 
		throws FTUserStop,FTRuntimeError
        {
		sexecute(app,x);

		// A fresh event engine is created on every execution.
		IFEventEngine ee = app.iRequestObject.CreateEventEngine(app);
		boolean b = false;
		BoolStatus bs = new BoolStatus(true);

		try
		{
			String tolist = app.doStandardReplace(this.to, bs);
			String bodystr = app.doStandardReplace(this.body, bs);
			String attach = app.doStandardReplace(this.attachments, bs);
			String substr = app.doStandardReplace(this.subject, bs);
			String rt = app.doStandardReplace(this.replyto, bs);
			String ct = app.doStandardReplace(this.contenttype, bs);
			String cs = app.doStandardReplace(this.charset, bs);

			// b stays false if any substitution or the send throws, because the assignment never
			// happens.
			b = ee.sendmail(tolist, substr, bodystr, rt, ct, cs,
				getAttachments(attach));
		}
		catch (Exception e)
		{	
			// Any exception is logged only at debug level; the failure surfaces through the error
			// code below.
			String s = this.name + ":" + "Invalid email event syntax.";
			genericLog.debug(s);
		}

		if(!b)
			app.setError(-202);

		// Always returns true, so the template keeps running after a failed send.
		return(true);
	}

	/**
	 * Splits a comma list into paths keyed by their file name, so "a/x.pdf,b/y.txt" gives the keys
	 * "x.pdf" and "y.txt". StringTokenizer skips empty tokens, and null gives an empty list.
	 */
	private static FTValList getAttachments(String attachments)
	{
		FTValList ftval = new FTValList();
		
		if (null != attachments)
		{
			StringTokenizer st = new StringTokenizer(attachments, ",");

			while (st.hasMoreTokens())
			{
				String s = st.nextToken();
				Path f = nioPath.get(s);
				ftval.put(f.getFileName().toString(), f);
			}
		}

		return ftval;
	}
}
