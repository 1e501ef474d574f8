/*
 * Turns an optional start and end date into a readable validity text. With both dates,
 * formatDateTimeRange picks a single-day or a range form, and shows bare dates only when both ends
 * fall at midnight. With one date it gives a from or to label, and with neither it returns null.
 * An end at midnight is treated as exclusive: it is shown either as the previous day or as one
 * second earlier.
 */
package no.evralia.cardboard.main.product.permit;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.R;
import no.evralia.cardboard.utils.date.DateFormatter;
import no.evralia.cardboard.utils.date.DurationHelper;

public class PermitDurationFormatter {
    private final Context context;

    public PermitDurationFormatter(Context context) {
        this.context = context;
    }

    public String format(Date startDate, Date endDate) {
        String formattedDateTime = null;

        if (isDatePresent(startDate) && isDatePresent(endDate)) {
            return formatDateTimeRange(startDate, endDate);
        } else if (isDatePresent(startDate)) {
            formattedDateTime = context.getString(R.string.permit_duration_label_from) + " ";

            // A start at midnight shows only the date; any other start time shows both date and
            // time.
            if (DurationHelper.isMidnight(startDate)) {
                return formattedDateTime + DateFormatter.getFormattedDate(startDate.getTime());
            }
            return formattedDateTime + DateFormatter.getFormattedDateTime(startDate.getTime());
        } else if (isDatePresent(endDate)) {
            formattedDateTime = context.getString(R.string.permit_duration_label_to) + " ";

            // For display reason we reduce the end-time with 1 day if it ends at midnight.
            if (DurationHelper.isMidnight(endDate)) {
                endDate = DurationHelper.getDayBefore(endDate);
                return formattedDateTime + DateFormatter.getFormattedDate(endDate.getTime());
            }
            return formattedDateTime + DateFormatter.getFormattedDateTime(endDate.getTime());
        }
        // Reached only when both dates are null, so the result is null.
        return formattedDateTime;
    }

    private String formatDateTimeRange(@NonNull Date startDate, @NonNull Date endDate) {
        boolean exactlyOneDay = DurationHelper.isExactNumberOfDaysBetween(startDate, endDate, 1);
        boolean startIsAtMidnight = DurationHelper.isMidnight(startDate);
        boolean endIsAtMidnight = DurationHelper.isMidnight(endDate);

        // Start at day 1 00:00 and end at day 2 00:00 is exactly one day, so it is shown as the
        // single day 1. Longer midnight-to-midnight spans take the date range form.
        if (startIsAtMidnight && endIsAtMidnight) {
            if (exactlyOneDay) {
                // Only need to display one day
                String singleDay = context.getString(R.string.permit_duration_label_single_day);
                return singleDay + " " + DateFormatter.getFormattedDate(startDate.getTime());
            } else {
                return formatDateRangeWithLabel(startDate, endDate);
            }
        } else {
            // A start or an end off midnight means times are shown, and the midnight adjustment
            // below is applied on both branches.
            int days = DurationHelper.getDaysBetween(startDate, endDate);
            // With zero days between the dates, the result is the single-day label, the start
            // date, ", ", the start time, " - " and the end time.
            if (days == 0) {
                // Only need to display one day
                endDate = getAdjustedTimeIfNecessary(endIsAtMidnight, endDate);

                String singleDay = context.getString(R.string.permit_duration_label_single_day);
                StringBuilder result = new StringBuilder(singleDay).append(" ");
                result.append(DateFormatter.getFormattedDate(startDate.getTime())).append(", ");
                result.append(DateFormatter.getFormattedTime(startDate.getTime())).append(" - ");
                result.append(DateFormatter.getFormattedTime(endDate.getTime()));
                return result.toString();
            } else {
                // The adjustment also applies to multi-day ranges with times, so an end at
                // midnight shows as the evening before.
                endDate = getAdjustedTimeIfNecessary(endIsAtMidnight, endDate);
                return formatDateTimeRangeWithLabel(startDate, endDate);
            }
        }
    }

    /**
     * For display reason we reduce the end-time with 1 second if it ends at midnight.
     */
    private Date getAdjustedTimeIfNecessary(boolean endIsAtMidnight, @NonNull Date endDate) {
        if (endIsAtMidnight) {
            endDate = new Date(endDate.getTime() - TimeUnit.SECONDS.toMillis(1));
        }
        return endDate;
    }

    private String formatDateRangeWithLabel(@NonNull Date startDate, @NonNull Date endDate) {
        String dateFrom = DateFormatter.getFormattedDate(startDate.getTime());

        // The end date is exclusive, so the last displayed day is one day before it.
        int days = DurationHelper.getDaysBetween(startDate, endDate);
        // If getDaysBetween returns 3, the last shown date is the start plus 2 days, which drops
        // the exclusive end day.
        long daysInMillis = TimeUnit.DAYS.toMillis(days - 1);
        String dateTo = DateFormatter.getFormattedDate(startDate.getTime() + daysInMillis);
        return formatRangeWithLabel(dateFrom, dateTo);
    }

    private String formatDateTimeRangeWithLabel(@NonNull Date startDate, @NonNull Date endDate) {
        String dateTimeFrom = DateFormatter.getFormattedDateTime(startDate.getTime());
        String dateTimeTo = DateFormatter.getFormattedDateTime(endDate.getTime());
        return formatRangeWithLabel(dateTimeFrom, dateTimeTo);
    }

    private String formatRangeWithLabel(String from, String to) {
        String dateRange = context.getString(R.string.permit_duration_label_range);
        // Every range form reads label, space, from, " - ", to.
        return dateRange + " " + from + " - " + to;
    }

    private boolean isDatePresent(Date date) {
        return date != null;
    }
}
