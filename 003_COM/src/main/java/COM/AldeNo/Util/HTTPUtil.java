/*
 * HTTP helpers for the cookie code: calculateTimeDifference turns the date of a cookie expires
 * attribute (RFC 1123, "Sun, 06 Nov 1994 08:49:37 GMT", or the Netscape form
 * "Sunday, 06-Nov-94 08:49:37 GMT" / "Sun, 06-Nov-1994 08:49:37 GMT") into the seconds from now,
 * the form a servlet cookie takes as its maximum age.
 */
package COM.AldeNo.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class HTTPUtil {
    private static final String[] DATE_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yyyy HH:mm:ss zzz",
            "EEEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy" };

    private HTTPUtil() {
    }

    /**
     * The seconds from now until the given HTTP date; negative for a date in the past.
     *
     * @throws ParseException if the date is in none of the HTTP date forms
     */
    public static int calculateTimeDifference(String sDate) throws ParseException {
        String s = sDate.trim();
        for (String sFormat : DATE_FORMATS) {
            SimpleDateFormat df = new SimpleDateFormat(sFormat, Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            df.setLenient(false);
            try {
                Date d = df.parse(s);
                long lDiff = (d.getTime() - System.currentTimeMillis()) / 1000L;
                return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, lDiff));
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw new ParseException("Unparseable HTTP date: " + sDate, 0);
    }
}
