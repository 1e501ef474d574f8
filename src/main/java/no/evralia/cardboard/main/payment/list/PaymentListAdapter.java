/*
 * Feeds a RecyclerView two kinds of rows: first one card per registered payment option, then one
 * placeholder per payment method that can still be added. Placeholders come from a filtered list
 * that drops each method whose parking providers are all covered by registered payment cards.
 * Until that list is built, the raw method list is shown instead. Options and methods arrive
 * through separate setters, and the filter uses whatever options are held when setPaymentMethods
 * or updatePaymentMethods runs. Taps on cards, delete buttons and placeholders go to the two
 * listeners given at construction.
 */
package no.evralia.cardboard.main.payment.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.payment.PaymentMethod;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.PaymentOptionCategory;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;
import no.evralia.cardboard.main.payment.view.PaymentOptionCardView;

public class PaymentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Positions below the option count use TYPE_PAYMENT_CARD and all later ones use
	 * TYPE_PLACEHOLDER_CARD; see getItemViewType.
	 */
	private static final int TYPE_PAYMENT_CARD = 0;
	private static final int TYPE_PLACEHOLDER_CARD = 1;

	/**
	 * In select mode cards stay clickable and never show a delete button. Outside it cards are not
	 * clickable, and deletable ones show the button.
	 */
	private final boolean isSelectMode;
	public List<PaymentMethod> paymentMethods;
	private Context context;
	private final PaymentListListener paymentListListener;
	private final PaymentAddListener paymentAddListener;
	/**
	 * Read only to find the selected option again after a removal.
	 */
	private final PaymentOptionStore selectedPaymentStore;
	/**
	 * Null until setPaymentMethods or updatePaymentMethods runs. While it is null, getItemCount
	 * and onBindViewHolder fall back to paymentMethods.
	 */
	private List<PaymentMethod> filteredPaymentMethods;
	private List<PaymentOption> paymentOptions;

	public PaymentListAdapter(Context context, boolean isSelectMode, PaymentListListener paymentListListener, PaymentAddListener paymentAddListener) {
		super();
		this.context = context;
		this.isSelectMode = isSelectMode;
		this.paymentListListener = paymentListListener;
		this.paymentAddListener = paymentAddListener;
		paymentMethods = new ArrayList<>();
		paymentOptions = new ArrayList<>();
		selectedPaymentStore = new PaymentOptionStore(context);
	}

	public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
		this.paymentMethods = paymentMethods;
		// Filters against the options held now, so setPaymentOptions has to come first for covered
		// methods to lose their placeholder.
		updatePaymentMethods();
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the adapter, so a caller that refilters after changing options must notify
	 * itself.
	 */
	public void updatePaymentMethods() {
		filteredPaymentMethods = createFilteredPaymentMethods(paymentMethods);
	}

	private List<PaymentMethod> getFilteredPaymentMethods() {
		if (filteredPaymentMethods == null) {
			filteredPaymentMethods = createFilteredPaymentMethods(paymentMethods);
		}

		return filteredPaymentMethods;
	}

	private List<PaymentMethod> createFilteredPaymentMethods(List<PaymentMethod> paymentMethods) {
		// Only payment-card options count towards coverage; options of any other category never
		// hide a placeholder.
		final Set<String> registeredProviders = new HashSet<>();
		for (PaymentOption option : paymentOptions) {
			if (option.category == PaymentOptionCategory.PAYMENT_CARD) {
				Collections.addAll(registeredProviders, option.parkingProviders);
			}
		}

		final List<PaymentMethod> filteredList = new ArrayList<>();
		// A method stays if at least one of its providers is uncovered. Example: cards cover {A,
		// B}; a method with {A, C} stays, one with {A} or {A, B} is dropped, and one with no
		// providers is always dropped because the inner loop never adds it.
		for (PaymentMethod method : paymentMethods) {
			for (String provider : method.parkingProviders) {
				if (!registeredProviders.contains(provider)) {
					filteredList.add(method);
					break;
				}
			}
		}

		return filteredList;
	}

	public void setPaymentOptions(List<PaymentOption> paymentOptions) {
		// Fills the adapter's own list, so later changes to the caller's list do not reach it;
		// null leaves the list empty. Neither the filter nor the views are refreshed here.
		this.paymentOptions.clear();

		if (paymentOptions != null) {
			this.paymentOptions.addAll(paymentOptions);
		}
	}

	public void addPaymentOption(int position, PaymentOption paymentOption) {
		paymentOptions.add(position, paymentOption);
		// Placeholders are not refiltered after an insert.
		notifyItemInserted(paymentOptions.indexOf(paymentOption));
	}

	public void removePaymentOption(PaymentOption paymentOption) {
		// The position is taken before removal, because afterwards the option is no longer in the
		// list.
		final int position = getIndexOfPaymentOption(paymentOption.getReferenceId());
		paymentOptions.remove(paymentOption);
		notifyItemRemoved(position);

		// Removing a payment option may have shuffled the payment options.
		// Notify to adapter to update views.
		final PaymentOption selectedPaymentOption = selectedPaymentStore.getSelectedPaymentOption();
		if (selectedPaymentOption != null) {
			final int indexOfSelectedPaymentOption = getIndexOfPaymentOption(selectedPaymentOption
					.getReferenceId());

			// Update views of other cards than the removed card.
			// The adapters views are automatically updated wrt. to the removed card.
			if (indexOfSelectedPaymentOption >= 0) {
				notifyItemChanged(indexOfSelectedPaymentOption);
			}
		}
	}

	private boolean isPlaceholderViewType(int viewType) {
		return viewType == TYPE_PLACEHOLDER_CARD;
	}

	private boolean isPaymentCardViewType(int viewType) {
		return viewType == TYPE_PAYMENT_CARD;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// Stays null for any view type other than the two defined ones.
		RecyclerView.ViewHolder viewHolder = null;

		if (isPaymentCardViewType(viewType)) {
			final ViewGroup cardContainer = (ViewGroup) inflater.inflate(R.layout.card_list_item, parent, false);
			// The card view is added in code. PaymentOptionViewHolder reads it back as child 0 of
			// card_list_item_card_container, so it must be that container's first child.
			cardContainer.addView(new PaymentOptionCardView(parent.getContext()));
			viewHolder = new PaymentOptionViewHolder(cardContainer);
		}
		else if (isPlaceholderViewType(viewType)) {
			final View itemView = inflater.inflate(R.layout.add_payment_card_placeholder, parent, false);
			viewHolder = new PlaceholderViewHolder(itemView);
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (holder.getItemViewType()) {
			case TYPE_PAYMENT_CARD:
				final PaymentOptionViewHolder paymentOptionViewHolder = (PaymentOptionViewHolder) holder;
				final PaymentOption paymentOption = getPaymentOption(position);
				if(paymentOption != null) {
					paymentOptionViewHolder.bindPaymentOption(paymentOption);
				}
				break;

			case TYPE_PLACEHOLDER_CARD:
				final PlaceholderViewHolder placeholderViewHolder = (PlaceholderViewHolder) holder;
				// A placeholder's index is its position minus the option count: with 3 options,
				// position 4 binds method 1. The list it indexes into follows the same
				// filtered-or-raw choice as getItemCount.
				if(filteredPaymentMethods != null) {
					placeholderViewHolder.bindPlaceHolderText(getFilteredPaymentMethods().get(position - paymentOptions.size()));
				} else {
					placeholderViewHolder.bindPlaceHolderText(paymentMethods.get(position - paymentOptions.size()));
				}
				break;
		}
	}

	private PaymentOption getPaymentOption(int position) {
		// Positions at or past the option count belong to placeholders and give null.
		return position < paymentOptions.size() ? paymentOptions.get(position) : null;
	}

	@Override
	public int getItemViewType(int position) {
		int result = 0;

		// With no options the bound is -1, so every position is a placeholder.
		if (position <= paymentOptions.size() - 1) {
			result = TYPE_PAYMENT_CARD;
		}
		else {
			result = TYPE_PLACEHOLDER_CARD;
		}

		return result;
	}

	@Override
	public int getItemCount() {
		// Options plus placeholders. This must agree with the row kinds in getItemViewType and the
		// indexing in onBindViewHolder.
		final int paymentOptionCount = paymentOptions.size();
		final int size;
		if(filteredPaymentMethods == null) {
			size = paymentMethods.size();
		} else {
			size = getFilteredPaymentMethods().size();
		}
		return paymentOptionCount + size;
	}

	/**
	 * Compares reference ids ignoring case, returning -1 for a null or empty id or for no match.
	 * Only option rows can match, because getPaymentOption gives null at placeholder positions.
	 */
	private int getIndexOfPaymentOption(String referenceId) {
		if (!TextUtils.isEmpty(referenceId)) {
			for (int i = 0; i < getItemCount(); i++) {
				final PaymentOption paymentOption = getPaymentOption(i);
				if(paymentOption != null){
					if (paymentOption.getReferenceId() != null && paymentOption.getReferenceId().equalsIgnoreCase(referenceId)) {
						return i;
					}
				}
			}
		}

		return -1;
	}

	private class PaymentOptionViewHolder extends RecyclerView.ViewHolder {

		private PaymentOptionCardView cardView;

		public PaymentOptionViewHolder(View itemView) {
			super(itemView);
			bindViews(itemView);
		}

		private void bindViews(View itemView) {
			// Depends on onCreateViewHolder having added the card as the container's first child.
			cardView = (PaymentOptionCardView) ((ViewGroup) itemView
					.findViewById(R.id.card_list_item_card_container)).getChildAt(0);
		}

		private void bindPaymentOption(PaymentOption paymentOption) {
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
				public void onClick(View v) {
					paymentListListener.onPaymentContentClicked(v, paymentOption);
				}
			});

			cardView.setDeleteClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					paymentListListener.onPaymentDeleteClicked(cardView.getDeleteButton(), paymentOption);
				}
			});

			// Must come after setOnClickListener, which makes the view clickable again. Outside
			// select mode, a tap on the card body is then not reported, while the delete listener
			// still works.
			if (!isSelectMode) {
				cardView.setClickable(false);
			}
		}
	}

	class PlaceholderViewHolder extends RecyclerView.ViewHolder {

		private TextView placeHolderText;
		private LinearLayout placeHolderClickableContent;

		public PlaceholderViewHolder(View container) {
			super(container);
			bindViews(container);
		}

		private void bindViews(View itemView) {
			placeHolderClickableContent = (LinearLayout) itemView
					.findViewById(R.id.place_holder_card_clickable_content);
			placeHolderText = (TextView) itemView.findViewById(R.id.place_holder_text_view);
		}

		private void bindPlaceHolderText(final no.evralia.cardboard.main.payment.PaymentMethod paymentMethod) {

			final String providerNameUpperCase = paymentMethod.sourceName.toUpperCase();
			// Checks the raw method list, not the filtered one. With more than one method the
			// title names the method's source in upper case (default locale); otherwise a generic
			// single title is used.
			if (paymentMethods.size() > 1) {
				placeHolderText.setText(String.format(context.getString(R.string.add_payment_option_provider_title_multiple), providerNameUpperCase));
			}
			else {
				placeHolderText.setText(context.getString(R.string.add_payment_option_provider_title_single));
			}

			setOnClickListener(paymentMethod);
		}

		private void setOnClickListener(final no.evralia.cardboard.main.payment.PaymentMethod paymentMethod) {
			placeHolderClickableContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the tapped view and this placeholder's method to the add listener.
					paymentAddListener.onAddPaymentClicked(v, paymentMethod);
				}
			});
		}
	}
}
