/*
 * Describes the columns of an ftDBTable as a virtual list with the labels COLNAME, COLTYPE,
 * COLSIZE, KEY and FOREIGN. The constructor walks the table's comma-separated column list once and
 * builds a name/type/size row for each column. It stores the table key and foreign flag once for
 * the whole list. getValue answers KEY and FOREIGN from those fields for any row, and reads the
 * other labels from the row at the base list's 1-based current row.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Util.AbstractList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * CatalogDefList - in the spirit of the old sslist, generate a virtual list for ELEMENTCATALOG tables
 */
public class CatalogDefList extends AbstractList {
    /**
     * the column name index
     */
    private static final int m_iNameIndex = 0;
    /**
     * the column type index
     */
    private static final int m_iTypeIndex = 1;
    /**
     * the column size index
     */
    private static final int m_iSizeIndex = 2;
    /**
     * the key index
     */
    private static final int m_iKeyIndex = 3;
    /**
     * the foreign index
     */
    private static final int m_iForeignIndex = 4;
    /**
     * the label list
     */
    private static final List m_aLabel = new ArrayList(5);
    /**
     * the label map
     */
    private static final Map m_mLabel;

    static {
        m_aLabel.add("COLNAME");
        m_aLabel.add("COLTYPE");
        m_aLabel.add("COLSIZE");
        m_aLabel.add("KEY");
        m_aLabel.add("FOREIGN");
        m_mLabel = new HashMap();
        m_mLabel.put("COLNAME", new Integer(m_iNameIndex));
        m_mLabel.put("COLTYPE", new Integer(m_iTypeIndex));
        m_mLabel.put("COLSIZE", new Integer(m_iSizeIndex));
        m_mLabel.put("KEY", new Integer(m_iKeyIndex));
        m_mLabel.put("FOREIGN", new Integer(m_iForeignIndex));
    }

    /**
     * the virtual list
     */
    private final List m_oList;
    /**
     * string representation of key
     */
    private final String m_sKey;
    /**
     * element has foreign asset reference(s)?
     */
    private final boolean m_bForeign;

    /**
     * constructor
     *
     * @param sName      the name to reference
     * @param oftDBTable the table to describe
     */
    public CatalogDefList(String sName, ftDBTable oftDBTable) {
        // The base row count comes from getColumnCount while rows are built from whatlist; if the
        // two differ, rows past the built list read as null.
        super(m_aLabel, sName, oftDBTable.getColumnCount());

        m_oList = new ArrayList(oftDBTable.getColumnCount());
        String sKey;

        // A table with no key reports "Unknown " as KEY, trailing space included.
        if ((sKey = oftDBTable.getKey()) == null) {
            sKey = "Unknown ";
        }
        m_sKey = sKey;
        m_bForeign = oftDBTable.foreign();

        String sColumnList = oftDBTable.whatlist();
        // Tokens are taken exactly as they appear between commas; surrounding spaces are not
        // trimmed.
        Enumeration enumeration = new StringTokenizer(sColumnList, ",");

        while (enumeration.hasMoreElements()) {
            String sColumn = (String) enumeration.nextElement();
            int iIndex = oftDBTable.findCol(sColumn);
            String sSize = Integer.toString(oftDBTable.getColSize(sColumn));
            String sType;

            // Checks run in this order and the first match wins, so an upload field is labeled
            // upload even if another check would also hold. fieldIsUpload takes the column name,
            // while the rest take the index from findCol.
            if (oftDBTable.fieldIsUpload(sColumn)) {
                sType = " (upload):";
            } else if (oftDBTable.fieldIsDateTime(iIndex)) {
                sType = "(date/time)";
            } else if (oftDBTable.fieldIsText(iIndex)) {
                sType = "(text)";
            } else if (oftDBTable.fieldIsBinary(iIndex)) {
                sType = "(binary)";
            } else if (oftDBTable.fieldIsNumber(iIndex)) {
                sType = "(integer)";
            } else if (oftDBTable.fieldIsDouble(iIndex)) {
                sType = "(double)";
            } else {
                sType = "Unknown ";
            }

            // Rows hold only three entries; KEY and FOREIGN are never read from them.
            m_oList.add(new String[]{sColumn, sType, sSize});
        }
    }

    /**
     * clone the list
     *
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return (super.clone());
    }

    /**
     * get a value
     *
     * @param sColumn the column name
     * @return the column value
     * @throws java.lang.NoSuchFieldException if sColumn is unknown
     */
    @Override
    public String getValue(String sColumn) throws NoSuchFieldException {
        String result = null;
        Integer iLabel;

        if ((iLabel = (Integer) m_mLabel.get(sColumn)) == null) {
            throw (new NoSuchFieldException(sColumn));
        }

        try {
            switch (iLabel.intValue()) {
                // KEY and FOREIGN give the same answer for every row, including when the current
                // row is out of range.
                case m_iKeyIndex:
                    result = m_sKey;
                    break;
                case m_iForeignIndex:
                    // FOREIGN is rendered as the text "true" or "false".
                    result = (new Boolean(m_bForeign)).toString();
                    break;
                default:
                    // currentRow() is 1-based; an out-of-range row yields null through the catch
                    // below rather than an exception.
                    String[] asRow = (String[]) m_oList.get(currentRow() - 1);

                    result = asRow[iLabel.intValue()];
                    break;
            }
        } catch (Exception ignore) {
        }

        return (result);
    }

    /**
     * is a given item in the list
     *
     * @param sItem the item to search for
     * @return true if found
     */
    @Override
    public final boolean stringInList(String sItem) {
        boolean result = false;
        Iterator iterator = m_oList.iterator();

        while ((!result) && (iterator.hasNext())) {
            String[] asRow = (String[]) iterator.next();

            // Matching uses only the column name and ignores case.
            result = asRow[0].equalsIgnoreCase(sItem);
        }

        return (result);
    }
}
