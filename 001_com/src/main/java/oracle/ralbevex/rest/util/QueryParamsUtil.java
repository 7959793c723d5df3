/*
 * Puts comma- and semicolon-separated query parameter values into a fixed lexicographic order, so
 * the same request written with its values in a different order yields the same string. Every
 * public method returns null for null input. Otherwise it splits the value, sorts the parts and
 * rejoins them with the same delimiter. sortFieldsParam also sorts the attribute list inside each
 * field before it sorts the fields themselves.
 */
package oracle.ralbevex.rest.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 *  Utility class to help perform various operations over the Query Parameters of a resource
 */
public class QueryParamsUtil {

  public static final String OPENING_DELIMITER = "(";
  public static final String CLOSING_DELIMITER = ")";
  public static final String DELIMITER_FOR_ATTRIBUTES = ",";
  public static final String DELIMITER_FOR_FIELDS = ";";
  private static final String NOT_OPERATOR = "!";


  /**
   * Splits on the delimiter, sorts the parts in natural String order and rejoins them, so "b,a,c"
   * with "," becomes "a,b,c".
   */
  private static String sortQueryParam(String queryParam, String delimiter) {
    List<String> queryParamList = Arrays.asList(queryParam.split(delimiter));
    Collections.sort(queryParamList);
    return StringUtils.join(queryParamList, delimiter);
  }

  /**
   * Sorts the given list in place, so the caller's list is reordered too.
   */
  private static String sortQueryParam(List<String> queryParamList, String delimiter) {
    Collections.sort(queryParamList);
    return StringUtils.join(queryParamList, delimiter);
  }

  /**
   * Sorts the fields, and the attributes inside each field's parentheses or after a leading
   * not operator.
   */
  public static String sortFieldsParam(String fieldsParam) {

    if (null == fieldsParam) {
      return fieldsParam;
    }

    // Arrays.asList gives a fixed-size list backed by the split array, so elements can be replaced
    // with set but not added or removed.
    List<String> fieldsList = Arrays.asList(fieldsParam.split(DELIMITER_FOR_FIELDS));

    for (String fieldValue : fieldsList) {
      if (fieldValue.contains(OPENING_DELIMITER)) {

        int startIndex = fieldValue.indexOf(OPENING_DELIMITER);

        // Keeps the prefix up to and including "(", sorts what lies between it and the last
        // character, and closes with ")", so "c(z,y)" becomes "c(y,z)".
        fieldsList.set(
          fieldsList.indexOf(fieldValue),
          fieldValue.substring(0, startIndex + 1)
            + sortQueryParam(
              fieldValue.substring(startIndex + 1, fieldValue.length() - 1),
              DELIMITER_FOR_ATTRIBUTES) + CLOSING_DELIMITER);
      } else {
        // A field starting with "!" keeps it in front and sorts the rest, so "!b,a" becomes
        // "!a,b".
        String sortString =
          fieldValue.contains(NOT_OPERATOR)
            ? NOT_OPERATOR + sortQueryParam(fieldValue.substring(1), DELIMITER_FOR_ATTRIBUTES)
            : sortQueryParam(fieldValue, DELIMITER_FOR_ATTRIBUTES);

        fieldsList.set(fieldsList.indexOf(fieldValue), sortString);
      }
    }

    // Sorts the rewritten fields last, so "b,a;c(z,y)" ends as "a,b;c(y,z)".
    return sortQueryParam(fieldsList, DELIMITER_FOR_FIELDS);
  }

  public static String sortExpandParam(String expandParam) {

    if (null == expandParam) {
      return expandParam;
    }

    return sortQueryParam(expandParam, DELIMITER_FOR_ATTRIBUTES);
  }

  public static String sortSegments(String segmentParam) {
    if (null == segmentParam) {
      return null;
    }
    return sortQueryParam(segmentParam, DELIMITER_FOR_ATTRIBUTES);
  }

  public static String sortLinks(String links) {
    if (null == links) {
      return null;
    }
    return sortQueryParam(links, DELIMITER_FOR_ATTRIBUTES);
  }

  public static String sortCodeParam(String codeParam) {
    if (null == codeParam) {
      return null;
    }
    return sortQueryParam(codeParam, DELIMITER_FOR_ATTRIBUTES);
  }
}
