package COM.AldeNo.Util;

import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A set of points in time, written "hours:minutes:seconds weekdays/years/months/days". Each field
 * is "*" for any value or a comma-separated list of values and ranges ("1-5"); hours run 0-23,
 * weekdays 0-6 from Sunday, months 1-12 and days 1-31. "0:30:0 1-5/*&#47;*&#47;*" is 00:30:00 on
 * every weekday. Used for the run times of timed events and the expiry of cached pages.
 */
public final class TimePattern
{
	private final BitSet hours, minutes, seconds, weekdays, years, months, days;

	private TimePattern(BitSet hours, BitSet minutes, BitSet seconds, BitSet weekdays, BitSet years,
			BitSet months, BitSet days)
	{
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.weekdays = weekdays;
		this.years = years;
		this.months = months;
		this.days = days;
	}

	/**
	 * @throws IllegalArgumentException if the pattern is not valid
	 */
	public static TimePattern valueOf(String s) throws IllegalArgumentException
	{
		if (s == null)
			throw new IllegalArgumentException("No time pattern");
		String[] parts = s.trim().split("\\s+");
		if (parts.length != 2)
			throw new IllegalArgumentException("Time pattern needs a time and a date part: " + s);
		String[] t = parts[0].split(":", -1);
		String[] d = parts[1].split("/", -1);
		if (t.length != 3 || d.length != 4)
			throw new IllegalArgumentException("Invalid time pattern: " + s);
		return new TimePattern(field(t[0], 0, 23), field(t[1], 0, 59), field(t[2], 0, 59), field(d[0], 0, 6),
				field(d[1], 1970, 9999), field(d[2], 1, 12), field(d[3], 1, 31));
	}

	private static BitSet field(String f, int min, int max)
	{
		BitSet set = new BitSet(max + 1);
		f = f.trim();
		if (f.equals("*"))
		{
			set.set(min, max + 1);
			return set;
		}
		for (String item : f.split(","))
		{
			String[] range = item.trim().split("-", -1);
			try
			{
				int a = Integer.parseInt(range[0].trim());
				int b = range.length == 2 ? Integer.parseInt(range[1].trim()) : a;
				if (range.length > 2 || a < min || b > max || a > b)
					throw new IllegalArgumentException("Value out of range in time pattern field: " + f);
				set.set(a, b + 1);
			}
			catch (NumberFormatException e)
			{
				throw new IllegalArgumentException("Invalid time pattern field: " + f);
			}
		}
		return set;
	}

	/**
	 * @return true if the current second matches the pattern
	 */
	public boolean now()
	{
		Calendar c = new GregorianCalendar();
		return dateMatches(c) && hours.get(c.get(Calendar.HOUR_OF_DAY)) && minutes.get(c.get(Calendar.MINUTE))
				&& seconds.get(c.get(Calendar.SECOND));
	}

	/**
	 * @return the first second after from and not after to that matches the pattern, or null
	 */
	public Date nextMatch(Date from, Date to)
	{
		Calendar c = new GregorianCalendar();
		c.setTime(from);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.SECOND, 1);
		boolean firstDay = true;
		while (!c.getTime().after(to))
		{
			if (dateMatches(c))
			{
				int h0 = firstDay ? c.get(Calendar.HOUR_OF_DAY) : 0;
				for (int h = hours.nextSetBit(h0); h >= 0; h = hours.nextSetBit(h + 1))
				{
					boolean sameHour = firstDay && h == h0;
					int m0 = sameHour ? c.get(Calendar.MINUTE) : 0;
					for (int m = minutes.nextSetBit(m0); m >= 0; m = minutes.nextSetBit(m + 1))
					{
						int s0 = sameHour && m == m0 ? c.get(Calendar.SECOND) : 0;
						int s = seconds.nextSetBit(s0);
						if (s >= 0)
						{
							c.set(Calendar.HOUR_OF_DAY, h);
							c.set(Calendar.MINUTE, m);
							c.set(Calendar.SECOND, s);
							return c.getTime().after(to) ? null : c.getTime();
						}
					}
				}
			}
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.DAY_OF_MONTH, 1);
			firstDay = false;
		}
		return null;
	}

	private boolean dateMatches(Calendar c)
	{
		return years.get(c.get(Calendar.YEAR)) && months.get(c.get(Calendar.MONTH) + 1)
				&& days.get(c.get(Calendar.DAY_OF_MONTH)) && weekdays.get(c.get(Calendar.DAY_OF_WEEK) - 1);
	}
}
