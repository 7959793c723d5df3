/*
 * Implements a tag that copies a named query under a new list name, with both names taken after
 * variable substitution; on failure it logs, sets -505 and writes the message to the output.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftHTML;

import com.ms.xml.om.Element;

import org.apache.commons.logging.LogFactory;

class copylist extends List
{
	String from;

	copylist(Element ze)
	{
		super(ze);

		this.name = "CopyList " + this.listname;
		this.from = getAtt("FROM"); // name of named query to copy
	}

	public boolean execute(ContentServer app,XMLEval x) throws FTUserStop,FTRuntimeError
	{
		sexecute(app,x); // printout tags
		BoolStatus bs = new BoolStatus(true); // did it work?

		String lname = app.doStandardReplace(this.from,bs);
		String newlist = app.doStandardReplace(this.listname,bs);

		if(!app.copyQuery(lname,newlist))
		{
            String s = "Failed to copy list:"+this.from;
            LogFactory.getLog("oracle.wcsites").debug(s);
            if(!this.log.isDebugEnabled()) // wrap as an HTML comment in the output
                s = ftHTML.comment(s);
			app.setError(-505);
			this.writeStream(x,s);
		}
		// Always returns true, so a failed copy does not stop the template.
		return(true);
	}
}
