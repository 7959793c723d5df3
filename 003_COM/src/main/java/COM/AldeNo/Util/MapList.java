/*
 * Presents a map as a list with two columns, "key" and "value", one row per entry, read at the
 * inherited currentRow position.
 */
package COM.AldeNo.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>MapList exposes the entries of a Map as a list with "key" and "value" columns.</p>
 */
public class MapList extends AbstractList {

	private static final int m_iKey   = 0;
	private static final int m_iValue = 1;

	private static final Map m_mLabel = new HashMap();

	static {
		m_mLabel.put("key",   new java.lang.Integer(m_iKey));
		m_mLabel.put("value", new java.lang.Integer(m_iValue));
	}

	// all the map entries

	private Object[] m_aObject;
	
	
	/**
	 * <p>Constructor which takes an Map and create a list 
	 *    with the specified name.</p>
	 * @param sName name of the query
	 * @param oMap Map to iterate over
	 */
	public MapList(String sName, Map oMap) {
		super(m_mLabel.keySet(), sName, oMap.size());
		// Entries are copied into an array once, in the map's iteration order, and the row count
		// passed up is the map size at that moment.
		m_aObject = oMap.entrySet().toArray();
	}

	/**
	 * <p>Get a clone of the list</p>
	 */
	public Object clone()
		throws CloneNotSupportedException {
		return super.clone();
	}

	public void flush() {
	    super.flush();
	    m_aObject = null;
	}

	/**
	 * <p>Get the value of the specified column of the current position in the list</p>
	 */

	public String getValue(String columname) throws NoSuchFieldException {
		String result = null;
		Integer iLabel;
		if((iLabel = (java.lang.Integer)m_mLabel.get(columname)) == null)
			throw new NoSuchFieldException(columname);
		try {
			int iIndex;
			// Rows are 1-based: row 1 reads m_aObject[0], and row 0 or below gives null. Null keys
			// or values also give null, as does any failure such as reading after flush cleared
			// the array; only an unknown column throws.
			if ((iIndex = currentRow()) > 0) {
			    java.util.Map.Entry oEntry = (java.util.Map.Entry)m_aObject[iIndex-1];
				switch(iLabel.intValue()) {
				case m_iKey:
					Object oObject;
					if ((oObject = oEntry.getKey()) != null) {
						result = oObject.toString();
					}
					break;
				case m_iValue:
					if ((oObject = oEntry.getValue()) != null) {
						result = oObject.toString();
					}
					break;
				}
			}
		}
		catch (Exception e) {
		}
		return result;
	}
	
}
