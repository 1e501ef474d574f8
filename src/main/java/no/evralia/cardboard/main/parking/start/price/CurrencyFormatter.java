/*
 * Picks the pattern from the mode and the amount, then formats with Norwegian symbols, so the
 * decimal separator is a comma.
 */
package no.evralia.cardboard.main.parking.start.price;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats amounts in Norwegian kroner, for example "kr 25" or "kr 12,50". A null amount gives "".
 */
public class CurrencyFormatter {
    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(new Locale("nb", "NO"));

    public String format(Double amount, CurrencyDecimalMode mode) {
        if (amount == null) {
            return "";
        }
        // Rounding to øre first means 12.499 counts as 12.50 and shows decimals, while 12.001
        // rounds to 1200 øre and shows "kr 12".
        boolean decimals = mode == CurrencyDecimalMode.PRECISE
                || (mode == CurrencyDecimalMode.IF_NEEDED && Math.round(amount * 100) % 100 != 0);
        return "kr " + new DecimalFormat(decimals ? "0.00" : "0", SYMBOLS).format(amount);
    }
}
