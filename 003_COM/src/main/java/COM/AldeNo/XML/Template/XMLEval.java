/*
 * Loads FTCS XML templates from a string, a stream or the element catalog, and parses each into a
 * Document. It then picks the first element that maps to an xmlTag as the root, and runs that root
 * against the ContentServer while collecting error text. Documents parsed from the catalog are
 * cached by element name, in either a LinkedCache or a timed hash table; the constructor picks one
 * from a property. Callers must load before run, because run executes the ftdoc that a load method
 * sets. run also releases the lazily created ftSQL. Before parsing, getInputStream strips the
 * encoding declaration, patches the DTD reference and re-encodes the text as Unicode.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.CatalogManager.ElementCatalog;
import COM.AldeNo.CatalogManager.ftSQL;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Document;
import com.ms.xml.om.Element;
import com.ms.xml.om.ElementEnumeration;
import com.ms.xml.parser.ParseException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.GregorianCalendar;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XMLEval 
{
    private final Log log = LogFactory.getLog("oracle.wcsites.xml");
    private static final String m_sDocType = "<!DOCTYPE ";
    private static final String m_sEncoding = " encoding=\"";
    private static final String ENCODING_UNICODE = "Unicode";
    private static final String ENCODING_UTF8 = "UTF-8";

	/**
	 * Root tag set by the load methods and debugDump. If it is null, run's NullPointerException is
	 * caught by the general handler and run returns false.
	 */
	xmlTag ftdoc = null;
	/**
	 * Accumulates messages across loads and runs; nothing shown here clears it.
	 */
	FStringBuffer error = new FStringBuffer();
	FStringBuffer results = new FStringBuffer();
	ContentServer app;
	ftSQL sysSQL = null;

    private final ElementCatalog m_oElementCatalog;

    /**
     * Only one of this field and xmlTemplatesCache is assigned, depending on rsCacheOverInCache.
     */
    private ftTimedHashtable m_templates;

    private LinkedCache xmlTemplatesCache;
    private boolean rsCacheOverInCache;


	final public String getError() {
		return error.toString();
	}

	final public String getResults() {
		return results.toString();
	}

	final protected void appendError(String s)
	{
		error.append(s);
	}

	final protected void writeBytes(String s)
	{
		app.writeBytes(s);
	}

	final protected void dontCache()
	{
		app.forceNoCache();
	}

	final protected String getReference(String tag)
	{
		return app.getReference(tag);
	}

	final protected String doStandardReplace(String s,BoolStatus bs)
	{	
		return app.doStandardReplace(s,bs);
	}

	final protected void replaceVars(FStringBuffer bf,BoolStatus bs)
	{
		app.replaceVariables(bf,bs);
	}

	final protected void replaceQueries(FStringBuffer bf,BoolStatus bs)
	{
		app.replaceQueryinfo(bf,bs);
	}

	final protected void writeBytes(FStringBuffer fbf)
	{
		app.writeBytes(fbf.toString());
	}

	final protected void writeBytes(StringBuffer bf)
	{
		app.writeBytes(bf.toString());
	}

	final public static String lookupClassName(String s)
	{
	    return(xmltags.getClass(s));
	}

	public XMLEval(ContentServer app_, ElementCatalog elems)
	{
	    app = app_;

	    // Any property value other than the exact string "false", including null, selects the
	    // LinkedCache.
	    rsCacheOverInCache = !"false".equals(app.getProperty(ftMessage.rsCacheOverInCache));

	    m_oElementCatalog = elems;

	    if(rsCacheOverInCache)
	    	xmlTemplatesCache = elems.getXMLCache(true);
	    else
	    	m_templates = elems.getXMLHash(true);
	}

	/**
	 * Return an SQL Class for this host.
	 */
	final	 public Object getSQL()
	{
		// Created lazily on first request and destroyed at the end of run, so each run gets a
		// fresh instance.
		if(sysSQL == null)
		{
			sysSQL = new ftSQL(app);
		}
		return(sysSQL);
	}

	public final boolean loadString(String sElement)
	{
		boolean result = false;
        Document oDocument;
        // The source text doubles as the name in error messages. getBytes uses the platform
        // default charset, and the result is never cached.
        if ((oDocument = init(sElement, new ByteArrayInputStream(sElement.getBytes())))
                    == null)
        {
            this.app.setError(-408);
        }
        else if ((this.ftdoc = findDocRoot(oDocument)) != null)
        {
            result = true;
        }
		return result;
	}

    public final boolean loadElement(String sName, InputStream xml)
    {
		Document oDocument = null;
        if (oDocument == null)
        {
            // The stream is always parsed; documents loaded this way never enter the template
            // cache.
            if ((oDocument = init(sName, xml)) != null)
            {
                debugDump(oDocument);
            }
            else
            {
                this.app.setError(-408);
            }
        }
        if (oDocument != null)
        {
            this.ftdoc = findDocRoot(oDocument);
        }
        return (this.ftdoc != null);
	}

	public final boolean loadElement(String sName)
	{
		Document oDocument = null;
		// The cache is bypassed entirely while debugging.
		if(!app.isDebugging()) //always reparse when debugging
		{
			try
			{
				if(null!=m_templates && null != (oDocument = (Document) m_templates.get(sName)))
				{
					if(rsCacheOverInCache)
						oDocument = (Document)xmlTemplatesCache.get(sName);
					else
						oDocument = (Document)m_templates.get(sName);
				}
				if (null != oDocument)
				{
					// A cached document is discarded and reparsed when its root is compressed and
					// output is not HTML. It is also discarded when file checking is on and the
					// catalog reports an external change.
					this.ftdoc = findDocRoot(oDocument);
					if (!xmlTag.isHTML(this.app) && this.ftdoc.compressed())
					{
						oDocument = null; // force reload
					}
					else if (this.app.checkFiles() && this.m_oElementCatalog.isExternallyModified(sName))
					{
						oDocument = null;
					}
				}
			}
			catch (Exception e)
			{
				// Any failure, including a null root from findDocRoot, is treated as a cache miss.
				this.log.error("Exception attempting to get element " + sName + " from cache", e);
				oDocument = null;
			}
		}
		if (null == oDocument)
		{
			if ((oDocument = init(sName, this.m_oElementCatalog.getElement(sName))) != null)
			{
				if(rsCacheOverInCache)
				{
					// Freshly parsed documents are stored only outside debug mode, matching the
					// read bypass above.
					if (null!=xmlTemplatesCache && !this.app.isDebugging())
					{
						xmlTemplatesCache.put(sName, oDocument);
				    }
				}
				else
				{
					if (null != m_templates && !this.app.isDebugging())
					{
					    m_templates.put(sName,oDocument);
					}
				}
				debugDump(oDocument);
			}
			else
			{
				// Code -408 marks a template that could not be parsed.
				this.app.setError(-408);
			}
		}
		if (oDocument != null)
		{
		    this.ftdoc = findDocRoot(oDocument);
		}
        return (this.ftdoc != null);
	}

    /**
     * Walks the document's elements in order and returns the first one that xmlTag.getTag maps to
     * a tag. It returns null when none match or on any exception. It locks the document because
     * cached documents are shared between requests.
     */
    protected xmlTag findDocRoot(Document doc)
	{
        xmlTag result = null;
        try
        {
        	synchronized (doc)	//do not blend threads accessing the document
        	{
	            ElementEnumeration enumeration = new ElementEnumeration(doc);
	            Element e = null;
	            while(enumeration.hasMoreElements() && null == result)
	            {
	                e = (Element)enumeration.nextElement();
	                result = xmlTag.getTag(e);
	            }
        	}
        }
        catch (Exception ex)
        {
        	this.log.error("Exception in getting root"+":"+ex);
        }
        return result;
    }

	/**
	 * Builds a Document with the FTCS element factory and disables external loading. It rewrites
	 * the stream through getInputStream and parses it. On failure it appends the name and parser
	 * report to error and returns null.
	 */
	private Document init(String name, InputStream oInputStream)
	{
		Document doc = null;
		String msg = null;
		try
		{
			doc = new Document(new FTEFactory(this.app));
		}
		catch(Error er)
		{	
			msg = er.getMessage(); 
		}
		catch(Exception e)
		{
			msg = e.getMessage(); 
		}
		if(msg != null)
		{		
			log.error("Internal error in XML engine:  "+name+" ["+msg+"]");
			return(null);			
		}

        doc.setLoadExternal(false);
        try
        {
			// The web root is passed as the path and bStandard is false. The DTD line is therefore
			// always patched, and text without an encoding declaration is decoded with the
			// platform default.
			oInputStream = XMLEval.getInputStream(
				oInputStream,
                Utilities.getWebRoot(),
                false,
                this.log.isDebugEnabled());
            GregorianCalendar gcBefore = null;
            // Parse timing is measured only when the timing log is at debug level. It is added to
            // the request's cumulative parse time and template count.
            if (LogFactory.getLog("oracle.wcsites.time").isDebugEnabled())
            {
                gcBefore = new GregorianCalendar();
            }
            doc.load(oInputStream);
            if (gcBefore != null)
            {
                GregorianCalendar gcAfter = new GregorianCalendar();			    
                long lDiff = ftUtil.deltaTime(gcBefore, gcAfter);
                this.app.perfXmlParseTime = (int)(this.app.perfXmlParseTime + lDiff);
                this.app.perfXmlParseTemplates = this.app.perfXmlParseTemplates + 1;
            }
        }
        catch (ParseException e)
        {
            ByteArrayOutputStream bf = new ByteArrayOutputStream();
            doc.reportError(e,bf);
            error.append("Failed to run template:").append(" ");
            error.append(name).append(" ").append(bf.toString());
            // Logs the whole accumulated error buffer, not only this message.
            this.log.error(this.error);
            doc = null;
        }
        catch (Exception e)
        {
            error.append("General exception: ").append(" ");
            error.append(name).append(" ").append(e.toString());
            this.log.error(this.error);
            doc = null;
        }
		return doc;
	}

    /**
     * A user stop counts as success; a runtime error or any other exception yields false with its
     * message in error. The SQL helper is destroyed on every path.
     */
    public boolean run()
    {
		boolean result;
		try
		{
			result = this.ftdoc.execute(app, this);
		}
		catch (FTUserStop se)
		{
			result = true;
		}
		catch (FTRuntimeError re)
		{
			error.append("Runtime error " + re.getMessage());
			result = false;
		}
		catch (Exception e)
		{
			error.append("Exception running doc " + e.getMessage());
			this.log.error(this.error.toString());
			result = false;
		}

		if(sysSQL != null)
		{
			sysSQL.destroy();
			sysSQL = null;
		}

		return result;
	}

    /* Munge inputStream before parsing
     * insert absolute path to DTD.
     * also account for ASCII/Unicode conversion (ugh!) by converting byte stream to a java String
     */
    public static final InputStream getInputStream(InputStream oInputStream, String sPath, boolean bStandard, boolean bDebug) throws Exception
	{
	       		
		// The first line may carry an encoding declaration, which is removed from the text and
		// used for decoding. The declaration must not start at index 0. For `<?xml version="1.0"
		// encoding="UTF-8"?>` it yields sEncoding "UTF-8" and writes `<?xml version="1.0"?>`.
		InputStream result = null;

		try
		{
			ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();
			BufferedReader rdr = new BufferedReader(new InputStreamReader(oInputStream));
			String sLine = rdr.readLine() + "\n"; // grab first line
	
			String sEncoding = null;
			int iOffset1,iOffset2;
			if ((iOffset1 = sLine.indexOf(m_sEncoding)) > 0)
			{
				if ((iOffset2 = sLine.indexOf((char)34,iOffset1+m_sEncoding.length())) > iOffset1)
				{
					sEncoding = sLine.substring(iOffset1+m_sEncoding.length(),iOffset2);
					sLine = sLine.substring(0,iOffset1) + sLine.substring(iOffset2 + 1);
				}
			}
			oOutputStream.write(sLine.getBytes());
	
			// The second line is treated as the DOCTYPE. sPath only decides whether it is patched;
			// the web root is always what gets passed.
			// a text of one line has no second line
			if (sPath != null && (sLine = rdr.readLine()) != null)
			{
				sLine = sLine + "\n"; // grab second line
                sLine = patchDTD(sLine, Utilities.getWebRoot(), bDebug);
    			oOutputStream.write(sLine.getBytes());
    		}

			while((sLine = rdr.readLine()) != null)
			{
				sLine = sLine + "\n";
				oOutputStream.write(sLine.getBytes());
			}
			// Java's "Unicode" charset writes UTF-16 with a byte order mark, so the parser always
			// receives UTF-16 whatever the source encoding was.
			if (sEncoding != null)
			{
				result = new ByteArrayInputStream(oOutputStream.toString(sEncoding).getBytes(ENCODING_UNICODE));
			}
			else if (bStandard)
			{
				result = new ByteArrayInputStream(oOutputStream.toString(ENCODING_UTF8).getBytes(ENCODING_UNICODE));
			}
			else	
			{
				result = new ByteArrayInputStream(oOutputStream.toString().getBytes(ENCODING_UNICODE));			
			}
		}
		finally
		{
			// The caller's stream is closed even when reading fails.
			oInputStream.close();
		}
		
		return(result);	
	}

    /**
     * Rewrites only a DOCTYPE line that names aldeno_cs.dtd and contains neither "file:" nor
     * "http:"; any other line is returned unchanged. In debug mode the name becomes an absolute
     * file URL under WEB-INF/sites of the web root. Otherwise everything from SYSTEM through the
     * quote after the name is removed, so `<!DOCTYPE FTCS SYSTEM "aldeno_cs.dtd">` becomes
     * `<!DOCTYPE FTCS >`.
     */
    public static final String patchDTD(String data,String sPath,boolean bDebug)
    {
        try
        {
            if(data.startsWith(m_sDocType) && data.indexOf("file:") < 0 && data.indexOf("http:") < 0)
            {
                int iDTD = data.indexOf("aldeno_cs.dtd");
                if(iDTD >= 0)
                {
                    String what = "aldeno_cs.dtd";
                    String with;
                    if (bDebug)
                    {
                        String path = Utilities.getWebRoot();
                        if (path != null && !path.endsWith(File.separator))
                        {
                            path = path + File.separator;
                        }
                        path = path + "WEB-INF/sites/";
                        try
                        {
                            Path f = nioPath.get(path);
                            // toRealPath resolves links and relative parts; if it fails, the
                            // unresolved path is kept.
                            path = f.toRealPath().toString() + "/";
                        }
                        catch (Exception e)
                        {
                        }
                        with = "file:///" + path + "aldeno_cs.dtd";
                        // Turns Windows separators into URL slashes.
                        with = with.replace('\\','/');
                    }
                    else
                    {
                        with = "";
                        int iSystem = data.indexOf("SYSTEM");
                        if (iSystem >= 0)
                        {
                            what = data.substring(iSystem,iDTD + "aldeno_cs.dtd".length() + 1);
                        }
                    }
                    data = ftUtil.replaceString(data,what,with);
                }
            }
        }
        catch (Exception e)
        {
        }
        return data;
    }

    /**
     * In request debug mode, sets ftdoc and writes the template source to the debug stream. A
     * document with no FTCS root returns early and also skips the log dump. With debug logging on,
     * it logs the parsed tree.
     */
    protected void debugDump(Document doc)
    {
		if (this.app.isDebugging())
		{
		    if ((this.ftdoc = findDocRoot(doc)) == null)
		    {
		        this.log.info("NON FTCS document (debug output)");
		        return;
		    }
			try
			{
				xmldebug.dumpDebugSource(this.app.getDebugElement(),doc,this.app.getDebugOutputStream());
			}
			catch (IOException e)
			{
				this.log.error("IOException dumping debug " + e.getMessage());
			}
			catch (Exception e)
			{
				this.log.error("Exception dumping debug " + e.getMessage());
			}
		}
		if (this.log.isDebugEnabled())
		{
		    this.ftdoc = findDocRoot(doc);
			ByteArrayOutputStream bf = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(bf);
			try
			{
				xmldebug.dumpTree(doc,os,"");
				this.log.debug("Parsed:\n" + bf.toString());
			}
			catch (Exception e)
			{
				this.log.debug("Exception dumping parsed structure " + e.getMessage());
			}
		}
	}

}
