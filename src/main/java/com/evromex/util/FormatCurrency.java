/*
 * Turns a price into display text with a three-letter currency prefix picked by a numeric currency
 * code. Most codes share one pattern with two decimals and brackets for negatives, "IDR" uses
 * German grouping, and "SGD" has its own pattern. Codes not listed get the number with no prefix.
 */
package com.evromex.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class FormatCurrency {
    /**
     * The text after ';' is the negative pattern: -1234.5 is shown as "(1,234.50)" instead of with
     * a minus sign when the default locale groups with commas.
     */
    private static final NumberFormat withoutSymbolFormat = new DecimalFormat("#,##0.00;(#,##0.00)");
    /**
     * German number format with dot grouping and a decimal comma: 1234.5 becomes "1.234,5". No
     * two-digit minimum is set, so whole amounts have no decimals.
     */
    public static final NumberFormat dottedCurrencyFormatter = NumberFormat.getNumberInstance(Locale.GERMAN);
    /**
     * Same two-decimal pattern with no negative part, so -1234.5 shows as "-1,234.50" rather than
     * in brackets.
     */
    private static final NumberFormat sgpCurrencyFormatter = new DecimalFormat("#,##0.00");

    /**
     * Example: code 702 and 12.5 give "SGD 12.50", while an unlisted code gives just "12.50".
     */
    public static String getFormattedCurrency(int currencyIso, double price) {
        switch (currencyIso) {
            case 104:
                return "MMK " + withoutSymbolFormat.format(price);
            case 116:
                return "USD " + withoutSymbolFormat.format(price);
            case 144:
                return "LKR " + withoutSymbolFormat.format(price);
            case 158:
                return "TWD " + withoutSymbolFormat.format(price);
            case 360:
                return "IDR " + dottedCurrencyFormatter.format(price);
            case 458:
                return "MYR " + withoutSymbolFormat.format(price);
            case 418:
                return "LAK " + withoutSymbolFormat.format(price);
            case 682:
                return "SAR " + withoutSymbolFormat.format(price);
            case 702:
                return "SGD " + sgpCurrencyFormatter.format(price);
            case 608:
                return "PHP " + withoutSymbolFormat.format(price);
            case 764:
                return "THB " + withoutSymbolFormat.format(price);
            case 784:
                return "AED " + withoutSymbolFormat.format(price);
            case 704:
                return "VND " + withoutSymbolFormat.format(price);
            case 818:
                return "EGP " + withoutSymbolFormat.format(price);
            default:
                return withoutSymbolFormat.format(price);
        }
    }
}
