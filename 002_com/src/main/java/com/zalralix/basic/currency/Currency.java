/*
 * Formats, parses and rounds amounts of one ISO currency. Amounts are written as the currency
 * symbol followed by the number with the currency's number of decimal places, grouped in
 * thousands. The separator setting picks the decimal separator: the default locale's, a dot (with
 * comma grouping) or a comma (with dot grouping).
 */
package com.zalralix.basic.currency;

import com.zalralix.basic.interfaces.ICurrency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

/**
 * The java.util.Currency instance, the symbol and the format are looked up again on every call, so
 * changes to the ISO code or the separator setting apply at once.
 */
public class Currency implements ICurrency
{
    private static final long serialVersionUID = 1L;

    /**
     * Starts as null. java.util.Currency.getInstance rejects null or an unknown code, so setISO
     * must be called with a valid code before any other method.
     */
    private String iso = null;
    private int separator = SEPARATOR_DEFAULT;

    public Currency()
    {
    }

    public void setISO(String iso)
    {
        this.iso = iso;
    }

    public String getISO()
    {
        return iso;
    }

    public void setSeparator(int separator)
    {
        this.separator = separator;
    }

    private java.util.Currency currency()
    {
        return java.util.Currency.getInstance(iso);
    }

    private int places()
    {
        // java.util.Currency reports -1 for codes that have no fixed number of decimals; these are
        // treated as 0 places.
        int digits = currency().getDefaultFractionDigits();
        return digits < 0 ? 0 : digits;
    }

    private DecimalFormat format()
    {
        // Starts from the default locale's symbols. With SEPARATOR_DEFAULT, neither separator is
        // changed.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (separator == SEPARATOR_DOT)
        {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        }
        else if (separator == SEPARATOR_COMMA)
        {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }
        // With the minimum and maximum set to the same number of places, 2-place USD with the dot
        // setting prints 1234.5 as "1,234.50".
        DecimalFormat format = new DecimalFormat("#,##0", symbols);
        format.setMinimumFractionDigits(places());
        format.setMaximumFractionDigits(places());
        format.setParseBigDecimal(true);
        return format;
    }

    public String convertToCurrency(BigDecimal value)
    {
        // Rounds half up before formatting. A 2-place amount of 2.345 becomes 2.35, written after
        // the symbol.
        return getSymbol() + format().format(round(value));
    }

    public String getSymbol()
    {
        return currency().getSymbol();
    }

    public BigDecimal convertFromCurrency(String value) throws NumberFormatException
    {
        String text = value.trim();
        String symbol = getSymbol();
        // The symbol is optional, so "$12.30" and "12.30" read the same for USD where the default
        // locale's symbol is "$".
        if (text.startsWith(symbol))
            text = text.substring(symbol.length()).trim();
        ParsePosition pos = new ParsePosition(0);
        Number number = format().parse(text, pos);
        // The whole remaining text must be consumed. "12.30x" stops before the "x" and is
        // rejected.
        if (number == null || pos.getIndex() != text.length())
            throw new NumberFormatException("Not a " + iso + " amount: " + value);
        // setParseBigDecimal(true) makes the parser return a BigDecimal, so this cast holds.
        return (BigDecimal) number;
    }

    public BigDecimal roundUp(BigDecimal value)
    {
        // Rounds away from zero. At 2 places, 1.231 gives 1.24 and -1.231 gives -1.24.
        return value.setScale(places(), RoundingMode.UP);
    }

    public BigDecimal roundDown(BigDecimal value)
    {
        // Drops the extra digits toward zero. At 2 places, 1.239 gives 1.23.
        return value.setScale(places(), RoundingMode.DOWN);
    }

    public BigDecimal round(BigDecimal amount)
    {
        // Half up at the currency's places. JPY has 0 places, so 99.5 gives 100.
        return amount.setScale(places(), RoundingMode.HALF_UP);
    }
}
