/*
 * Shows a list of payment options as cards in a RecyclerView and passes card and delete taps to a
 * PaymentListListener. Each row is an inflated container with a new PaymentOptionCardView added to
 * it, and the view holder finds that card again and fills it on every bind. The select-mode flag
 * is fixed at construction and decides whether delete buttons show and whether the card body stays
 * clickable. setPaymentOptions replaces the whole list and redraws every row.
 */
package no.evralia.cardboard.main.payment.select;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.list.PaymentListListener;
import no.evralia.cardboard.main.payment.view.PaymentOptionCardView;

public class PaymentOptionsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * In select mode rows never show a delete button and the card body stays clickable. Otherwise
     * deletable options show a delete button and the card body is made non-clickable.
     */
    private boolean isSelectMode;
    private PaymentListListener paymentListListener;
    /**
     * Starts empty, so getItemCount returns 0 until setPaymentOptions is called.
     */
    private List<PaymentOption> paymentOptions;

    public PaymentOptionsListAdapter(boolean isSelectMode, PaymentListListener paymentListListener) {
        this.isSelectMode = isSelectMode;
        this.paymentListListener = paymentListListener;
        this.paymentOptions = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_list_item, viewGroup, false);
        ViewGroup cardContainer = (ViewGroup) view;
        PaymentOptionCardView cardView = new PaymentOptionCardView(viewGroup.getContext());
        // The holder's bindViews reads the card back as child 0 of the view with the card
        // container id, so the card has to be added here before the holder is built.
        cardContainer.addView(cardView);
        return new PaymentViewHolder(cardContainer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PaymentViewHolder paymentViewHolder = (PaymentViewHolder) viewHolder;
        PaymentOption paymentOption = getPaymentOption(position);
        if (paymentOption != null) {
            paymentViewHolder.bindPaymentOption(getPaymentOption(position));
        }
    }

    @Override
    public int getItemCount() {
        return paymentOptions != null ? paymentOptions.size() : 0;
    }

    /**
     * Replaces the reference instead of copying it, then notifyDataSetChanged rebinds all visible
     * rows; a null list gives a count of 0.
     */
    public void setPaymentOptions(List<PaymentOption> paymentOptions) {
        this.paymentOptions = paymentOptions;
        notifyDataSetChanged();
    }

    private PaymentOption getPaymentOption(int position) {
        return paymentOptions.get(position);
    }

    private class PaymentViewHolder extends RecyclerView.ViewHolder {

        private PaymentOptionCardView cardView;

        public PaymentViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            ViewGroup cardContainer = (ViewGroup) itemView.findViewById(R.id.card_list_item_card_container);
            cardView = (PaymentOptionCardView) cardContainer.getChildAt(0);
        }

        /**
         * Runs on every bind, so a recycled holder gets its text, buttons and listeners reset for
         * the new option instead of keeping those of the previous one.
         */
        private void bindPaymentOption(final PaymentOption paymentOption) {
            cardView.bindPaymentOption(paymentOption);
            cardView.showActionButtons(shouldShowDeleteButton(paymentOption));
            setOnClickListeners(paymentOption);
        }

        private boolean shouldShowDeleteButton(PaymentOption paymentOption) {
            return !isSelectMode && paymentOption.deletable;
        }

        private void setOnClickListeners(final PaymentOption paymentOption) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    paymentListListener.onPaymentContentClicked(view, paymentOption);
                }
            });
            cardView.setDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the card's delete button rather than the clicked view, because the
                    // listener expects a BorderlessProgressButton.
                    paymentListListener.onPaymentDeleteClicked(cardView.getDeleteButton(), paymentOption);
                }
            });
            // Must come after the listener setup: on Android, setting a click listener makes a
            // view clickable again, which would undo turning it off any earlier.
            if (!isSelectMode) {
                cardView.setClickable(false);
            }
        }
    }
}
