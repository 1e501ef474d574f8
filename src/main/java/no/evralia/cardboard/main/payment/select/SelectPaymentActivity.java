/*
 * Shows PaymentSelectFragment below a toolbar with an up button and returns the chosen option to
 * its caller. Callers build the launch intent with createLaunchIntent. The fragment reads the
 * options from that intent and calls finishWithPaymentOption when one is tapped.
 */
package no.evralia.cardboard.main.payment.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.io.Serializable;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.PaymentOptionBundleManager;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.ToolbarManager;

/**
 * Lets the user pick a payment option. The choice is returned as RESULT_OK with the option as an
 * intent extra.
 */
public class SelectPaymentActivity extends AppCompatActivity {

    /**
     * Shared key for the options list in the launch intent; PaymentSelectFragment reads it back
     * with the same constant.
     */
    public static final String EXTRA_PAYMENT_OPTIONS = "EXTRA_PAYMENT_OPTIONS";
    private Toolbar toolbar;

    public static Intent createLaunchIntent(Context context, List<PaymentOption> paymentOptions) {
        Intent selectPaymentIntent = new Intent(context, SelectPaymentActivity.class);
        // The cast requires the list to be Serializable, such as an ArrayList; any other list
        // throws ClassCastException here.
        selectPaymentIntent.putExtra(EXTRA_PAYMENT_OPTIONS, (Serializable) paymentOptions);
        return selectPaymentIntent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_payment);
        bindViews();
        configureToolbar();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void configureToolbar() {
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);
        ActionBarManager.configure(getSupportActionBar(), getString(R.string.select_payment_option_title), true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // Up finishes without setting a result, so the caller receives RESULT_CANCELED and no
            // option.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                // Returning false leaves every other menu item to the default handling.
                handled = false;
                break;
        }
        return handled;
    }

    public void finishWithPaymentOption(PaymentOption paymentOption) {
        // The result has to be set before finish so that it reaches the caller.
        setResult(RESULT_OK, createResultIntent(paymentOption));
        finish();
    }

    private Intent createResultIntent(PaymentOption paymentOption) {
        // PaymentOptionBundleManager packs the option, and its extras are copied into an otherwise
        // empty intent.
        Bundle paymentOptionBundle = PaymentOptionBundleManager.createBundle(paymentOption);

        Intent result = new Intent();
        result.putExtras(paymentOptionBundle);
        return result;
    }
}
