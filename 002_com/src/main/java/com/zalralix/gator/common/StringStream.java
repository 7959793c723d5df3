/*
 * Writes values into one string and reads them back in the same order. A string is written as
 * its length, a colon and its characters ("-" alone for null), an int as its digits and a
 * semicolon, a boolean as T or F. Reading past the end or a malformed value throws
 * RepresentationException.
 */
package com.zalralix.gator.common;

import com.zalralix.gator.interfaces.RepresentationException;

public class StringStream
{
    private final String data;
    private int pos = 0;

    public StringStream(String data)
    {
        this.data = data == null ? "" : data;
    }

    public static void writeString(StringBuffer sb, String value)
    {
        if (value == null)
            sb.append('-');
        else
            sb.append(value.length()).append(':').append(value);
    }

    public static void writeInt(StringBuffer sb, int value)
    {
        sb.append(value).append(';');
    }

    public static void writeBoolean(StringBuffer sb, boolean value)
    {
        sb.append(value ? 'T' : 'F');
    }

    public String readString() throws RepresentationException
    {
        if (pos < data.length() && data.charAt(pos) == '-')
        {
            pos++;
            return null;
        }
        int length = readNumber(':');
        if (length < 0 || pos + length > data.length())
            throw new RepresentationException("Bad string length " + length + " at " + pos);
        String value = data.substring(pos, pos + length);
        pos += length;
        return value;
    }

    public int readInt() throws RepresentationException
    {
        return readNumber(';');
    }

    public boolean readBoolean() throws RepresentationException
    {
        if (pos >= data.length())
            throw new RepresentationException("Unexpected end of string");
        char c = data.charAt(pos++);
        if (c == 'T')
            return true;
        if (c == 'F')
            return false;
        throw new RepresentationException("Bad boolean '" + c + "' at " + (pos - 1));
    }

    private int readNumber(char end) throws RepresentationException
    {
        int stop = data.indexOf(end, pos);
        if (stop < 0)
            throw new RepresentationException("Missing '" + end + "' after " + pos);
        try
        {
            int value = Integer.parseInt(data.substring(pos, stop));
            pos = stop + 1;
            return value;
        }
        catch (NumberFormatException e)
        {
            throw new RepresentationException("Bad number at " + pos);
        }
    }
}
