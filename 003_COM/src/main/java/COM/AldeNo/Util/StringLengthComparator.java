package COM.AldeNo.Util;

import java.util.Comparator;

/**
 * Orders strings longest first, and strings of equal length in their natural order, so that a
 * name is handled before the shorter names it starts with.
 */
public final class StringLengthComparator implements Comparator<String>
{
	public static final StringLengthComparator COMPARATOR = new StringLengthComparator();

	private StringLengthComparator()
	{
	}

	public int compare(String a, String b)
	{
		int d = b.length() - a.length();
		return d != 0 ? d : a.compareTo(b);
	}
}
