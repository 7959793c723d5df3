/*
 * Implements a tag that substitutes variables into its attributes and builds an SQL expression
 * through app.sqlexp. It joins the arguments with AND, OR or IN, and stores the result in the
 * output variable.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import org.apache.commons.logging.LogFactory;

class sqlexp extends xmlTag
{
	String type;
	String outstr;
	String verb;	// named query
	String str;		// list of arguments
	String colnam;

	sqlexp(Element ze)
	{
		super(ze);

		this.type = this.getAtt("TYPE");
		this.eError(this.type,"Bad 'type' in sql list");

		this.outstr = getAtt("OUTSTR");
		eError(this.outstr,"No ouput specified.");

		this.str = getAtt("STR");
		eError(this.str,"Tag is invalid:");

		this.verb = getAtt("VERB");
		eError(this.verb,"No ouput specified.");

		this.colnam = getAtt("COLNAME");
		eError(this.colnam,"No ouput specified.");

		this.name = "SQLExp " + this.verb;
	}

	public boolean execute(ContentServer app,XMLEval x)
		throws FTUserStop,FTRuntimeError
	{
		sexecute(app,x);

		BoolStatus bs = new BoolStatus(true);

		String etype = app.doStandardReplace(this.type,bs);

		// IN is accepted only when atLeast(1.1) holds for this tag; AND and OR are always
		// accepted, and any other type is tossed as a syntax error.
		boolean bUseTbl = this.atLeast((float)1.1);
		boolean bOk = false;

		if (bUseTbl && etype.equalsIgnoreCase("IN"))
			bOk = true;
		else if (etype.equalsIgnoreCase("AND") || etype.equalsIgnoreCase("OR"))
			bOk = true;

		if (!bOk)

		{
			this.toss(x,"Syntax error " + etype);
		}

		// Padded for direct insertion into SQL, so "OR" becomes " OR ".
		etype = " " + etype + " ";

		String outvar = app.doStandardReplace(this.outstr,bs);
		String params = app.doStandardReplace(this.str,bs);
		// allow variables in colnam and verb
		String ecolnam = app.doStandardReplace(this.colnam,bs);
		String everb = app.doStandardReplace(this.verb,bs);
		if (!ftUtil.emptyString(everb))
			everb = app.debabble(everb);	// it's a query... deal with embedded variables
		try
		{
			String sOutput;
			// The output variable is set only when a result comes back. Exceptions are logged at
			// debug level and the template continues.
			if ((sOutput = app.sqlexp(params,etype,everb,ecolnam,bUseTbl,null)) != null)
				app.addNewVariable(outvar,sOutput);
		}
		catch (Exception e)
		{
			LogFactory.getLog("oracle.wcsites.db").debug(e.getMessage());
		}
		return true;
	}
}
