package COM.AldeNo.Util;

import java.util.HashMap;

/**
 * A name pattern in which "*" stands for any run of characters, compiled once and matched against
 * many names.
 */
public final class Pattern
{
	private static final WildcardPattern s_wildcard = new WildcardPattern();

	private final int[] m_code;

	private Pattern(String pattern)
	{
		m_code = s_wildcard.compilePattern(pattern.replace("*", "**"));
	}

	public static Pattern compile(String pattern)
	{
		return new Pattern(pattern);
	}

	/**
	 * @return the match of the name against this pattern
	 */
	public Matcher matcher(String name)
	{
		return new Matcher(name);
	}

	/**
	 * The match of one name against the pattern.
	 */
	public final class Matcher
	{
		private final String m_name;

		private Matcher(String name)
		{
			m_name = name;
		}

		/**
		 * @return true if the whole name matches the pattern
		 */
		public boolean matches()
		{
			return s_wildcard.matchPattern(new HashMap(), m_name, m_code);
		}
	}
}
