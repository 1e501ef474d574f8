/*
 * Case-insensitive substring search in the device's default locale, used both as a plain test and
 * to colour matches in a TextView. An instance holds one filter and one colour resource, while the
 * static test takes both texts as arguments.
 */
package no.evralia.cardboard.main.parking.zone.list;

import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Locale;

/**
 * Finds a filter text in other texts, ignoring case, and colours where it occurs.
 */
public class MatchMarker {
    private final String filter;
    @ColorRes
    private final int matchColor;

    public MatchMarker(String filter, @ColorRes int matchColor) {
        this.filter = filter;
        this.matchColor = matchColor;
    }

    /**
     * Null on either side is no match. An empty filter matches any non-null text, since every
     * string contains the empty string.
     */
    public static boolean textMatchesFilter(String text, String filter) {
        return text != null && filter != null && lower(text).contains(lower(filter));
    }

    /**
     * Every occurrence of the filter in the view's text gets the match colour, the rest the other
     * colour.
     */
    public void colorMatchingCharacters(TextView textView, @ColorRes int otherColor) {
        String text = textView.getText().toString();
        SpannableString spannable = new SpannableString(text);
        // The other colour covers the whole text first, and the match spans are added over it.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(textView.getContext(), otherColor)),
                0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (filter != null && !filter.isEmpty()) {
            int color = ContextCompat.getColor(textView.getContext(), matchColor);
            // The search resumes after the end of each match, so matches never overlap; for
            // example, filter "aa" in "aaaa" colours 0–2 and 2–4, not 1–3.
            int start = lower(text).indexOf(lower(filter));
            while (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = lower(text).indexOf(lower(filter), start + filter.length());
            }
        }
        textView.setText(spannable);
    }

    /**
     * Locale.getDefault follows the device setting, so case folding can differ between devices.
     */
    private static String lower(String text) {
        return text.toLowerCase(Locale.getDefault());
    }
}
