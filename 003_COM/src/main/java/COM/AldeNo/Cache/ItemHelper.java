/*
 * Helpers over the items a page recorded as its dependencies.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Interfaces.IItem;
import COM.AldeNo.Interfaces.IItemList;

import java.util.Date;
import java.util.Iterator;

public final class ItemHelper
{
	private ItemHelper()
	{
	}

	/**
	 * A cached page must expire when one of its items starts or stops being shown: the result is
	 * the earliest of expire and the items' start and end dates still to come.
	 * @param items the page's items, or null
	 * @param expire the expiry date of the page's cache settings, or null for none
	 * @return the earliest date
	 */
	public static Date getEarliestDate(IItemList items, Date expire)
	{
		Date result = expire;
		if (items == null)
			return result;
		Date now = new Date();
		for (Iterator it = items.getList(); it != null && it.hasNext();) {
			Object o = it.next();
			if (!(o instanceof IItem))
				continue;
			IItem item = (IItem) o;
			result = earlier(result, item.getStartDate(), now);
			result = earlier(result, item.getEndDate(), now);
		}
		return result;
	}

	private static Date earlier(Date current, Date candidate, Date now)
	{
		if (candidate == null || !candidate.after(now))
			return current;
		return current == null || candidate.before(current) ? candidate : current;
	}
}
