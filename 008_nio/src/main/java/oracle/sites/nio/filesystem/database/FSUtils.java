/*
 * Helpers of the database file system: turns a glob into the regular expression that
 * getPathMatcher compiles. "*" matches within one name, "**" across names, "?" one character of a
 * name, "[...]" a bracket expression ("[!...]" negated), "{a,b}" one of the choices; every other
 * character matches itself.
 */
package oracle.sites.nio.filesystem.database;

class FSUtils {

  private static final String REGEX_META = ".^$+{[]|()\\";

  static String toRegexPattern(String glob) {
    StringBuilder regex = new StringBuilder("^");
    boolean inGroup = false;
    for (int i = 0; i < glob.length(); i++) {
      char c = glob.charAt(i);
      switch (c) {
      case '\\':
        // An escaped character matches itself.
        if (++i < glob.length()) {
          appendLiteral(regex, glob.charAt(i));
        }
        break;
      case '*':
        if (i + 1 < glob.length() && glob.charAt(i + 1) == '*') {
          regex.append(".*");
          i++;
        } else {
          regex.append("[^/]*");
        }
        break;
      case '?':
        regex.append("[^/]");
        break;
      case '[':
        regex.append('[');
        if (i + 1 < glob.length() && glob.charAt(i + 1) == '!') {
          regex.append('^');
          i++;
        }
        while (++i < glob.length() && glob.charAt(i) != ']') {
          char b = glob.charAt(i);
          if (b == '\\' || b == '[' || b == '^' || b == '&') {
            regex.append('\\');
          }
          regex.append(b);
        }
        regex.append(']');
        break;
      case '{':
        regex.append("(?:");
        inGroup = true;
        break;
      case '}':
        regex.append(inGroup ? ")" : "\\}");
        inGroup = false;
        break;
      case ',':
        regex.append(inGroup ? "|" : ",");
        break;
      default:
        appendLiteral(regex, c);
      }
    }
    return regex.append('$').toString();
  }

  private static void appendLiteral(StringBuilder regex, char c) {
    if (REGEX_META.indexOf(c) >= 0) {
      regex.append('\\');
    }
    regex.append(c);
  }
}
