/*
 * Shows a fee estimate for a zone and duration, fetched in the background once the input has
 * stayed unchanged for a second. calculate shows a fetching message, cancels any pending or
 * running fetch, and posts a runnable that starts a PriceEstimateTask after the delay. That task
 * calls ParkingPriceFacade off the UI thread, then writes either the formatted price or an
 * unknown-price message into the view. setFeeCalculatorEnabled must be called with true before
 * calculate is used.
 */
package no.evralia.cardboard.main.parking.start.price;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.glt.aquarius_http.exception.RequestExecutorException;

import no.evralia.cardboard.R;
import no.evralia.cardboard.utils.error.ErrorHandler;

public class ParkingPriceTextView extends TextView {
    private static final int REQUEST_DELAY_MS = 1_000;
    private ErrorHandler errorHandler;
    private boolean feeCalculatorEnabled;
    private ParkingPriceFacade priceFacade;
    private Handler handler;
    private Runnable runnable;
    private PriceEstimateTask estimateTask;

    public ParkingPriceTextView(Context context) {
        super(context);
        init();
    }

    public ParkingPriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParkingPriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        priceFacade = new ParkingPriceFacade(getContext());
        errorHandler = new ErrorHandler(getContext());
        // The no-argument Handler binds to the looper of the thread constructing the view, so the
        // delayed runnables run on that thread.
        handler = new Handler();
    }

    /**
     * Debounced: calls at 0 ms and 600 ms start only one fetch, at 1600 ms, using the second
     * call's values, because each call removes the previous pending runnable.
     */
    public void calculate(String zoneId, Integer parkingMinutes) {
        if (!feeCalculatorEnabled) {
            throw new IllegalStateException("Please check if fee calculator is enabled before calling this function.");
        }
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        setText(R.string.start_parking_fetching_price);
        cancelRunningTasks();
        runnable = createRunnable(zoneId, parkingMinutes);
        handler.postDelayed(runnable, REQUEST_DELAY_MS);
    }

    private Runnable createRunnable(final String zoneId, final Integer parkingMinutes) {
        return new Runnable() {
            @Override
            public void run() {
                estimateTask = new PriceEstimateTask(zoneId);
                estimateTask.execute(parkingMinutes);
            }
        };
    }

    public void cancelRunningTasks() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        // cancel(true) may interrupt the worker, and a cancelled AsyncTask skips onPostExecute, so
        // a superseded fetch never overwrites the text.
        if (estimateTask != null) {
            estimateTask.cancel(true);
        }
    }

    private class PriceEstimateTask extends AsyncTask<Integer, Void, String> {
        private final String zoneId;
        private Exception caught;

        public PriceEstimateTask(String zoneId) {
            this.zoneId = zoneId;
        }

        @Override
        protected String doInBackground(Integer... params) {
            String formattedEstimate = null;
            try {
                formattedEstimate = priceFacade.getFormattedEstimate(zoneId, params[0]);
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return formattedEstimate;
        }

        @Override
        protected void onPostExecute(String formattedEstimate) {
            // A RequestExecutorException and a null price string both end in the unknown-price
            // text; ErrorHandler is consulted only when there is an exception.
            if (caught != null || formattedEstimate == null) {
                if (caught != null && errorHandler.actionRequired(caught)) {
                    errorHandler.handleError(caught);
                }
                setText(R.string.start_parking_unknown_price);
            } else {
                setText(getContext().getString(R.string.start_parking_estimated_price, formattedEstimate));
            }
        }
    }

    public void setFeeCalculatorEnabled(boolean enabled) {
        feeCalculatorEnabled = enabled;
    }

    public boolean isFeeCalculatorEnabled() {
        return feeCalculatorEnabled;
    }
}
