/*
 * One row of a tracked table as it was at a revision, with the table's columns.
 */
package COM.AldeNo.RevisionTracking;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RetrievedResultSet extends RTResultSet
{
	public RetrievedResultSet(String sName, List<String> columns, Map<String, String> row)
	{
		super(sName, columns, Collections.singletonList(row));
	}
}
