/*
 * A static table, built once, maps server error code strings to string resources. getErrorMessage
 * sorts the exception into a case and reads the chosen resource through the context given at
 * construction. The checks run in a fixed order. A ServiceErrorException is decided only by its
 * code. Next comes ErrorHandler.isUnauthorized, and last come transport failures. The general text
 * is the starting value, and any case that matches nothing keeps it.
 */
package no.evralia.cardboard.utils.error;

import android.content.Context;

import com.glt.aquarius_http.exception.RequestExecutorException;
import com.glt.aquarius_http.exception.ServiceErrorException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import no.evralia.cardboard.R;
import no.evralia.cardboard.transport.TErrorCode;

/**
 * The text a user reads for a failed call: the server's error code where it has its own text, a
 * communication error when the server was not reached, a general error otherwise. Never null.
 */
public class ErrorMessageResolver {
    /**
     * The static block fills this table before any instance exists, and nothing changes it
     * afterwards, so lookups need no locking.
     */
    private static final Map<String, Integer> SERVICE_ERROR_MESSAGES = new HashMap<>();

    static {
        SERVICE_ERROR_MESSAGES.put(TErrorCode.INSUFFICIENT_FUNDS_ERROR, R.string.error_insufficient_funds);
        SERVICE_ERROR_MESSAGES.put(TErrorCode.INVALID_ZONE_ERROR, R.string.error_invalid_zone);
        SERVICE_ERROR_MESSAGES.put(TErrorCode.PARKING_NOT_PERMITTED_ERROR, R.string.error_parking_not_permitted);
        SERVICE_ERROR_MESSAGES.put(TErrorCode.MULTIPLE_PARKING_ATTEMPTS_ERROR, R.string.error_multiple_parking_attempts);
        SERVICE_ERROR_MESSAGES.put(TErrorCode.PARKING_ENDED_ERROR, R.string.error_parking_ended);
        SERVICE_ERROR_MESSAGES.put(TErrorCode.TOO_SHORT_TIME_EXTENSION, R.string.error_too_short_time_extension);
        SERVICE_ERROR_MESSAGES.put(TErrorCode.TOO_LATE_FOR_TIME_EXTENSION, R.string.error_too_late_for_time_extension);
        SERVICE_ERROR_MESSAGES.put(TErrorCode.INVALID_PHONE_NUMBER, R.string.error_invalid_phone_number);
        SERVICE_ERROR_MESSAGES.put(TErrorCode.INVALID_PLATE_NUMBER, R.string.error_invalid_plate_number);
        SERVICE_ERROR_MESSAGES.put(TErrorCode.INVALID_EMAIL_FORMAT, R.string.error_invalid_email_format);
        SERVICE_ERROR_MESSAGES.put(TErrorCode.INVALID_SINGLE_USE_CODE, R.string.error_invalid_single_use_code);
        SERVICE_ERROR_MESSAGES.put(TErrorCode.PARKING_ACCOUNT_ALREADY_EXISTS, R.string.error_parking_account_already_exists);
        SERVICE_ERROR_MESSAGES.put(TErrorCode.PAYMENT_METHOD_EXPIRED, R.string.error_payment_method_expired);
        SERVICE_ERROR_MESSAGES.put(TErrorCode.PRODUCT_OUT_OF_STOCK, R.string.error_product_out_of_stock);
    }

    private final Context context;

    public ErrorMessageResolver(Context context) {
        this.context = context;
    }

    public String getErrorMessage(Exception exception) {
        int messageId = R.string.error_unknown;
        if (exception instanceof ServiceErrorException) {
            // For example, INVALID_ZONE_ERROR gives error_invalid_zone. A code missing from the
            // table, including a null code, gets null from the HashMap and leaves messageId at
            // error_unknown.
            Integer serviceMessageId = SERVICE_ERROR_MESSAGES.get(((ServiceErrorException) exception).getErrorCode());
            if (serviceMessageId != null) {
                messageId = serviceMessageId;
            }
        } else if (ErrorHandler.isUnauthorized(exception)) {
            messageId = R.string.error_unauthorized;
        } else if (exception instanceof RequestExecutorException || exception instanceof IOException) {
            messageId = R.string.error_communication;
        }
        return context.getString(messageId);
    }
}
