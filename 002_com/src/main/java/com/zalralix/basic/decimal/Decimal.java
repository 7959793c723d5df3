/*
 * Formats and parses decimal numbers for a locale, with a minimum and maximum number of decimal
 * places and optional thousands grouping.
 */
package com.zalralix.basic.decimal;

import com.zalralix.basic.interfaces.IDecimal;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Its settings are plain fields with no checks. A new NumberFormat is built from them on each
 * conversion.
 */
public class Decimal implements IDecimal
{
    private static final long serialVersionUID = 1L;

    /**
     * Used as given in NumberFormat.getNumberInstance. The setter does not replace a null value.
     */
    private Locale locale = Locale.getDefault();
    private int minPlaces = 0;
    /**
     * With the defaults of 0 to 3 places and grouping on, Locale.US formats 1234.56789 as
     * "1,234.568".
     */
    private int maxPlaces = 3;
    private boolean thousands = true;

    public Decimal()
    {
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public void setMinimumPlaces(int minPlaces)
    {
        this.minPlaces = minPlaces;
    }

    public int getMinimumPlaces()
    {
        return minPlaces;
    }

    public void setMaximumPlaces(int maxPlaces)
    {
        this.maxPlaces = maxPlaces;
    }

    public int getMaximumPlaces()
    {
        return maxPlaces;
    }

    public void setThousands(boolean useThousands)
    {
        this.thousands = useThousands;
    }

    public boolean getThousands()
    {
        return thousands;
    }

    private NumberFormat format()
    {
        // Built fresh on each call, so changes to the settings take effect for the next
        // conversion.
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setMinimumFractionDigits(minPlaces);
        // If maxPlaces is below minPlaces, NumberFormat lowers the minimum to match, so the
        // maximum wins.
        format.setMaximumFractionDigits(maxPlaces);
        format.setGroupingUsed(thousands);
        return format;
    }

    public String convertToDecimal(double value)
    {
        return format().format(value);
    }

    public double convertFromDecimal(String value) throws NumberFormatException
    {
        String text = value.trim();
        ParsePosition pos = new ParsePosition(0);
        // Parsing does not round to maxPlaces. With grouping on, "1,234" in Locale.US reads as
        // 1234.
        Number number = format().parse(text, pos);
        // Text is accepted only if the parser consumes all of it after trimming. "12abc" throws
        // NumberFormatException.
        if (number == null || pos.getIndex() != text.length())
            throw new NumberFormatException("Not a decimal number: " + value);
        return number.doubleValue();
    }
}
