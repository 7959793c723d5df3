/*
 * Maps element names to their source, type and default arguments, kept in a database table whose
 * rows are read into ElementData snapshots. Each snapshot holds the element either as bytes from
 * the table or as a path to a file, found first under the directories listed in
 * element-roots.properties and otherwise under the doc base. Every public query goes through get,
 * which picks one of two static caches by the rsCacheOverInCache flag set in the constructor. Both
 * caches are shared by all instances, so a reload forced by isExternallyModified is seen
 * everywhere.
 */
package COM.AldeNo.CatalogManager;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ElementCatalog extends ftDBTable
{
	/**
	 * Static and shared by all instances: once element-roots.properties fails to load, later
	 * lookups skip it for the life of the class.
	 */
	private static boolean lookupSources = true;

	/**
	 * Snapshot of one table row, built at load time and not changed after; only m_oFile and
	 * fileExt are non-final.
	 */
	static class ElementData
	{
		final String m_sName;
        
		Path m_oFile;
		final byte[] m_abData;
		final long m_lLastModified;
		final int m_iType;
		final Map m_mArgument;
		final boolean m_bRegistered;
        
        String fileExt;


		/**
		 * Placeholder for a name with no row: unregistered, no data, type ELEMENT_INVALID. Caching
		 * it means a missing name is answered from the cache like a present one.
		 */
		ElementData(String sName)
		{
			m_sName = sName;
			m_oFile = null;
			m_abData = null;
			m_lLastModified = 0L;
			m_iType = -1;
			m_mArgument = Collections.EMPTY_MAP;
			m_bRegistered = false;
		}

		/**
		 * When the url_file column is present, the element bytes come from the url column and its
		 * type from the file name stored in url_file. Otherwise url holds a relative path to a
		 * file on disk.
		 */
		ElementData(ftDBTable oftDBTable, IDBResult oIDBResult) throws Exception
		{
			m_sName = oIDBResult.GetColumnValueString(element());
			if (oIDBResult.has(urlfile()))
			{
				// element is stored in a byte array
				m_oFile = null;
				m_abData = oIDBResult.GetColumnBLOB(url());
				m_lLastModified = 0L;
				String sFile;
				if ((sFile = oIDBResult.GetColumnValueString(urlfile())) != null)
				{
                    // fileExt must be set before _isJSR233Type runs, because that check reads the
                    // field.
                    fileExt = _fileExt(sFile);
					// This branch matches against the stored name as it is, so "A.XML" is not
					// taken as XML. The file branch lower-cases the name first.
					if (sFile.endsWith(".xml"))
					{
						m_iType = ELEMENT_XML;
					}
					else if (sFile.endsWith(".jsp"))
					{
						m_iType = ELEMENT_JSP;
                    }
                    else if (_isJSR233Type())
                    {
                        m_iType = ELEMENT_JSR233;
					}
					else
					{
						m_iType = ELEMENT_HTML;
					}
				}
				else
				{
					// With url_file present but null, the bytes are still loaded but the type is
					// ELEMENT_INVALID, and fileExt stays null.
					m_iType = ELEMENT_INVALID;
				}
			}
			else
			{
				// element is stored outside the database somewhere
				String sUrl = oIDBResult.GetColumnValueString(url());
				m_oFile = _locateSourceFile(sUrl);
				if (null == m_oFile)
				{
					// not found inside source directories defined in element-roots.properties
					m_oFile = nioPath.get(ftUtil.osSafeSpec(ftUtil.fileName(oftDBTable.getDocBase(), sUrl)));
				}
				m_abData = null;
				// Records the file time at load so isExternallyModified can compare against it
				// later. A missing file throws here and the whole load fails.
				m_lLastModified = Files.getLastModifiedTime(m_oFile).toMillis();
				// Lower-cased only for the type checks below; m_oFile already holds the path in
				// its original case.
				sUrl = sUrl.toLowerCase();
                fileExt = _fileExt(sUrl);
				if (sUrl.endsWith(".xml"))
				{
					m_iType = ELEMENT_XML;
				}
				else if (sUrl.endsWith(".jsp"))
				{
					m_iType = ELEMENT_JSP;
                }
                else if (_isJSR233Type())
                {
                    //
					// it is safe to assume this is a JSR-233 type script
					//
                    m_iType = ELEMENT_JSR233;
                }
                else
                {
                    m_iType = ELEMENT_HTML;
                }
            }

            // Arguments from resdetails1 and resdetails2 are merged into one map. An empty result
            // is swapped for the shared empty map.
            Map oMap = new HashMap();
            ftUtil.seedTo(oIDBResult.GetColumnValueString(res1()), oMap, false);
            ftUtil.seedTo(oIDBResult.GetColumnValueString(res2()), oMap, false);
            m_mArgument = (oMap.isEmpty() ? Collections.EMPTY_MAP : oMap);
            m_bRegistered = true;
        }
        
        /**
         * looks for element source in locations defined in element-roots.properties
         */
        private Path _locateSourceFile(String sUrl)
        {
            // Each key in the properties file is a root directory, and each is joined to sUrl with
            // the separator for that directory's path. Keys are tried in Properties hash order,
            // not file order, and the first existing file wins.
            if (lookupSources)
            {
                Properties props = null;
                try
                {
                    props = ftUtil.getResourceAsProperties("element-roots.properties");
                }
                catch (Exception e)
                {
                    lookupSources = false; //no point trying load from this resource since not available
                }
                if (null != props)
                {
                    for (Object dir : props.keySet())
                    {
                        String separator = nioUtil.getSeparator(nioPath.get(dir.toString()));
                        Path f = nioPath.get(dir.toString() + separator + sUrl);
                        if (Files.exists(f))
                        {
                            return f;
                        }
                    }
                }
                else
                {
                    //didnt load resource successfully
                    lookupSources = false; //no point trying load from this resource since not available
                }
            }
            return null; //didn't find file in config
        }

        /**
         * True when any installed script engine declares the extension, compared ignoring case.
         * For example, "groovy" matches only if a Groovy engine is on the classpath.
         */
        private boolean _isJSR233Type()
        {
            for (ScriptEngineFactory fct: scriptEngineMgr.getEngineFactories())
            {
                for (String extNames: fct.getExtensions())
                {
                    if (extNames.equalsIgnoreCase(fileExt))
                    {
                        return true;
                    }
                }
            }
            return false;
        }

		/**
		 * Text after the last dot. "a/b.jsp" gives "jsp", "name." gives "", and a name with no dot
		 * or a null name gives null.
		 */
		private String _fileExt(String file)
		{
			String ext = null;
			if (null != file)
			{
				int idx = file.lastIndexOf(".");
				if (-1 != idx)
				{
					try
					{
						ext = file.substring(idx + 1);
					}
					catch (IndexOutOfBoundsException e)
					{
						;
					}
				}
			}
			return ext;
		}
		
		/**
		 * Opens a new stream on every call, which the caller must close. A file that cannot be
		 * opened is logged and gives null.
		 */
		final InputStream getStream()
		{
			InputStream result;
			if (m_oFile != null)
			{
				try
				{
					result = Files.newInputStream(m_oFile);
				}
				catch (Exception exception)
				{
					getLog().error("Exception accessing file " + m_oFile.toAbsolutePath().toUri().toString() + " for element " + m_sName, exception);
					result = null;
				}
			}
			else
			{
				result = new ByteArrayInputStream(m_abData);
			}
			return result;
		}

		/**
		 * A registered element is valid when its bytes come from the database or its file is
		 * currently readable.
		 */
		final boolean isValid()
		{
			return m_bRegistered && (m_oFile == null || Files.isReadable(m_oFile));
        }
        
    }

    /**
     * Type codes stored in m_iType and returned by getType; -1 also means the element is unknown.
     */
    public static final int ELEMENT_HTML    = 1;
    public static final int ELEMENT_JSP     = 2;
    public static final int ELEMENT_XML     = 3;
    public static final int ELEMENT_JSR233 = 4;
    public static final int ELEMENT_INVALID  = -1;

    public boolean canned()
	{
		return true;
	}

	public boolean systemt()
	{
		return true;
	}

	private static String element()
	{
		return "elementname";
	}

	private static String url()
	{
		return "url";
	}

	private static String urlfile()
	{
		return "url_file";
	}

	private static String description()
	{
		return "description";
	}

	private static String res1()
	{
		return "resdetails1";
	}

	private static String res2()
	{
		return "resdetails2";
	}

	/**
	 * The name column is the key of the table.
	 */
	public final String getKey()
	{
		return element();
    }

    /**
     * Cache used when rsCacheOverInCache is false. It stays null when cachesize is 0, so every
     * lookup then goes to the database.
     */
    static ftTimedHashtable elemhash = null;
	/**
	 * Cache used when rsCacheOverInCache is true, created on first use.
	 */
	private static LinkedCache elementCache;
	static final String elementhashKey = "elementhash";
    static final String elementXMLhashKey ="XMLElements";
	private boolean rsCacheOverInCache;

    public static final ScriptEngineManager scriptEngineMgr = new ScriptEngineManager();
	private static final Log log = LogFactory.getLog("oracle.wcsites.db");

	public ElementCatalog(ftAppLogic oftAppLogic)
	{
		super(oftAppLogic, "ElementCatalog");
		addColName(element(), 0xffffffff);
		// True unless the property is exactly "false", so a missing property selects the
		// LinkedCache path.
		rsCacheOverInCache = !"false".equals(oftAppLogic.getProperty(ftMessage.rsCacheOverInCache));
    }

	/**
	 * Recreates the table if any text column is narrower than the application's 255-character
	 * varchar size.
	 */
	public boolean updateDB()
	{
		boolean bBad = getColSize(element()) < app.intVarChar255();
		bBad |= getColSize(description()) < app.intVarChar255();
		bBad |= getColSize(url()) < app.intVarChar255();
		bBad |= getColSize(res1()) < app.intVarChar255();
		bBad |= getColSize(res2()) < app.intVarChar255();
		if (bBad)
		{
			return recreate();
		}
		return true;
	}

	public final boolean createTable(List oList)
	{
		// 12 is the JDBC VARCHAR type code, used here with a length of 255.
		oList.add(new ColumnDefinition(app, element(), 12, new Integer(255), null,
				new ColumnConstraint(app, 4)));
		oList.add(new ColumnDefinition(app, description(), 12, new Integer(255), null,
				new ColumnConstraint(app, 1)));
		// With large data in the database, url is a -4 (LONGVARBINARY) column holding the element
		// bytes, and url_file keeps the file name up to 64 characters. Otherwise url is a
		// 255-character path.
		if (app.isLargeDataInDatabase())
		{
			oList.add(
					new ColumnDefinition(app, url(), -4, null, null, new ColumnConstraint(app, 2)));
			oList.add(new ColumnDefinition(app, urlfile(), 12, new Integer(64), null,
					new ColumnConstraint(app, 1)));
		}
		else
		{
			oList.add(
					new ColumnDefinition(app, url(), 12, new Integer(255), null, new ColumnConstraint(app, 2)));
		}
		oList.add(new ColumnDefinition(app, res1(), 12, new Integer(255), null,
				new ColumnConstraint(app, 1)));
		oList.add(new ColumnDefinition(app, res2(), 12, new Integer(255), null,
				new ColumnConstraint(app, 1)));
		return super.createTable(oList);
	}

	/**
	 * bForce skips the cache read but still reloads the row and overwrites the cached entry. A
	 * null from selectTo is returned and not cached.
	 */
	private ElementData get(String sName, boolean bForce)
	{
		if (rsCacheOverInCache)
		{
			return _get(sName, bForce);
		}
		ElementData result = null;
		String sKey = dsnKey(sName);
		syncKillHash(elementhashKey);
		try
		{
			// Locks on the interned constant, so creating and reading the shared table is
			// serialized across all instances.
			synchronized (elementhashKey)
			{
				if (elemhash == null)
				{
					if (cachesize > 0)
					{
						getCacheAbs();
						getCacheSync();
						// The timeout is in minutes and is turned into milliseconds, so 5 gives
						// 300000.
						elemhash = ftTimedHashtable.getInstance(elementhashKey, cachesize, cachetimeout * 60 * 1000, !bCacheAbs, false);
					}
				}
				else if (!bForce)
				{
					result = (ElementData) elemhash.get(sKey);
				}
			}
		}
		catch (Exception exception)
		{
			log.error("Exception creating/initializing cache" + exception);
		}

		if (result == null)
		{
			IDBResult oIDBResult = null;
			try
			{
				if ((oIDBResult = selectTo(condition(element(), sName, false), null, false, null, null, 1, null)) != null)
				{
					if (oIDBResult.HasData())
					{
						result = new ElementData(this, oIDBResult);
					}
					else
					{
						// No matching row: an unregistered placeholder is returned and cached.
						result = new ElementData(sName);
					}
				}
			}
			catch (Exception exception)
			{
				getLog().error("Exception getting element data for " + sName, exception);
			}
			finally
			{
				if (oIDBResult != null)
				{
					// The result is released whether or not building the ElementData threw.
					oIDBResult.Release();
				}
			}
			if (elemhash != null && result != null)
			{
				elemhash.put(sKey, result);
			}
		}
		return result;
	}

	private ElementData _get(String sName, boolean bForce)
	{
		ElementData result = null;
		String sKey = dsnKey(sName);
		if (null == elementCache && cachesize > 0)
		{
			getCacheAbs();
			getCacheSync();
			// A cachetimeout of 0 means a size-only region. Otherwise minutes become seconds for
			// both timeouts, so 5 gives 300.
			CacheRegionConfig config = cachetimeout == 0 ? //
					new CacheRegionConfigImpl(cachesize) : //
					new CacheRegionConfigImpl(cachesize, false, cachetimeout * 60, cachetimeout * 60, false, false, -1L);

			elementCache = LinkedCacheProvider.INSTANCE.createIfAbsent(elementhashKey, config);
		}
		if (!bForce && null != elementCache)
		{
			result = (ElementData) elementCache.get(sKey);
		}
		if (null == result)
		{
			result = _getElementData(sName);
			if (result != null && null != elementCache)
			{
				// Each entry is stored with the dsnKey of this table's name as its third argument.
				elementCache.put(sKey, result, dsnKey(getName()));
			}
		}
		return result;
	}

	/**
	 * Same database load as the uncached branch of get: a placeholder when there is no row, null
	 * when selectTo returns null or throws.
	 */
	private ElementData _getElementData(String sName)
	{
		ElementData res = null;
		IDBResult oIDBResult = null;
		try
		{
			if ((oIDBResult = selectTo(condition(element(), sName, false), null, false, null, null, 1, null)) != null)
			{
				if (oIDBResult.HasData())
				{
					res = new ElementData(this, oIDBResult);
				}
				else
				{
					res = new ElementData(sName);
				}
			}
		}
		catch (Exception exception)
		{
			getLog().error("Exception getting element data for " + sName, exception);
		}
		finally
		{
			if (oIDBResult != null)
			{
				oIDBResult.Release();
			}
		}
		return res;
	}

	/**
	 * A blank name gives null without touching the cache.
	 */
	public final InputStream getElement(String sName)
	{
		InputStream result = null;
		ElementData oElementData;
		if (ftUtil.goodString(sName))
		{
			if ((oElementData = get(sName, false)) != null)
			{
				result = oElementData.getStream();
			}
		}
		return result;
	}

	/**
	 * Only file-backed elements can report a change. When the file time differs from the one
	 * stored at load, the element is reloaded into the cache and true is returned. An IOException
	 * gives false.
	 */
	public final boolean isExternallyModified(String sName)
	{
		boolean result = false;
		ElementData oElementData;
		if ((oElementData = get(sName, false)) != null)
		{
			if (oElementData.m_oFile != null)
			{
				try
				{
					if (Files.getLastModifiedTime(oElementData.m_oFile).toMillis() != oElementData.m_lLastModified)
					{
						get(sName, true);
						result = true;
					}
				}
				catch (IOException oIOException)
				{
				}
			}
		}
		return result;
	}

	public final int getType(String sName)
	{
		// -1 covers blank names, failed loads and unregistered placeholders alike.
		int result = -1;
		ElementData oElementData;
		if (ftUtil.goodString(sName))
		{
			if ((oElementData = get(sName, false)) != null)
			{
				result = oElementData.m_iType;
			}
		}
		return result;
	}

    public final String getFileExt(String elementName)
	{
        String result = null;
		ElementData oElementData;
		if (ftUtil.goodString(elementName))
		{
			if ((oElementData = get(elementName, false)) != null)
			{
                // Null when url_file was null or the name has no dot.
                result = oElementData.fileExt;
			}
		}
        return result;
    }

	public final Path getFile(String elementName)
	{
        Path result = null;
		ElementData oElementData;
		if (ftUtil.goodString(elementName))
		{
			if ((oElementData = get(elementName, false)) != null)
			{
				// Null for elements stored in the database and for unknown names.
				result = oElementData.m_oFile;
			}
		}
        return result;
    }

	public final boolean isElement(String sName)
	{
		boolean result = false;
		ElementData oElementData;
		if (ftUtil.goodString(sName))
		{
			if ((oElementData = get(sName, false)) != null)
			{
				// False both for names without a row and for failed loads.
				result = oElementData.m_bRegistered;
			}
		}
		return result;
	}

	public final boolean isElementValid(String sName)
	{
		boolean result = false;
		ElementData oElementData;
		if (ftUtil.goodString(sName))
		{
			if ((oElementData = get(sName, false)) != null)
			{
				result = oElementData.isValid();
			}
		}
		return result;
	}

	public String getElementArgumentValue(String elementName, String argument)
	{
		String result = null;
		ElementData oElementData;
		if (ftUtil.goodString(elementName))
		{
			if ((oElementData = get(elementName, false)) != null)
			{
				// Looks up the argument in the map merged from resdetails1 and resdetails2.
				result = (String) oElementData.m_mArgument.get(argument);
			}
		}
		return result;
		
	}
	/**
	 * Unlike the other lookups, there is no goodString check; the stored arguments are copied into
	 * the caller's map, replacing entries with the same keys.
	 */
	public final void defaultCriteria(String sName, Map oMap)
	{
		ElementData oElementData;
		if ((oElementData = get(sName, false)) != null)
		{
			oMap.putAll(oElementData.m_mArgument);
		}
	}

	public void getLinkedCaches(List caches)
	{
		// The element cache key is added as it is, but the XML cache key goes through dsnKey.
		caches.add(elementhashKey);
        caches.add(dsnKey(elementXMLhashKey));

	}

	public ftTimedHashtable getXMLHash(boolean bCreate)
	{
        return getResultsetHash(bCreate, elementXMLhashKey);
	}

	public LinkedCache getXMLCache(boolean bCreate)
	{
        return super.getLinkedCache(bCreate, elementXMLhashKey, true);
    }
    
    private static Log getLog()
	{
		return LogFactory.getLog("oracle.wcsites");
	}
}
