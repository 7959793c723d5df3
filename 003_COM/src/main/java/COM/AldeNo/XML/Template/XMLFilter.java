/*
 * Implements an XML filter tag. It reads XML source from a file or a string and records the output
 * and filter locations as request variables. It then parses the source with XMLParser, verifying
 * it when VERIFY is "true". When RUN is "true" and parsing succeeds, it streams the output file.
 * If the XMLFilteredString parameter is set, it instead wraps that fragment as an FTCS template,
 * evaluates it, and stores the result in the RUNOUT variable or writes it out.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;
import COM.AldeNo.XML.XMLParser;

import com.ms.xml.om.Element;

public class XMLFilter extends xmlTag
{
	String ffile;
	String fstr;
	String filterfile;
	String filterstr;
	String outfile;
	String verify;
	String run;
	String runout;

	static final String newline = "\n";

	public XMLFilter(Element ze)
	{
		super(ze);

		this.ffile = getAtt("FILE");
		this.fstr = getAtt("STR");
		this.verify = getAtt("VERIFY");
		this.filterfile = getAtt("FILTERFILE");
		this.filterstr = getAtt("FILTERSTR");
		this.outfile = getAtt("OUTFILE");
		this.run = getAtt("RUN");
		this.runout = getAtt("RUNOUT");

		// VERIFY is required outright; the source and the filter each need one of their two forms.
		eError(this.verify,"XML Filter tag is not properly defined.");

		if(OK && ftUtil.emptyString(this.fstr) && ftUtil.emptyString(this.ffile))
			eError(this.fstr,"XML Filter has no source.");
		if(OK && ftUtil.emptyString(this.filterfile) && ftUtil.emptyString(this.filterstr))
			eError(this.fstr,"XML Filter has no filter specified.");

		this.name = "XMLFilter " + this.ffile + " " + this.fstr + " " + this.verify;
	}

	public boolean execute(ContentServer app,XMLEval x)
		throws FTUserStop,FTRuntimeError
	{
		sexecute(app,x);

		BoolStatus bs = new BoolStatus(true);

		// Only the exact string "true" enables verification or running.
		boolean bVerify = "true".equals(this.doSimpleReplace(x,this.verify,bs));
		boolean bRun = "true".equals(this.doSimpleReplace(x,this.run,bs));
		String srunout = app.doStandardReplace(this.runout,bs);

		String xml = null;
		// FILE takes precedence over STR when both are given. An unreadable file sets -300 and
		// then fails the empty-source check below.
		if(ftUtil.goodString(this.ffile))
		{
			String f = app.doStandardReplace(this.ffile,bs);
			xml = ftUtil.readFile(f);
			if (xml == null)
				app.setError(-300);
		}
		else
		{
			xml = app.doStandardReplace(this.fstr,bs);
		}
		if(ftUtil.emptyString(xml))
			this.toss(x,"XML Filter has no source.");
		String outputfile = null;
		// An absent OUTFILE leaves outputfile null. An empty OUTFILE generates a name in
		// cs.xmlfolder, so folder "/x/" and id "123" give "/x/123.html".
		if(this.outfile != null)
		{
			if(ftUtil.emptyString(this.outfile))
			{
                KeyValueStore kvStore = KeyValueStoreProvider.getStore();
                String xmlfolder = kvStore.getValue("cs.xmlfolder", "").toString();
				outputfile = xmlfolder + app.genID() + "." + "html";
			}
			else
			{
				outputfile = app.doStandardReplace(this.outfile,bs);
			}
			app.newVariableValue("XMLFilteredFile", outputfile, 1);
		}

		String f = null;
		// FILTERFILE takes precedence, and which variable is set records the form that was used.
		if(ftUtil.goodString(this.filterfile))
		{
			f = app.doStandardReplace(this.filterfile,bs);
			app.newVariableValue("XMLFilterFile", f, 1);
		}
		else
		{
			f = app.doStandardReplace(this.filterstr,bs);						
			app.newVariableValue("XMLFilterString", f, 1);
		}

		XMLParser xmlp = new XMLParser(app);
		boolean bRes = xmlp.parse(xml,bVerify);
	
		if (bRes && bRun)
		{
			try
			{
				String element = app.param("XMLFilteredString");

				if (ftUtil.emptyString(element))
				{
					this.writeStream(x,ftUtil.readFile(outputfile));
				}
				else
				{
					// Wraps the fragment in a minimal FTCS document so it can be evaluated like an
					// element.
					StringBuilder bf = new StringBuilder("<?XML VERSION='1.0' ?>").append(XMLFilter.newline);

					bf.append("<!DOCTYPE FTCS SYSTEM ").append(ftUtil.quote).append("aldeno_cs.dtd").append(ftUtil.quote).append(">");
					bf.append(XMLFilter.newline);
					bf.append("<FTCS Version='1.2'>");
					bf.append(XMLFilter.newline);
					bf.append(element);
					bf.append(XMLFilter.newline);
					bf.append("</FTCS>");
					bf.append(XMLFilter.newline);

					String s = bf.toString();
					s = app.evalElementString(s);

					if (!ftUtil.emptyString(srunout))
					{
						app.newVariableValue(srunout, s, 1);
					}
					else
					{
						this.writeStream(x, s);
					}
				}
			}
			catch (Exception e)
			{
			}
		}

		return true; // keep going
	}
}
