// Stand-in for the BPM portal's number helpers: numbers shown and read in a locale's format (java.text).
package com.pelvinor.sbm.bpmportal.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

public class PortalNumberFormatUtil {

    private PortalNumberFormatUtil() {
    }

    /** The number in the locale's format, with grouping and all its fraction digits (a BigDecimal's to its scale). */
    public static String prepareLocalizedNumber(Number number, Locale locale) {
        if (number == null)
            return null;
        NumberFormat format = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
        format.setMaximumFractionDigits(340);
        if (number instanceof BigDecimal) {
            format.setMinimumFractionDigits(Math.max(0, ((BigDecimal) number).scale()));
            return format.format(number);
        }
        if (number instanceof Double || number instanceof Float) {
            double d = number.doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? format.format(d) : format.format(new BigDecimal(number.toString()));
        }
        return format.format(number.longValue());
    }

    /** Reads a number in the locale's format; null for an empty text. */
    public static Double parseLocalizedDouble(String value, Locale locale) {
        BigDecimal d = parseLocalizedBigDecimal(value, locale);
        return d == null ? null : Double.valueOf(d.doubleValue());
    }

    /** Reads a whole number in the locale's format; null for an empty text. */
    public static Long parseLocalizedLong(String value, Locale locale) {
        BigDecimal d = parseLocalizedBigDecimal(value, locale);
        if (d == null)
            return null;
        try {
            return Long.valueOf(d.longValueExact());
        } catch (ArithmeticException e) {
            throw new NumberFormatException("Not a whole number: " + value);
        }
    }

    /** Reads a decimal number in the locale's format; null for an empty text. */
    public static BigDecimal parseLocalizedBigDecimal(String value, Locale locale) {
        if (value == null || value.trim().length() == 0)
            return null;
        String text = value.trim();
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
        format.setParseBigDecimal(true);
        // grouping separators that are a no-break space are often typed as a plain space
        char grouping = format.getDecimalFormatSymbols().getGroupingSeparator();
        if (Character.isSpaceChar(grouping))
            text = text.replace(' ', grouping);
        if (text.startsWith("+"))
            text = text.substring(1);
        ParsePosition pos = new ParsePosition(0);
        Number n = format.parse(text, pos);
        if (!(n instanceof BigDecimal) || pos.getIndex() != text.length())
            throw new NumberFormatException("Not a number: " + value);
        return (BigDecimal) n;
    }
}
