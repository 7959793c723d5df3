/*
 * Implements a tag that escapes a string for use inside a JavaScript literal and stores the result
 * in the named output variable.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import org.apache.commons.lang3.StringEscapeUtils;

class escapestr extends newstring
{
	escapestr(Element ze)
	{
		super(ze);

                this.name = this.theString;
	}

	public boolean execute(ContentServer app,XMLEval x)
		throws FTUserStop,FTRuntimeError
	{
		sexecute(app,x);

		BoolStatus bs = new BoolStatus(true);

		String str = app.doStandardReplace(this.theString,bs);
		String out = app.doStandardReplace(this.theOutput,bs);

		if (ftUtil.emptyString(out))
		{
			// Execution continues after setting -52, so the value is still assigned to the empty
			// name.
			app.setError(-52); // need an output
		}
		
		// Escapes quotes, backslashes and control characters, so it's becomes it\'s.
		String s = StringEscapeUtils.escapeEcmaScript(str);
		app.newVariableValue(out,s,1);
		
		return true;
	}
}
