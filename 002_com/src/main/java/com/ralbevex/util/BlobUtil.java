/*
 * Builds blob-server URLs for blobs stored in database tables, finds the content type of blob
 * files, and reads raw column bytes. The BlobObject overloads read the table coordinates from the
 * blob's address, strip the directory from the filename, and derive Content-Type,
 * Content-Disposition and MDT-Type headers. They put all of this into a string map for the
 * map-based getBlobUrl. That method checks the four table coordinates, collects numbered header
 * pairs and optional settings, and passes them to Satellite.blobEndTag. Failures are logged and
 * returned as an empty URL, application/unknown or null instead of being thrown.
 */
package com.ralbevex.util;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.uri.Definition;
import com.ralbevex.cs.core.uri.Util;
import com.ralbevex.satellite.Satellite;
import com.zalralix.basic.common.GeneralListCopy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BlobUtil {
	
	private static final String THREE = "3";
	private static final String TWO = "2";
	private static final String ONE = "1";
	private static final String ATTACHMENT_FILENAME = "attachment; filename=";
	private static final String ABINARY_CHARSET_UTF_8 = "abinary; charset=UTF-8";
	private static final String MDT_TYPE = "MDT-Type";
	private static final String CONTENT_DISPOSITION = "Content-Disposition";
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String APPLICATION_UNKNOWN = "application/unknown";
	/**
	 * Shared logger for the error paths and for the debug trace written on every URL build.
	 */
	private static final Log log = LogFactory.getLog("oracle.wcsites.blobUtil");
	/**
	 * Same value as APPLICATION_UNKNOWN; getContentTypeFromName returns it whenever it cannot find
	 * a type.
	 */
	public static final String UNKNOWN = "application/unknown";
	/**
	 * Parameterized query: the extension is bound at index 0 after setElement ties that parameter
	 * to the extension column.
	 */
	private static final String SQL_MIMETYPE_QUERY = "SELECT * FROM MimeType WHERE extension=?";
	private static final String MIMETYPE_TABLE = "MimeType";
	private static final String extensionField = "extension";
	private static final String mimetypeField = "mimetype";
	private static final String owneridField = "ownerid";

	/**
	 * @param blobObject
	 * @param assetId
	 * @return blob URL
	 */
	public static String getBlobUrl(BlobObject blobObject, AssetId assetId) {
		// This overload needs no caller-supplied ICS and creates its own through Factory.newCS. If
		// creation throws, the filename is logged and an empty URL is returned.
		ICS ics;
		try {
			ics = Factory.newCS();
		} catch (Exception e) {
			log
					.error("cannot create ics in BlobUtil.getBlobUrl() returning empty url for the blob :"
							+ blobObject.getFilename());
			return "";
		}
		return getBlobUrl(ics, blobObject, assetId);
	}

	/**
	 * The AttributeDef parameter is not used. Use
	 * {@link #getBlobUrl(ICS, BlobObject, AssetId)}.
	 * 
	 * @param ics
	 * @param blobObject
	 * @param def
	 * @param assetId
	 * @return the blob URL
	 */
	public static String getBlobUrl(ICS ics, BlobObject blobObject,
			AttributeDef def, AssetId assetId) {
		// The def argument is ignored, so this call gives the same result as the three-argument
		// overload.
		return getBlobUrl(ics, blobObject, assetId);
	}

	public static String getBlobUrl(ICS ics, BlobObject blobObject,
			AssetId assetId) {
		// Passing a null content type makes the four-argument overload derive the type from the
		// filename.
		return getBlobUrl(ics, blobObject, assetId, null);
	}

	public static String getBlobUrl(ICS ics, BlobObject blobObject,
			AssetId assetId, String contentType) {
		// A blob with no address has no table to point at, so no URL can be built.
		if (null == blobObject.getBlobAddress()) {
			return "";
		}
		// The local names do not match their contents. The call below passes blobwhere and blobcol
		// in swapped positions, so the map-based overload receives the column name as blobCol and
		// the identifier value as blobWhere.
		String blobtable = blobObject.getBlobAddress().getTableName();
		String blobkey = blobObject.getBlobAddress().getIdentifierColumnName();
		String blobcol = blobObject.getBlobAddress().getIdentifier().toString();
		String blobwhere = blobObject.getBlobAddress().getColumnName();
		// The headers and the type lookup use the bare name: with separator "/", "docs/report.pdf"
		// becomes "report.pdf".
		String filename = removeDir(blobObject.getFilename());
		String encodedFileName = Util.encodeUTF8(filename);
		// The encoded name appears twice, as a quoted filename and as the UTF-8 filename*
		// parameter. For report.pdf this gives attachment;
		// filename="report.pdf";filename*=UTF-8''report.pdf.
		String headContentDisposition = (new StringBuilder())
		  .append(ATTACHMENT_FILENAME)
		  .append("\"")
		  .append(encodedFileName)
		  .append("\";")
		  .append("filename*=UTF-8''")
		  .append(encodedFileName)
		  .toString();
		Map<String, String> inputMap = new HashMap<String,String>();
		// With an asset, parentid takes the form asset-id:type, for example asset-42:X for id 42
		// of type X; _getParentIds later splits it on commas.
		if(assetId != null) {
			  inputMap.put("parentid",  new StringBuilder()
			  .append("asset")
			  .append("-")
			  .append(assetId.getId())
			  .append(":")
			  .append(assetId.getType())
			  .toString());
		}
		// An explicit content type takes precedence; otherwise the MimeType table is searched
		// using the file's extension.
		contentType = contentType == null ? getContentTypeFromName(ics, filename): contentType; 
		// The headers are numbered 1 to 3 without gaps because the map-based overload stops at the
		// first header number whose name is missing.
		inputMap.put("blobheadername1", CONTENT_TYPE);
		inputMap.put("blobheadervalue1", contentType == null ? APPLICATION_UNKNOWN
		  : contentType);
		inputMap.put("blobheadername2", CONTENT_DISPOSITION);
		inputMap.put("blobheadervalue2", headContentDisposition);
		inputMap.put("blobheadername3", MDT_TYPE);
		inputMap.put("blobheadervalue3", ABINARY_CHARSET_UTF_8);
		String url = getBlobUrl(ics, blobtable, blobkey, blobwhere, blobcol,
		  inputMap);
		log.debug("URL : " + url);
		return url;
	}

	public static String getBlobUrl(ICS ics, BlobObject blobObject) {
		// Without an asset no parentid entry is added, so the parent list stays empty.
		return getBlobUrl(ics, blobObject, (AssetId) null);
	}

	/**
	 * Method getBlobUrl
	 * 
	 * @param ics
	 * @param blobTable
	 * @param blobKey
	 * @param blobCol
	 * @param blobWhere
	 * @param paramMap
	 * @return a String that has the blob URL
	 */
	public static String getBlobUrl(ICS ics, String blobTable, String blobKey,
			String blobCol, String blobWhere, Map<String, String> paramMap) {
		// All four table coordinates are required. If any is null or empty, all four are logged
		// and an empty string is returned before Satellite is consulted.
		if (blobTable == null || blobTable.length() == 0 || blobKey == null
				|| blobKey.length() == 0 || blobCol == null
				|| blobCol.length() == 0 || blobWhere == null
				|| blobWhere.length() == 0) {
			log.error("cannot find mandatory parameter");
			log.error("BlobTable: " + blobTable);
			log.error("BlobKey: " + blobKey);
			log.error("BlobCol: " + blobCol);
			log.error("BlobWhere: " + blobWhere);
			return "";
		}
		log.debug("BlobTable: " + blobTable);
		log.debug("BlobKey: " + blobKey);
		log.debug("BlobCol: " + blobCol);
		log.debug("BlobWhere: " + blobWhere);
		log.debug("Parameter Map: " + paramMap);
		// Keys absent from paramMap read as null. classname falls back to
		// Satellite.IREFERENCE_BLOB, and Satellite resolves the container, satellite context and
		// export flag from the raw values.
		String blobheader = paramMap.get("blobheader");
		String classname = getClassName(paramMap.get("classname"));
		Definition.ContainerType container = Satellite
				.getContainerType(paramMap.get("container"));
		Definition.SatelliteContext satctx = Satellite.getSatelliteContext(ics,
				paramMap.get("satellite"));
		boolean bDoExport = Satellite.getDoExport(ics,
				paramMap.get("overridetype"));
		String parentid = paramMap.get("parentid");
		String csblobid = paramMap.get("csblobid");
		String cachecontrol = paramMap.get("cachecontrol");
		String blobnocache = paramMap.get("blobnocache");
		String assembler = paramMap.get("assembler");
		String scheme = paramMap.get("scheme");
		String authority = paramMap.get("authority");
		String fragment = paramMap.get("fragment");
		String service = paramMap.get("service");

		// The list starts empty so blobEndTag always gets a non-null list; _getParentIds returns a
		// list whenever its input is non-null.
		List<String> parentList = new ArrayList<String>();
		if (parentid != null) {
			parentList = _getParentIds(parentid);
		}
		log.debug("ParentList: " + parentList);
		Map<String,String> attributeMap = new HashMap<String,String>();
		// Walks blobheadername1, 2, … and stops at the first missing or empty name, so names after
		// a gap are ignored. A pair with an empty value is skipped but counting goes on, so the
		// stored numbers keep their positions: if value 2 is empty, only pairs 1 and 3 are kept.
		int i = 1;
		for (String blobHeaderName = paramMap.get("blobheadername" + i); blobHeaderName != null
				&& blobHeaderName.length() != 0; blobHeaderName = paramMap
				.get("blobheadername" + i)) {
			String blobHeaderValue = paramMap.get("blobheadervalue"
					+ i);
			if (blobHeaderValue == null || blobHeaderValue.length() == 0) {
				i++;
				log.debug("could not find value for blobheadervalue" + i);
			} else {
				attributeMap.put("blobheadername" + i, blobHeaderName);
				attributeMap.put("blobheadervalue" + i, blobHeaderValue);
				i++;
			}
		}

		log.debug("could not find blobheadername" + i);
		attributeMap.put("blobtable", blobTable);
		attributeMap.put("blobkey", blobKey);
		attributeMap.put("blobwhere", blobWhere);
		attributeMap.put("blobcol", blobCol);
		if (service != null)
			attributeMap.put("service", service);
		if (blobheader != null)
			attributeMap.put("blobheader", blobheader);
		// A caller-supplied blobnocache wins. Otherwise "true" is set when CacheManager.clientIsSS
		// reports the client is not a Satellite Server.
		if (blobnocache != null)
			attributeMap.put("blobnocache", blobnocache);
		else if (!CacheManager.clientIsSS(ics))
			attributeMap.put("blobnocache", "true");
		if (csblobid != null)
			attributeMap.put("csblobid", csblobid);
		log.debug("Classname: " + classname);
		log.debug("bDoExport: " + bDoExport);
		log.debug("Cachecontrol: " + cachecontrol);
		log.debug("Scheme: " + scheme);
		log.debug("Authority: " + authority);
		log.debug("Container: " + container);
		log.debug("Satellite Context: " + satctx);
		log.debug("Fragment: " + fragment);
		log.debug("Assembler: " + assembler);
		// The collected attributes and parent list go to Satellite.blobEndTag, whose result is
		// returned as the URL.
		return Satellite.blobEndTag(ics, classname, bDoExport, true,
				cachecontrol, scheme, authority, container, satctx, parentList,
				attributeMap, fragment, assembler);
	}

	/**
	 * Splits on commas, trims each token and keeps only those Utilities.goodString accepts.
	 * Returns null for null input. If tokenizing throws, the error is logged and the entries
	 * gathered so far are returned.
	 */
	private static List<String> _getParentIds(String idsAsString) {
		List<String> ret = null;
		if (null != idsAsString) {
			ret = new ArrayList<String>();
			try {
				StringTokenizer tokenizer = new StringTokenizer(idsAsString,
						",", false);
				while (tokenizer.hasMoreTokens()) {
					String s = tokenizer.nextToken().trim();
					if (Utilities.goodString(s)) {
						ret.add(s);
					}
				}
			} catch (NoSuchElementException exception) {
				log.error("NoSuchElementException creating a list from "
						+ idsAsString, exception);
			} catch (StringIndexOutOfBoundsException exception) {
				log.error(
						"StringIndexOutOfBoundsException creating a list from "
								+ idsAsString, exception);
			}
		}
		return ret;
	}

	private static String getClassName(String classname) {
		// A null or empty class name defaults to Satellite.IREFERENCE_BLOB.
		if (classname == null || classname.length() == 0)
			classname = Satellite.IREFERENCE_BLOB;
		return classname;
	}

	/**
	 * Method getContentTypeFromName
	 * 
	 * @param ics
	 * @param sFile
	 * @return a String that has the content-type of the file.
	 */
	public static String getContentTypeFromName(ICS ics, String sFile) {
		// Returns UNKNOWN for a null name, a name without a dot, a query with no rows, or any
		// exception during the lookup.
		if (sFile == null) {
			log.debug("filename is empty. Returning " + UNKNOWN);
			return UNKNOWN;
		}
		int index = sFile.lastIndexOf('.');

		if (index == -1) {
			log.debug("filename is does not have extension. Returning "
					+ UNKNOWN);
			return UNKNOWN;
		}
		// The extension is the text after the last dot, so "archive.tar.gz" gives "gz". It is
		// lowercased before binding, and "file." queries with an empty extension.
		String extension = sFile.substring(index + 1);

		PreparedStmt stmt = new PreparedStmt(SQL_MIMETYPE_QUERY,
				Collections.singletonList(MIMETYPE_TABLE));
		stmt.setElement(0, MIMETYPE_TABLE, extensionField);
		StatementParam param = stmt.newParam();
		param.setString(0, extension.toLowerCase());

		try {
			IList list = ics.SQL(stmt, param, true);
			if (!list.hasData()) {
				return UNKNOWN;
			}
			// Positions on the first row before reading the mimetype column.
			list.moveToRow(3, 1);
			return list.getValue(mimetypeField);
		} catch (Exception ex) {
			log
					.debug("could not find entry in MimeType table for extension  "
							+ extension.toLowerCase()
							+ ". Returning "
							+ UNKNOWN);
			return UNKNOWN;
		}
	}

	/**
	 * Method getContentTypeFromAttribute
	 * 
	 * @param ics
	 * @param attributeId
	 * @return a String that has the content-type-from Attribute.
	 */
	public static String getContentTypeFromAttribute(ICS ics, long attributeId,
			String assetType) {
		// Looks up the content type of an attribute. It returns null when the attribute type of
		// the asset type cannot be read or attributeId is 0. It returns application/unknown when
		// the query finds no row or fails.
		String tableName = null;
		try {
			tableName = AssetUtil.getAttributeType(ics,
					assetType);
		} catch (AssetAccessException e) {
			log
					.debug("Returning null .Exception getting attributetype for assettype "
							+ assetType);
			return null;
		}
		// The zero-id check comes after the attribute-type lookup, so that lookup always runs
		// first.
		if (attributeId == 0) {
			log.debug("attribute id is null returning null");
			return null;
		}

		// The table name is the lowercased attribute type plus "_extension", so attribute type
		// "Foo_A" gives foo_a_extension; rows are matched by ownerid.
		String sql = "SELECT contenttype,enginename FROM "
				+ tableName.toLowerCase() + "_extension WHERE ownerid=?";
		PreparedStmt stmt = new PreparedStmt(sql, Collections
				.singletonList(tableName.toLowerCase()));
		stmt.setElement(0, tableName.toLowerCase(), owneridField);
		StatementParam param = stmt.newParam();
		// The attribute id is bound as a long at index 0, which setElement tied to the ownerid
		// column.
		param.setLong(0, attributeId);

		try {
			IList list = ics.SQL(stmt, param, true);
			if (!list.hasData())
				return APPLICATION_UNKNOWN;

			list.moveToRow(3, 1);
			return list.getValue("contenttype");
		} catch (Exception ex) {
			log.debug("cannot find content type in the table " + tableName
					+ " for id : " + attributeId);
			return APPLICATION_UNKNOWN;
		}

	}

	/**
	 * Method getFileName
	 * 
	 * @param sFileName
	 * @return a String that has the filename.
	 */
	public static String getFileName(String sFileName) {
		// Public entry point to removeDir.
		return removeDir(sFileName);
	}

	/**
	 * Method removeDir
	 * 
	 * @param sFileName
	 * @return a String that has the filename.
	 */
	private static String removeDir(String sFileName) {
		if (sFileName == null)
			return null;
		// The separator comes from nioUtil for this name's path. Everything up to the last
		// separator is dropped unless the separator is the final character: with "/", "a/b.txt"
		// becomes "b.txt" but "a/b/" is returned unchanged. Null input gives null.
		String separator = nioUtil.getSeparator(nioPath.get(sFileName));
		int indexPos = sFileName.lastIndexOf(separator);
		if (indexPos != -1 && indexPos != sFileName.length() - 1)
			sFileName = sFileName.substring(indexPos + 1);
		return sFileName;
	}

	/**
	 * Method getURLColumnBytes
	 * 
	 * @param ics
	 * @param tablename
	 * @param colname
	 * @param id
	 * @return URL column bytes from the blob.
	 */
	public static byte[] getURLColumnBytes(ICS ics, String tablename,
			String colname, String id) {
		IList list;
		// The id is concatenated into the SQL text, so only non-empty strings of digits reach the
		// query; any other id returns null.
		if (id.matches("[0-9]+")) {
			try {
				String sql = "SELECT " + colname + " AS urldata FROM "
						+ tablename + " WHERE " + "id" + "=" + id;
				StringBuffer sb = new StringBuffer();

				list = ics.SQL(tablename, sql, null, -1, true, sb);

				// The result is copied into a GeneralListCopy and placed on its first row, and
				// that row's bytes are read. Any exception prints a stack trace and returns null.
				GeneralListCopy newList = new GeneralListCopy(
						list, true);
				newList.moveTo(1);
				return newList.getFileData(colname);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}
}
