/*
 * Implements a tag that reads text from a local file or a URL and either writes it to the output
 * or stores it in a named variable. FILE wins when both are set; for URLs, nested arguments become
 * a query string. Empty or missing data writes a not-found message and sets error -300. When the
 * time log is at debug, successful reads add to the request's file-reading time and file count.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.commons.logging.LogFactory;

public class Insert extends xmlTag {
	String file;
	String url;
	String vname;
	Vector args = new Vector();

	public Insert(Element e) {
		super(e);

		file = getAtt("FILE");
		url = getAtt("URL");

		vname = getAtt("NAME");

		if (ftUtil.emptyString(file) && ftUtil.emptyString(url))
			eError(file, "Tag is invalid:");

		// Nested argument children are gathered once here and evaluated on each execution.
		CArgument.gatherArguments(args, e);
		name = "Insert " + file + " " + url;
	}

	public boolean execute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {

		sexecute(app, owner);

		BoolStatus bs = new BoolStatus(true);
		String sFile = app.doStandardReplace(file, bs);
		String sUrl = app.doStandardReplace(url, bs);

		String outname = null;
		String data = null;
		GregorianCalendar gcBefore = null;
		GregorianCalendar gcAfter;
		long lDiff;

		// get time stamp, only if we are profiling against debug
		if (LogFactory.getLog("oracle.wcsites.time").isDebugEnabled())
			gcBefore = new GregorianCalendar();

		// replace the out name to stuff if it needs it
		if (vname != null)
			outname = app.doStandardReplace(vname, bs);

		// read in the file...
		if (file != null)
			data = ftUtil.readFile(sFile);

		// or fetch the named URL
		else if (url != null) {
			final String lower = sUrl.toLowerCase();
			// URLs that do not start with http: or https: are passed to readURL with the check
			// flag set.
			final boolean bCheck = ! (lower.startsWith("http:") || lower.startsWith("https:"));
			FStringBuffer params = new FStringBuffer();

			// evaluate and/or replace content
			CArgument.argsToBuffer(args, params, app, owner);

			// if we have parameters, build them into the URL
			if (params.length() > 0) {
				// Example: URL /page with arguments rendered as "a=1 b" becomes /page?a=1%20b;
				// only spaces are encoded here.
				params.prepend("?");
				params.prepend(sUrl);
				params.replaceAll(" ", "%20", bs);
				sUrl = params.toString(); // side effect anti-optimization
			}

			data = ftUtil.readURL(app.webhostURL(), sUrl, bCheck);
		}

		// Client code must be the able to differentiate between the empty
		// data state, and the error state, or we risk swallowing errors
		// during a standard caching scenario.
		//
		// Thus, -300 is logged and reported

		boolean bGood = false; 
		if (ftUtil.emptyString(data)) {
			String message;
			if (file != null)
				message = "File not found " + sFile;
			else
				message = "URL not found " + sUrl;

			// Outside debug logging, ftHTML.comment wraps the message before it is written to the
			// output.
			if (!log.isDebugEnabled()) {
				message = ftHTML.comment(message);
			}
			writeStream(owner, message);
			log.debug(message);
			app.setError(-300);
		}
		else {
			bGood = true;

			// With a NAME, the data goes into that variable instead of the output stream.
			if (ftUtil.goodString(outname))
				app.newVariableValue(outname, data, 1);
			else
				writeStream(owner, data);
		}

		// again, only if profiling
		if(bGood && (gcBefore != null) )
		{
			// Timing covers only successful reads, and gcBefore is set only when the time log is
			// at debug.
			gcAfter = new GregorianCalendar();
			lDiff = ftUtil.deltaTime(gcBefore, gcAfter);
			app.perfTimeSpentReadingFiles += lDiff;
			app.perfNumberOfFiles += 1;
		}

		return true;
	}

}
