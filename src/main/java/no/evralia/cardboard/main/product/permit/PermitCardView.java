/*
 * Shows one permit as a card. bindPermitConfig takes the permit and action listener from a config,
 * then fills the category name, a name and scope line, registration numbers and the validity
 * period. Rows with no content are hidden rather than left blank. Each edit, cancel or delete
 * action shows its button labelled with the action's name. Edit calls the listener at once, while
 * cancel and delete first ask for confirmation in a dialog. The separator and button container
 * appear only if some button ended up visible. Click handling and clickability are forwarded to
 * the inner CardView.
 */
package no.evralia.cardboard.main.product.permit;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.input.InputFieldType;
import no.evralia.cardboard.input.field.InputFieldDefinition;
import no.evralia.cardboard.main.home.config.PermitCardConfig;
import no.evralia.cardboard.view.BorderlessProgressButton;

public class PermitCardView extends LinearLayout {

    private BorderlessProgressButton editButton;
    private BorderlessProgressButton cancelButton;
    private BorderlessProgressButton deleteButton;
    private ViewGroup buttonContainer;
    private CardView cardView;
    /**
     * Set by bindPermitConfig and read by the content and click handlers, which all expect it to
     * be non-null.
     */
    private Permit permit;

    public PermitCardView(Context context) {
        super(context);
        init(context);
    }

    public PermitCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PermitCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private TextView permitNameView;
    private TextView permitScopeView;
    private TextView regNumberView;
    private TextView validDateView;
    private PermitActionListener actionListener;

    private View separator;
    private PermitDurationFormatter durationFormatter;

    /**
     * bindViews must run after inflateLayout, because findViewById searches the children that
     * inflation has just added.
     */
    private void init(Context context) {
        durationFormatter = new PermitDurationFormatter(getContext());
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the card layout's views become children of this LinearLayout
        // and findViewById on this view finds them.
        inflater.inflate(R.layout.permit_card, this, true);
    }

    private void bindViews() {
        cardView = (CardView) findViewById(R.id.permit_card_cardview);
        permitNameView = (TextView) findViewById(R.id.permit_card_permit_name);
        permitScopeView = (TextView) findViewById(R.id.permit_card_permit_scope);
        regNumberView = (TextView) findViewById(R.id.permit_card_permit_regnumbers);
        validDateView = (TextView) findViewById(R.id.permit_card_permit_valid_date);
        separator = findViewById(R.id.permit_card_separator);
        buttonContainer = (ViewGroup) findViewById(R.id.permit_card_action_container);
        editButton = (BorderlessProgressButton) findViewById(R.id.permit_card_edit_button);
        cancelButton = (BorderlessProgressButton) findViewById(R.id.permit_card_cancel_button);
        deleteButton = (BorderlessProgressButton) findViewById(R.id.permit_card_delete_button);
    }

    public void bindPermitConfig(PermitCardConfig permitConfig) {
        permit = permitConfig.permit;
        actionListener = permitConfig.actionListener;

        updateContent();
        setPermitActions();
        // Runs last, so every bind leaves both this view and the inner CardView non-clickable,
        // whatever an earlier bind or caller set.
        setClickable(false);
    }

    private void updateContent() {
        setTextViewVisible(permitNameView, permit.category.name);
        // Name "A" with scope "B" gives "A - B". If only one of them is non-empty, that one is
        // shown alone. If both are empty, the scope value passes through and the row is hidden.
        String scopeText = TextUtils.isEmpty(permit.name) ? permit.scope
                : TextUtils.isEmpty(permit.scope) ? permit.name : permit.name + " - " + permit.scope;
        setTextViewVisible(permitScopeView, scopeText);

        setRegNumbers(permit.inputFieldDefinitions);
        setValidDates(permit.validFrom, permit.expiresAt);
    }

    private void setTextViewVisible(TextView textView, String text) {
        boolean hasText = !TextUtils.isEmpty(text);
        if (hasText) {
            // Empty text is not written; the view is hidden instead, so any stale text stays only
            // on a gone view.
            textView.setText(text);
        }
        textView.setVisibility(hasText ? View.VISIBLE : View.GONE);
    }

    private void setRegNumbers(List<InputFieldDefinition> fieldDefinitions) {
        String regNumbers = buildRegNumberValues(fieldDefinitions);

        boolean hasVehicles = !TextUtils.isEmpty(regNumbers);
        if (hasVehicles) {
            // The joined numbers are inserted into the permit_regnumbers format string before the
            // label coloring is applied.
            String regNumberText = getContext().getString(R.string.permit_regnumbers, regNumbers);
            setLabelValueColored(regNumberView, regNumberText, R.color.gray);
        }
        regNumberView.setVisibility(hasVehicles ? View.VISIBLE : View.GONE);
    }

    private String buildRegNumberValues(List<InputFieldDefinition> fieldDefinitions) {
        // Joins the non-empty REGNUMBER field values with ", ", so "AB123" and "CD456" give
        // "AB123, CD456". A null list, or no matching fields, gives an empty string, which hides
        // the row.
        String regNumbers = "";

        if (fieldDefinitions != null) {
            for (InputFieldDefinition def : fieldDefinitions) {
                if (def.inputFieldType == InputFieldType.REGNUMBER && !TextUtils.isEmpty(def.fieldValue)) {
                    if (!TextUtils.isEmpty(regNumbers)) {
                        regNumbers += ", ";
                    }
                    regNumbers += def.fieldValue;
                }
            }
        }

        return regNumbers;
    }

    private void setValidDates(Date validFrom, Date expiresAt) {
        // The row is hidden only when both dates are null, because one date is enough for the
        // formatter's from or to wording.
        if (validFrom == null && expiresAt == null) {
            validDateView.setVisibility(GONE);
        } else {
            String dateString = durationFormatter.format(validFrom, expiresAt);
            setLabelValueColored(validDateView, dateString, R.color.brandColor);
            validDateView.setVisibility(VISIBLE);
        }
    }

    private void setLabelValueColored(TextView textView, String text, int valueColorResource) {
        SpannableString spannable = new SpannableString(text);

        // Colors from just after the first ": " to the end. For "Valid: 1 Jan", indexOf gives 5
        // and the span starts at 6, so " 1 Jan" is tinted, space included. Text without ": " is
        // set uncolored.
        if (text.contains(": ")) {
            int color = ContextCompat.getColor(getContext(), valueColorResource);
            spannable.setSpan(new ForegroundColorSpan(color), text.indexOf(": ") + 1, spannable.length(), 0);
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
        } else {
            textView.setText(spannable);
        }
    }

    private void setPermitActions() {
        // Hiding all three buttons first means a rebound card never keeps buttons left over from
        // an earlier permit's actions.
        hideActionButtons();

        if (permitActionsAvailable()) {
            for (PermitAction action : this.permit.actions) {
                setPermitAction(action);
            }
        }
        // Visibility is read back from the buttons, so the container shows only if at least one
        // action matched EDIT, CANCEL or DELETE.
        showActionButtons(hasVisibleActions());
    }

    private boolean permitActionsAvailable() {
        return this.permit.actions != null && !this.permit.actions.isEmpty();
    }

    private void hideActionButtons() {
        editButton.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
        deleteButton.setVisibility(GONE);
    }

    private void setPermitAction(PermitAction action) {
        // Several actions of the same type share one button, and the last one bound sets its text
        // and listener.
        if (action.type == PermitActionType.EDIT) {
            setButtonAction(editButton, action);
        }

        if (action.type == PermitActionType.CANCEL) {
            setButtonAction(cancelButton, action);
        }

        if (action.type == PermitActionType.DELETE) {
            setButtonAction(deleteButton, action);
        }
    }

    private void setButtonAction(final BorderlessProgressButton button, final PermitAction action) {
        button.setText(action.name);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is checked at click time, so a config without a listener leaves the
                // buttons visible but inert.
                if (actionListener == null || action.type == null) {
                    return;
                }
                switch (action.type) {
                    case EDIT:
                        handleEditClick();
                        break;
                    case CANCEL:
                    case DELETE:
                        handleCancelClick(button, action);
                        break;
                }
            }
        });
        button.setVisibility(VISIBLE);
    }

    private void handleEditClick() {
        actionListener.onPermitEditClicked(permit);
    }

    private void handleCancelClick(final BorderlessProgressButton button, final PermitAction action) {
        // Only the positive button calls the listener. The negative button and dismissal by back
        // press do nothing further. Cancel and delete both arrive through onPermitCancelClicked
        // and are told apart by the action type.
        new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle)
                .setTitle(action.name)
                .setMessage(getContext().getString(R.string.permit_action_warning))
                .setNegativeButton(getContext().getString(R.string.cancel), null)
                .setPositiveButton(getContext().getString(R.string.continuee), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        actionListener.onPermitCancelClicked(permit, action.type, button);
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    private boolean hasVisibleActions() {
        return isVisible(editButton) || isVisible(cancelButton) || isVisible(deleteButton);
    }

    private boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Public, but any later bind recomputes this from the buttons' visibility.
     */
    public void showActionButtons(boolean visible) {
        separator.setVisibility(visible ? View.VISIBLE : GONE);
        buttonContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // The inner CardView is updated too, because it is the view that receives the card's click
        // listener.
        cardView.setClickable(clickable);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Not passed to super: the listener goes only on the CardView, so taps register on the
        // card surface rather than on this outer layout.
        cardView.setOnClickListener(l);
    }

    public Permit getPermit() {
        return permit;
    }
}
