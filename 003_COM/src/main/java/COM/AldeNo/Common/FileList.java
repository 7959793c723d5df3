/*
 * Presents a list of file path strings as a table with the columns NAME, DIR, SIZE and FULLNAME,
 * computing each value from the file system for the current row. Rows from the base class are
 * 1-based, so row n reads entry n-1 of the list.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Util.AbstractList;
import COM.AldeNo.Util.ftUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sites.nio.nioPath;

public class FileList extends AbstractList {
	private final static int m_iFolder = 0;
	private final static int m_iName = 1;
	private final static int m_iPath = 2;
	private final static int m_iSize = 3;
	/**
	 * Maps each column label to the index that the switch in getValue uses.
	 */
	private final static Map m_mLabel = new HashMap();

	private final List m_oList;

	static {
		m_mLabel.put("NAME", new Integer(m_iName));
		m_mLabel.put("DIR", new Integer(m_iFolder));
		m_mLabel.put("SIZE", new Integer(m_iSize));
		m_mLabel.put("FULLNAME", new Integer(m_iPath));
	}

	public FileList(String sName, List oList) {
		super(m_mLabel.keySet(), sName, oList.size());
		m_oList = oList;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getValue(String sColumn) throws NoSuchFieldException {
		String result = null;
		Integer iLabel;

		if ((iLabel = (Integer)m_mLabel.get(sColumn)) == null) {
			throw new NoSuchFieldException(sColumn);
		}
		try {
			int iIndex;
			String sFile;
			Path oFile;

			// Row 0, a null entry or any file-system failure, such as SIZE of a missing file,
			// yields null instead of an exception; FULLNAME is the absolute path as a URI string.
			if ((iIndex = currentRow()) > 0 && (sFile = (String)m_oList.get(iIndex - 1)) != null) {
				oFile = nioPath.get(sFile);

				switch (iLabel.intValue()) {
				case m_iFolder:
					result = new Boolean(Files.isDirectory(oFile)).toString();
					break;
				case m_iName:
					result = oFile.getFileName().toString();
					break;
				case m_iPath:
					result = oFile.toAbsolutePath().toUri().toString();
					break;
				case m_iSize:
					result = Long.toString(Files.size(oFile));
					break;
				default:
					break;
				}
			}
		} catch (Exception ignore) {
		}
		return result;
	}

	public final boolean stringInList(String sItem) {
		// Matches the item after ftUtil.osSafeSpec, using the platform's file-name case rule.
		return ftUtil.ItemInList(ftUtil.osSafeSpec(sItem), m_oList, ftUtil.osIgnoreFileCase());
	}
}
