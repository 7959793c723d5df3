package COM.AldeNo.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Matches strings against wildcard patterns: "*" stands for any run of characters without '/',
 * "**" for any run of characters, and "\" makes the next character literal. A pattern is compiled
 * once into an int array and can then be matched many times; a match puts the whole string under
 * "0" and the text each wildcard took under "1", "2" and so on into the given map.
 */
public class WildcardPattern
{
	private static final int STAR = -1;
	private static final int DOUBLE_STAR = -2;

	/**
	 * @return the compiled form of the pattern
	 */
	public int[] compilePattern(String pattern)
	{
		int[] code = new int[pattern.length()];
		int n = 0;
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '\\' && i + 1 < pattern.length())
			{
				code[n++] = pattern.charAt(++i);
			}
			else if (c == '*')
			{
				if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '*')
				{
					i++;
					code[n++] = DOUBLE_STAR;
				}
				else
				{
					code[n++] = STAR;
				}
			}
			else
			{
				code[n++] = c;
			}
		}
		int[] result = new int[n];
		System.arraycopy(code, 0, result, 0, n);
		return result;
	}

	/**
	 * @param map receives the whole string under "0" and the wildcard matches under "1", "2", ...
	 * @return true if the whole string matches the compiled pattern
	 */
	public boolean matchPattern(Map map, String data, int[] expr)
	{
		List<String> groups = new ArrayList<String>();
		if (!match(data, 0, expr, 0, groups))
			return false;
		map.put("0", data);
		for (int i = 0; i < groups.size(); i++)
			map.put(Integer.toString(i + 1), groups.get(i));
		return true;
	}

	private boolean match(String data, int d, int[] expr, int e, List<String> groups)
	{
		if (e == expr.length)
			return d == data.length();
		int token = expr[e];
		if (token == STAR || token == DOUBLE_STAR)
		{
			// Try the longest run first, so a wildcard takes as much as it can.
			int end = d;
			while (end < data.length() && (token == DOUBLE_STAR || data.charAt(end) != '/'))
				end++;
			for (int k = end; k >= d; k--)
			{
				groups.add(data.substring(d, k));
				if (match(data, k, expr, e + 1, groups))
					return true;
				groups.remove(groups.size() - 1);
			}
			return false;
		}
		return d < data.length() && data.charAt(d) == token && match(data, d + 1, expr, e + 1, groups);
	}
}
