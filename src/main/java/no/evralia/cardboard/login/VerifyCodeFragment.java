/*
 * Shows a numeric field for the verification code sent to a phone number, and checks that code
 * with the login backend off the UI thread. The phone number travels in the fragment arguments
 * from newInstance to the background task and to the request-code screen. onViewCreated binds the
 * views and installs every listener before focusing the field. Both the submit button and the
 * keyboard send action go through onSubmitClicked, which checks the code and starts a
 * VerifyCodeTask. verifyTask holds the latest task, and a new submit or onPause cancels it. On
 * success the host activity is replaced by registration or by the main screen.
 */
package no.evralia.cardboard.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import no.evralia.cardboard.R;
import no.evralia.cardboard.input.field.InputFieldLayout;
import no.evralia.cardboard.login.account.AccountPersistor;
import no.evralia.cardboard.login.comm.LoginFacade;
import no.evralia.cardboard.login.services.ParkingService;
import no.evralia.cardboard.main.MainActivity;
import no.evralia.cardboard.register.RegisterActivity;
import no.evralia.cardboard.utils.CritterHelper;
import no.evralia.cardboard.utils.SoftKeyboardManager;
import no.evralia.cardboard.utils.error.ErrorHandler;
import no.evralia.cardboard.utils.error.InputLayoutErrorWatcher;
import no.evralia.cardboard.view.BorderlessProgressButton;

public class VerifyCodeFragment extends Fragment {

    private ImageView brandedIconView;
    private InputFieldLayout codeInputLayout;
    private BorderlessProgressButton submitButton;
    private BorderlessProgressButton newCodeButton;

    private InputLayoutErrorWatcher errorWatcher;

    private VerifyCodeTask verifyTask;

    /**
     * Arguments are set only for a non-empty number; for an empty or null one getArguments() stays
     * null and getPhoneNumberFromArgs passes a null bundle to the extractor.
     */
    public static VerifyCodeFragment newInstance(String phoneNumber) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        if (!TextUtils.isEmpty(phoneNumber)) {
            fragment.setArguments(PhoneNumberBundleManager.create(phoneNumber));
        }

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.verify_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        configureCodeInput();
        // Must run before any submit, since onSubmitClicked reports an invalid code through
        // errorWatcher.
        addTextWatcher();
        addActionDoneListener();
        addSubmitListener();
        addRequestCodeListener();

        // Runs after configureCodeInput installed the focus listener, so gaining focus here also
        // opens the soft keyboard.
        codeInputLayout.getEditText().requestFocus();
    }

    private void bindViews(View root) {
        brandedIconView = (ImageView) root.findViewById(R.id.login_verify_code_icon_branded);
        codeInputLayout = (InputFieldLayout) root.findViewById(R.id.login_verify_code_input_layout);
        submitButton = (BorderlessProgressButton) root.findViewById(R.id.login_submit_code);
        newCodeButton = (BorderlessProgressButton) root.findViewById(R.id.login_request_code);
    }

    private void configureCodeInput() {
        codeInputLayout.setHint(getString(R.string.login_verify_code_hint));
        codeInputLayout.setInputType(InputType.TYPE_CLASS_NUMBER);
        // IME_ACTION_SEND makes the keyboard's action key report Send, which isSendAction accepts.
        codeInputLayout.setImeOptions(EditorInfo.IME_ACTION_SEND);

        // Opens the keyboard whenever the field gains focus, including the requestFocus at the end
        // of onViewCreated.
        codeInputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showSoftKeyboard(view);
                }
            }
        });
    }

    private void showSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }

    private void addActionDoneListener() {
        codeInputLayout.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true only for send actions consumes them; any other action keeps the
                // editor's default handling.
                boolean handled = false;
                if (isSendAction(actionId, event)) {
                    onSubmitClicked();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Send and Done match without reading the event, which other IME actions may leave null.
     * Hardware Enter counts only on key down, so the key-up does not submit a second time.
     */
    private boolean isSendAction(int actionId, KeyEvent event) {
        return actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }

    private void addTextWatcher() {
        errorWatcher = new InputLayoutErrorWatcher(getActivity());
        errorWatcher.watch(codeInputLayout);
    }

    private void addSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });
    }

    /**
     * Shared by the submit button and the keyboard send action; an invalid code only sets the
     * error text and starts no request.
     */
    private void onSubmitClicked() {
        String code = codeInputLayout.getEditText().getText().toString();
        if (isValidCode(code)) {
            hideSoftKeyboard();
            executeVerifyCode(code);
        } else {
            String errorMsg = getString(R.string.login_verify_code_invalid);
            errorWatcher.setError(codeInputLayout, errorMsg);
        }
    }

    /**
     * Only a zero-length string fails: "0" or a single space both pass and are sent as typed.
     */
    private boolean isValidCode(String code) {
        return !TextUtils.isEmpty(code);
    }

    private void hideSoftKeyboard() {
        SoftKeyboardManager.hideSoftKeyboard(getActivity());
    }

    private void executeVerifyCode(String code) {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so only the newest
        // task can show an error or move on to the next screen.
        cancelRequest();
        // The task takes the phone number once, when it is created, from the fragment arguments.
        verifyTask = new VerifyCodeTask(getPhoneNumberFromArgs());
        verifyTask.execute(code);
    }

    private String getPhoneNumberFromArgs() {
        Bundle bundle = getArguments();
        return PhoneNumberBundleManager.extractPhoneNumber(bundle);
    }


    private void addRequestCodeListener() {
        newCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestNewCode();
            }
        });
    }

    private void requestNewCode() {
        String phoneNumber = getPhoneNumberFromArgs();
        // Passes the same phone number on, so the number survives the switch to the request
        // screen.
        Fragment requestFragment = RequestCodeFragment.newInstance(phoneNumber);
        // The cast requires the host to be a LoginActivity; any other host throws
        // ClassCastException here.
        LoginActivity loginActivity = (LoginActivity) getActivity();
        loginActivity.replaceFragment(requestFragment);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling on pause keeps a late result from launching the next activity while this
        // fragment is no longer in front.
        cancelRequest();
    }

    private void cancelRequest() {
        hideProgress();
        if (verifyTask != null) {
            // cancel(true) may interrupt the thread blocked in verifyValidationCode; a task that
            // already finished is not affected.
            verifyTask.cancel(true);
        }
    }

    private void hideProgress() {
        // submitButton is null until bindViews runs, so calls made before the view exists do
        // nothing.
        if (submitButton != null) {
            submitButton.showProgress(false);
        }
    }

    private void showProgress() {
        if (submitButton != null) {
            submitButton.showProgress(true);
        }
    }

    /**
     * Runs on the UI thread from onPostExecute. Whether the account already has an active service
     * id picks the target: none leads to registration, one leads to the main screen.
     */
    private void onVerificationCodeValidated() {
        CritterHelper.setCrittercismMetadata(getActivity());
        if (shouldRegister()) {
            Intent intent = RegisterActivity.createLaunchIntent(getActivity());
            launchNextActivity(intent);
        } else {
            Intent intent = MainActivity.createLaunchIntent(getActivity());
            launchNextActivity(intent);
        }
    }

    /**
     * Finishing the host right after starting the next activity takes it off the back stack, so
     * Back does not return to code entry.
     */
    private void launchNextActivity(Intent intent) {
        startActivity(intent);
        finishActivity();
    }

    private void finishActivity() {
        getActivity().finish();
    }

    private boolean shouldRegister() {
        AccountPersistor accountPersistor = new AccountPersistor(getActivity());
        return !accountPersistor.hasActiveServiceId();
    }

    /**
     * Built on the UI thread, so getActivity() in the constructor runs while the fragment is
     * attached; the background step uses only the facade and the phone number.
     */
    private class VerifyCodeTask extends AsyncTask<String, Void, ParkingService> {

        private final LoginFacade loginFacade;
        private final String phoneNumber;
        private final ErrorHandler errorHandler;
        /**
         * Written in doInBackground and read in onPostExecute; a non-null value marks failure.
         */
        private Exception caught;

        public VerifyCodeTask(String phoneNumber) {
            this.loginFacade = new LoginFacade(getActivity());
            this.errorHandler = new ErrorHandler(getActivity());
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress turns on in onPreExecute, on the UI thread, before the request starts.
            showProgress();
        }

        @Override
        protected ParkingService doInBackground(String... codes) {
            ParkingService result = null;
            try {
                // codes[0] is the single code that executeVerifyCode passes to execute.
                result = loginFacade.verifyValidationCode(phoneNumber, codes[0]);
            } catch (Exception e) {
                caught = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ParkingService parkingService) {
            hideProgress();
            // Success is decided by caught alone; the returned ParkingService is not read, so a
            // null result without an exception still continues to the next screen.
            if (caught != null) {
                errorHandler.handleError(caught);
            } else {
                onVerificationCodeValidated();
            }
        }
    }
}
