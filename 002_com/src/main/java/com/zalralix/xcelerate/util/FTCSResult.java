/*
 * Parses result markers of the form <!--FTCS|||name=value|||...|||--> out of a page returned by a
 * remote call. Each constructor call reads one marker from a start position into fields, takes the
 * numeric err field as the error code and records in end where the marker stops. parseAll chains
 * these calls through the page, and AOK judges the collected results together.
 */
package com.zalralix.xcelerate.util;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class FTCSResult {
    //end   Position in result string where ends
    public int end = -1;

    //err   INT. Error code
    public int err = -12012;

    //fields    Fields key=value|
    public Properties fields = new Properties();

    /**
     * The closing END begins with SEP, and that SEP ends the last field.
     */
    private static final String START = "<!--FTCS|||";
    private static final String END = "|||-->";
    private static final String SEP = "|||";
    private static final String SEP2 = "=";
    private static final String ERR = "err";
    private static final String RESULT = "result";
    private static final String RESULT_OK = "success";

    /**
     * Constructor.
     *
     * @param page      Result from remote call
     */
    public FTCSResult(String page) {
        this(page, 0);
    }

    /**
     * Constructor.
     *
     * @param page      Result from remote call
     * @param p         Position to start searching from
     */
    public FTCSResult(String page, int p) {
        end = -1;

        int s = page.indexOf(START, p);
        if (s == -1) return;
        end = page.indexOf(END, s);
        if (end == -1) return;

        int e = 0;
        // end now points just past the marker, which parseAll uses as the next search position;
        // end stays -1 when no complete marker is found.
        end += END.length();
        String resultLine = page.substring(s, end);

        // For <!--FTCS|||err=0|||result=success|||-->, the loop reads err=0 and result=success,
        // then stops when no further SEP follows the closing one.
        for (s = resultLine.indexOf(SEP); s != -1; s = e) {
            s += SEP.length();
            e = resultLine.indexOf(SEP, s);
            if (e == -1) break;
            String nameAndValue = resultLine.substring(s, e);
            String name, value;
            // The split is at the first '=', so a value may itself hold '='; a field without '='
            // gets an empty value, and a repeated name keeps its last value.
            p = nameAndValue.indexOf(SEP2);
            if (p == -1) {
                name = nameAndValue;
                value = "";
            } else {
                name = nameAndValue.substring(0, p);
                value = nameAndValue
                        .substring(p + SEP2.length());
            }
            fields.put(name, value);
        }

        String errText = fields.getProperty(ERR);
        // With no err field or a non-numeric one, err stays -12012.
        if (errText != null && errText.length() > 0) {
            try {
                err = Integer.parseInt(errText);
            } catch (NumberFormatException nfe) {
                // keep the default error code
            }
        }
    }

    public static Vector parseAll(String page) {
        Vector all = new Vector();
        int start = 0;
        FTCSResult item = new FTCSResult(page, start);
        while (item.end != -1) {
            all.addElement(item);
            start = item.end;
            item = new FTCSResult(page, start);
        }
        return all;
    }

    public static boolean AOK(Vector results) {
        // An empty vector fails, and a marker without err fails because the default err is
        // negative.
        if (results.size() == 0) return false;
        Enumeration e = results.elements();
        while (e.hasMoreElements()) {
            FTCSResult item = (FTCSResult) e.nextElement();
            if (item.err < 0) return false;
            String status = item.fields
                    .getProperty(RESULT);
            if (status == null || !status.equals(RESULT_OK))
                return false;
        }
        return true;
    }
}
