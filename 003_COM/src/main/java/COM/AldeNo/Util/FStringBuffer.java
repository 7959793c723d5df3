package COM.AldeNo.Util;

/**
 * Growable character buffer with search and in-place replacement. The replace methods report
 * whether they changed the text, either as their result or through a BoolStatus.
 */
public class FStringBuffer
{
	private final StringBuilder m_sb;

	public FStringBuffer()
	{
		m_sb = new StringBuilder();
	}

	public FStringBuffer(String s)
	{
		m_sb = new StringBuilder(s == null ? "" : s);
	}

	public FStringBuffer(byte[] ab)
	{
		this(ab == null ? null : new String(ab));
	}

	public FStringBuffer append(Object o)
	{
		m_sb.append(o);
		return this;
	}

	public FStringBuffer append(String s)
	{
		m_sb.append(s);
		return this;
	}

	/**
	 * Inserts the text before the current contents.
	 */
	public FStringBuffer prepend(String s)
	{
		m_sb.insert(0, s);
		return this;
	}

	public int length()
	{
		return m_sb.length();
	}

	public void setLength(int n)
	{
		m_sb.setLength(n);
	}

	public int indexOf(String s)
	{
		return m_sb.indexOf(s);
	}

	public int indexOf(String s, int from)
	{
		return m_sb.indexOf(s, from);
	}

	public String substring(int start)
	{
		return m_sb.substring(start);
	}

	public String substring(int start, int end)
	{
		return m_sb.substring(start, end);
	}

	/**
	 * Replaces every occurrence of what with to.
	 *
	 * @return true if anything was replaced
	 */
	public boolean replaceAll(String what, String to)
	{
		return replaceAll(0, what, to);
	}

	/**
	 * Replaces every occurrence of what with to; bs.value tells whether anything was replaced.
	 */
	public void replaceAll(String what, String to, BoolStatus bs)
	{
		bs.value = replaceAll(0, what, to);
	}

	/**
	 * Replaces every occurrence of what at or after start with to; bs.value tells whether
	 * anything was replaced.
	 */
	public void replaceAll(int start, String what, String to, BoolStatus bs)
	{
		bs.value = replaceAll(start, what, to);
	}

	/**
	 * Replaces the first occurrence of what with to; bs.value tells whether it was found.
	 */
	public void replaceString(String what, String to, BoolStatus bs)
	{
		int i = m_sb.indexOf(what);
		bs.value = i >= 0;
		if (bs.value)
			m_sb.replace(i, i + what.length(), to == null ? "" : to);
	}

	private boolean replaceAll(int start, String what, String to)
	{
		if (what == null || what.length() == 0 || what.equals(to))
			return false;
		if (to == null)
			to = "";
		boolean bChanged = false;
		int i = m_sb.indexOf(what, start);
		while (i >= 0)
		{
			m_sb.replace(i, i + what.length(), to);
			bChanged = true;
			i = m_sb.indexOf(what, i + to.length());
		}
		return bChanged;
	}

	public String toString()
	{
		return m_sb.toString();
	}
}
