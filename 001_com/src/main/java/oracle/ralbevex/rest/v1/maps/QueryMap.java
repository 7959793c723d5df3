/*
 * Holds a query result as a "resultSet" list of rows, created empty in the constructor, where each
 * row maps a column name to a string value. addRow appends rows in call order and returns the same
 * row.
 */
package oracle.ralbevex.rest.v1.maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class represents a query result as a list of rows (the resultSet).
 * It is defined as an asset because it extends AssetMap.
 */
public class QueryMap extends AssetMap {
  private static String RESULT_SET = "resultSet";

  public QueryMap() {
    
    put(RESULT_SET, new ArrayList<Map<String, String>>());
    
  }

  @SuppressWarnings("unchecked")
  public Map<String, String> addRow(Map<String, String> row) {
      List<Map<String, String>> resultSet = (List<Map<String, String>>) get(RESULT_SET);
      resultSet.add(row);
      return row;
  }
}
