/*
 * Turns a zone and a duration into a display price string. Each call runs a fresh
 * ParkingFeeRequest and formats the returned price with CurrencyFormatter; a missing response or
 * price yields null instead of a string.
 */
package no.evralia.cardboard.main.parking.start.price;

import android.content.Context;

import com.glt.aquarius_http.exception.RequestExecutorException;

import no.evralia.cardboard.transport.TParkingFeeResponse;

public class ParkingPriceFacade {
    private final Context context;
    private final CurrencyFormatter currencyFormatter;

    public ParkingPriceFacade(Context context) {
        this.context = context;
        currencyFormatter = new CurrencyFormatter();
    }

    public String getFormattedEstimate(String zoneId, Integer durationMinutes) throws RequestExecutorException {
        Double estimatedPrice = getEstimate(zoneId, durationMinutes);
        return estimatedPrice != null ? currencyFormatter.format(estimatedPrice, CurrencyDecimalMode.NONE) : null;
    }

    /**
     * Blocks until the request completes; ParkingPriceTextView calls this from an AsyncTask
     * worker.
     */
    private Double getEstimate(String zoneId, Integer durationMinutes) throws RequestExecutorException {
        ParkingFeeRequest parkingFeeRequest = new ParkingFeeRequest(context, zoneId);
        TParkingFeeResponse tResponse = parkingFeeRequest.fetchFeeEstimate(durationMinutes);
        return tResponse != null ? tResponse.price : null;
    }
}
