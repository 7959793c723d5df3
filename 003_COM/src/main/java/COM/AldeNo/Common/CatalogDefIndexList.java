/*
 * Presents a table's index rows as a virtual list with the columns NON_UNIQUE, INDEX_NAME, TYPE,
 * COLUMN_NAME and ORDINAL_POSITION. The constructor copies the supplied String[] rows, and
 * getValue maps a label to a position within the row at the base list's 1-based current row. The
 * label order differs from the row layout: each row holds index name, type, column name,
 * non-unique flag and ordinal position at positions 0 through 4.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Util.AbstractList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** CatalogDefIndexList - a virtual list describing the indices of a table */
public class CatalogDefIndexList extends AbstractList {
    /** the index name index */
    private static final int m_iIndexName = 0;
    /** the type index */
    private static final int m_ShortType = 1;
    /** the column name index */
    private static final int m_iColumnName = 2;
    /** the non-unique index */
    private static final int m_BooleanNonUnique = 3;
    /** the ordinal position index */
    private static final int m_ordinalPosition = 4;
    /** the label list */
    private static final List<String> m_aLabel = new ArrayList<String>(5);
    /** the label map */
    private static final Map<String, Integer> m_mLabel;

    static {
        m_aLabel.add("NON_UNIQUE");
        m_aLabel.add("INDEX_NAME");
        m_aLabel.add("TYPE");
        m_aLabel.add("COLUMN_NAME");
        m_aLabel.add("ORDINAL_POSITION");
        m_mLabel = new HashMap<String, Integer>(5);
        // Maps each label to its position within a stored row, so NON_UNIQUE reads position 3 even
        // though it is listed first.
        m_mLabel.put("NON_UNIQUE", new Integer(m_BooleanNonUnique));
        m_mLabel.put("INDEX_NAME", new Integer(m_iIndexName));
        m_mLabel.put("TYPE", new Integer(m_ShortType));
        m_mLabel.put("COLUMN_NAME", new Integer(m_iColumnName));
        m_mLabel.put("ORDINAL_POSITION", new Integer(m_ordinalPosition));
    }

    /** the virtual list */
    private final List m_oList;

    /**
     * constructor
     * 
     * @param sName the name to reference
     * @param indices the index rows
     * @param index_count the number of indices
     */
    public CatalogDefIndexList(String sName, ArrayList<String[]> indices,
            int index_count) {
        // index_count becomes the base list's row count; it is passed in separately from the
        // number of rows actually supplied.
        super(m_aLabel, sName, index_count);

        m_oList = new ArrayList();
        // Rows are copied into a new list, so later changes to the caller's list don't affect this
        // one, but the String[] arrays themselves are shared.
        for (Iterator iterator = indices.iterator(); iterator.hasNext();) {
            String[] index = (String[]) iterator.next();
            m_oList.add(index);
        }
    }

    /**
     * clone the list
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
     * @exception NoSuchFieldException if sColumn is unknown
     */
    @Override
    public String getValue(String sColumn) throws NoSuchFieldException {
        String result = null;
        Integer iLabel;

        // Only unknown labels throw; for a known label, any failure below yields null.
        if ((iLabel = (Integer) m_mLabel.get(sColumn)) == null) {
            throw (new NoSuchFieldException(sColumn));
        }

        try {
            // currentRow() is 1-based, so row 1 reads element 0; an out-of-range row or a short
            // array gives null.
            String[] asRow = (String[]) m_oList.get(currentRow() - 1);

            result = asRow[iLabel.intValue()];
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
            // Only position 0, the index name, is compared, ignoring case, and the search stops at
            // the first match.
            result = asRow[0].equalsIgnoreCase(sItem);
        }

        return (result);
    }
}
