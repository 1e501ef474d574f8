/*
 * Hosts the list of payment options the user can choose from and hands the tapped option back to
 * SelectPaymentActivity. Views are looked up once the layout exists. Once the activity exists, the
 * options are read from its launch intent and given to a PaymentOptionsListAdapter in select mode,
 * with this fragment as the listener. A tap on a card goes through onPaymentContentClicked to the
 * activity, which sets the result and finishes. The host must be a SelectPaymentActivity, because
 * the selection path casts it to that type.
 */
package no.evralia.cardboard.main.payment.select;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.list.PaymentListListener;
import no.evralia.cardboard.view.BorderlessProgressButton;

public class PaymentSelectFragment extends Fragment implements PaymentListListener {

    private Activity activity;
    protected LinearLayoutManager layoutManager;
    private RecyclerView paymentRecyclerView;
    /**
     * Stays an empty list when the intent has no options extra, and the adapter then shows no
     * rows.
     */
    private List<PaymentOption> paymentOptions = new ArrayList<>();
    private CoordinatorLayout paymentListContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind(view);
    }

    /**
     * Runs from onViewCreated, which comes before onActivityCreated, so both views are set before
     * the list is configured there.
     */
    private void bind(View view) {
        paymentRecyclerView = (RecyclerView) view.findViewById(R.id.payment_list_recyclerview);
        paymentListContainer = (CoordinatorLayout) view.findViewById(R.id.payment_list_container);
    }

    private void setFitsSystemWindowProperty() {
        paymentListContainer.setFitsSystemWindows(false);
    }

    /**
     * Clears all four margins, so the list starts at the top of its container.
     */
    private void setTopMarginForRecyclerView() {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) paymentRecyclerView.getLayoutParams();
        marginLayoutParams.setMargins(0, 0, 0, 0);
        paymentRecyclerView.setLayoutParams(marginLayoutParams);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. activity must be set before the intent is read, and the options must
        // be read before configurePaymentList hands the list to the adapter.
        activity = this.getActivity();
        extractPaymentOptionsFromIntent();
        configurePaymentList();
        setFitsSystemWindowProperty();
        setTopMarginForRecyclerView();
    }

    public void configurePaymentList() {
        layoutManager = new LinearLayoutManager(getActivity());
        // true puts the adapter in select mode, with no delete buttons and clickable cards.
        PaymentOptionsListAdapter paymentListAdapter = new PaymentOptionsListAdapter(true, this);
        paymentListAdapter.setPaymentOptions(paymentOptions);
        paymentRecyclerView.setAdapter(paymentListAdapter);
        paymentRecyclerView.setLayoutManager(layoutManager);
    }

    private void extractPaymentOptionsFromIntent() {
        if (activity.getIntent().hasExtra(SelectPaymentActivity.EXTRA_PAYMENT_OPTIONS)) {
            // SelectPaymentActivity.createLaunchIntent writes the extra under the same key as a
            // Serializable list.
            paymentOptions = (List<PaymentOption>) getActivity().getIntent().getSerializableExtra(SelectPaymentActivity.EXTRA_PAYMENT_OPTIONS);
        }
    }

    private void finishWithPaymentOption(PaymentOption paymentOption) {
        // Throws ClassCastException if the host is any other activity.
        SelectPaymentActivity selectActivity = (SelectPaymentActivity) getActivity();
        selectActivity.finishWithPaymentOption(paymentOption);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPaymentContentClicked(View view, PaymentOption paymentOption) {
        finishWithPaymentOption(paymentOption);
    }

    @Override
    public void onPaymentDeleteClicked(BorderlessProgressButton deleteButton, PaymentOption paymentOption) {
        // Nothing to do here
    }
}
