/*
 * Rows answered by revision tracking, each a map of column to value, as a list; DumpAsTable gives
 * them as an HTML table.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Common.FSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RTResultSet extends FSet
{
	public RTResultSet(String sName, List<String> columns, List<Map<String, String>> rows)
	{
		rename(sName);
		colnames = new ArrayList(columns);
		allocStorage(Math.max(rows.size(), 1), colnames.size());
		for (int r = 0; r < rows.size(); r++)
			for (Map.Entry<String, String> e : rows.get(r).entrySet())
				if (colnames.contains(e.getKey()))
					setValue(e.getKey(), r + 1, e.getValue());
		rowcount = rows.size();
	}

	/**
	 * @return the rows as an HTML table with a header row of the column names
	 */
	public String DumpAsTable()
	{
		StringBuilder sb = new StringBuilder("<table border=\"1\">\n<tr>");
		for (Object c : colnames)
			sb.append("<th>").append(escape((String) c)).append("</th>");
		sb.append("</tr>\n");
		for (int r = 1; r <= rowcount; r++) {
			sb.append("<tr>");
			for (Object c : colnames) {
				Object v = getValue((String) c, r);
				sb.append("<td>").append(v == null ? "" : escape(v.toString())).append("</td>");
			}
			sb.append("</tr>\n");
		}
		return sb.append("</table>\n").toString();
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
