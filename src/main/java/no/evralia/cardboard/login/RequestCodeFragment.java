/*
 * Login screen that asks for a phone number and, when the build defines a terms link, for
 * acceptance of those terms before asking the server to send a verification code. onViewCreated
 * binds and configures the views in a fixed order. A submit tap or a keyboard send action checks
 * the number and the stored terms flag, then starts a RequestCodeTask. That task calls LoginFacade
 * off the main thread and, on success, replaces this fragment with VerifyCodeFragment through
 * LoginActivity. The terms checkbox writes straight to AcceptTermsStore, which the submit check
 * reads back.
 */
package no.evralia.cardboard.login;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import no.evralia.cardboard.BuildConfig;
import no.evralia.cardboard.R;
import no.evralia.cardboard.input.field.InputFieldLayout;
import no.evralia.cardboard.login.comm.LoginFacade;
import no.evralia.cardboard.login.services.client.store.AcceptTermsStore;
import no.evralia.cardboard.terms.UnregisteredTermsActivity;
import no.evralia.cardboard.utils.error.ErrorHandler;
import no.evralia.cardboard.utils.error.InputLayoutErrorWatcher;
import no.evralia.cardboard.view.BorderlessProgressButton;

public class RequestCodeFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private InputFieldLayout phoneNumberLayout;
    private BorderlessProgressButton submitButton;
    private RequestCodeTask requestTask;
    private InputLayoutErrorWatcher errorWatcher;
    private LinearLayout termsContainer;
    private CheckBox termsCheckBox;
    private TextView agreementTextView;

    /**
     * Arguments are set only for a non-empty number, so a fragment made with null or "" has no
     * arguments bundle.
     */
    public static RequestCodeFragment newInstance(String phoneNumber) {
        RequestCodeFragment fragment = new RequestCodeFragment();
        if (!TextUtils.isEmpty(phoneNumber)) {
            fragment.setArguments(PhoneNumberBundleManager.create(phoneNumber));
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        configurePhoneNumberInput();
        setPhoneNumberFromArguments();
        configureAgreementLayouts();
        addTextWatcher();
        addActionDoneListener();
        addSubmitListener();
        phoneNumberLayout.getEditText().requestFocus();
    }

    private void setAgreementCheckboxValue() {
        // Shows the stored acceptance state. It is called before addCheckBoxListener, so this
        // initial setChecked does not write back to the store.
        termsCheckBox.setChecked(termsAreAccepted());
    }

    private void bindViews(View root) {
        phoneNumberLayout = (InputFieldLayout) root.findViewById(R.id.login_phone_number_input_layout);
        submitButton = (BorderlessProgressButton) root.findViewById(R.id.login_submit_phone_number);
        termsContainer = (LinearLayout) root.findViewById(R.id.login_terms_and_conditions_container);
        agreementTextView = (TextView) root.findViewById(R.id.login_terms_and_conditions);
        termsCheckBox = (CheckBox) root.findViewById(R.id.login_terms_and_conditions_checkbox);
    }

    private void configurePhoneNumberInput() {
        phoneNumberLayout.setHint(getString(R.string.login_phone_number_hint));
        phoneNumberLayout.setInputType(InputType.TYPE_CLASS_PHONE);
        // The SEND action set here is one of the actions isSendAction treats as submit.
        phoneNumberLayout.setImeOptions(EditorInfo.IME_ACTION_SEND);
    }

    private void setPhoneNumberFromArguments() {
        String phoneNumber = getPhoneNumberFromArgs();
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumberLayout.setText(phoneNumber);
        }
    }

    private void configureAgreementLayouts() {
        if (needToAcceptTermsBeforeLogin()) {
            setAgreementText();
            setAgreementCheckboxValue();
            addCheckBoxListener();
        }
        // When no terms link is built in, the whole terms block is gone and termsAreAccepted
        // always returns true.
        termsContainer.setVisibility(needToAcceptTermsBeforeLogin() ? View.VISIBLE : View.GONE);
    }

    private boolean needToAcceptTermsBeforeLogin() {
        return BuildConfig.TERMS_AND_CONDITIONS_LINK != null;
    }

    private void setAgreementText() {
        String linkString = agreementTextView.getText().toString();
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(linkString);
        ClickableSpan click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(
                        UnregisteredTermsActivity
                                .createLaunchIntent(getActivity(), BuildConfig.TERMS_AND_CONDITIONS_LINK));
            }
        };
        int startIndex = 0;
        // The span runs from 0 to the trimmed length, so trailing whitespace stays out of the
        // link. For example, "Terms " of length 6 gets a span over 0 to 5.
        int endIndex = linkString.trim().length();
        spannableStringBuilder.setSpan(click, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan. Without it the
        // span never fires.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTextView.setText(spannableStringBuilder);
    }

    private String getPhoneNumberFromArgs() {
        Bundle bundle = getArguments();
        return PhoneNumberBundleManager.extractPhoneNumber(bundle);
    }

    private void addTextWatcher() {
        errorWatcher = new InputLayoutErrorWatcher(getActivity());
        errorWatcher.watch(phoneNumberLayout);
    }

    private void addActionDoneListener() {
        phoneNumberLayout.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the event. The keyboard's SEND or DONE action and a
                // hardware Enter key-down all count as submit.
                if (isSendAction(actionId, event)) {
                    onSubmitClicked();
                    return true;
                }
                return false;
            }
        });
    }

    private boolean isSendAction(int actionId, KeyEvent event) {
        return (actionId == EditorInfo.IME_ACTION_SEND)
                || (actionId == EditorInfo.IME_ACTION_DONE)
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }

    private void addCheckBoxListener() {
        termsCheckBox.setOnCheckedChangeListener(this);
    }

    private void addSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });
    }

    private void onSubmitClicked() {
        // The only phone check is that the text is non-empty. The terms flag is read from the
        // store, so whatever the checkbox last wrote decides whether the request is sent. An empty
        // number shows the invalid-number error through the error watcher.
        String phoneNumber = phoneNumberLayout.getEditText().getText().toString();
        if (isValidPhoneNumber(phoneNumber)) {
            if (termsAreAccepted()) {
                executeSendPhoneNumber(phoneNumber);
            } else {
                Toast.makeText(getActivity(), "Du må akseptere betingelsene", Toast.LENGTH_SHORT).show();
            }
        } else {
            String errorMsg = getString(R.string.login_phone_number_invalid);
            errorWatcher.setError(phoneNumberLayout, errorMsg);
        }
    }

    private boolean termsAreAccepted() {
        // True when no terms link exists. Otherwise it returns the flag persisted by
        // onCheckedChanged.
        return !needToAcceptTermsBeforeLogin() || AcceptTermsStore.getInstance(getActivity()).hasAcceptedTerms();
    }

    private boolean isValidPhoneNumber(String phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber);
    }

    private void executeSendPhoneNumber(String phoneNumber) {
        // Any earlier request is cancelled first, so at most one task is in flight. A cancelled
        // AsyncTask gets onCancelled instead of onPostExecute, so it never navigates.
        cancelRequest();
        requestTask = new RequestCodeTask(phoneNumber);
        requestTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling when the fragment pauses keeps a finished request from switching fragments
        // while the screen is not in front.
        cancelRequest();
    }

    private void cancelRequest() {
        hideProgress();
        if (null != requestTask) {
            requestTask.cancel(true);
        }
    }

    private void hideProgress() {
        // submitButton is null until bindViews has run, hence the check.
        if (null != submitButton) {
            submitButton.showProgress(false);
        }
    }

    private void showProgress() {
        if (null != submitButton) {
            submitButton.showProgress(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Persists every check change immediately, so acceptance survives this fragment and is
        // read back at submit time.
        AcceptTermsStore.getInstance(getActivity()).setTermsAccepted(isChecked);
    }

    /**
     * The facade and error handler are created when the task is constructed, on the main thread,
     * from the current activity. The result is the caught exception, or null on success.
     */
    private class RequestCodeTask extends AsyncTask<Void, Void, Exception> {

        private final String phoneNumber;

        private final LoginFacade loginFacade = new LoginFacade(getActivity());

        private final ErrorHandler errorHandler = new ErrorHandler(getActivity());

        public RequestCodeTask(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Exception doInBackground(Void... params) {
            // Any Exception from the request is caught and returned instead of thrown, so
            // onPostExecute on the main thread decides between error handling and navigation.
            Exception failure;
            try {
                loginFacade.requestValidationCode(phoneNumber);
                failure = null;
            } catch (Exception exception) {
                failure = exception;
            }
            return failure;
        }

        @Override
        protected void onPostExecute(Exception failure) {
            hideProgress();
            if (null != failure) {
                errorHandler.handleError(failure);
            } else {
                onVerificationCodeReceived(phoneNumber);
            }
        }
    }

    private void onVerificationCodeReceived(String phoneNumber) {
        Fragment verifyFragment = VerifyCodeFragment.newInstance(phoneNumber);
        // The host activity must be a LoginActivity, or this cast throws ClassCastException.
        LoginActivity loginActivity = (LoginActivity) getActivity();
        loginActivity.replaceFragment(verifyFragment);
    }
}
