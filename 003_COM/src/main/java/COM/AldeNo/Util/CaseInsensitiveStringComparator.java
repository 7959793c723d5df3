package COM.AldeNo.Util;

import java.util.Comparator;

/**
 * Orders strings ignoring case, and strings that differ only in case in their natural order.
 */
public final class CaseInsensitiveStringComparator implements Comparator<String>
{
	private static final CaseInsensitiveStringComparator INSTANCE = new CaseInsensitiveStringComparator();

	private CaseInsensitiveStringComparator()
	{
	}

	public static CaseInsensitiveStringComparator getInstance()
	{
		return INSTANCE;
	}

	public int compare(String a, String b)
	{
		int d = a.compareToIgnoreCase(b);
		return d != 0 ? d : a.compareTo(b);
	}
}
