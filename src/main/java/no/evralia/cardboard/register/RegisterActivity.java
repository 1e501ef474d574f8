/*
 * Screen that registers a new user with the parking service held in RegisterServiceStore. onCreate
 * loads that service and throws without it, then shows an InputFormFragment built from the
 * service's field definitions. onResume submits an empty form at once when no field is required,
 * and otherwise shows the form. Each submit cancels any running RegisterTask before starting
 * another, and onPause cancels it too. Success clears the stored service and opens MainActivity;
 * failure goes to ErrorHandler and restores the form.
 */
package no.evralia.cardboard.register;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import no.evralia.cardboard.R;
import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.input.InputForm;
import no.evralia.cardboard.input.InputFormDefinition;
import no.evralia.cardboard.input.InputFormFragment;
import no.evralia.cardboard.input.InputFormHandler;
import no.evralia.cardboard.login.LoginActivity;
import no.evralia.cardboard.login.account.AccountPersistor;
import no.evralia.cardboard.login.services.register.RegisterService;
import no.evralia.cardboard.login.services.register.RegisterServiceStore;
import no.evralia.cardboard.main.MainActivity;
import no.evralia.cardboard.utils.Action;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.error.ErrorHandler;

public class RegisterActivity extends AppCompatActivity implements InputFormHandler
{
    private RegisterService registerService;
    private InputFormFragment inputFormFragment;
    private RegisterTask registerTask;


    public static Intent createLaunchIntent(Context context)
    {
        return new Intent(context, RegisterActivity.class);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        setRegisterService();
        addInputFragment();
        configureToolbar();

        FbAnalytics.logShowUserRegistrationForm(this);
    }


    /**
     * Must run before addInputFragment, because createInputFormDefinition and getDescription read
     * fields of registerService.
     */
    private void setRegisterService()
    {
        registerService = new RegisterServiceStore(this).get();
        validateSetup();
    }


    /**
     * Throws instead of showing a form, so the activity cannot get past onCreate without a service
     * and a non-empty parkingServiceId.
     */
    private void validateSetup()
    {
        if (registerService == null)
        {
            throw new IllegalStateException("Can not register without a register service.");
        }

        if (TextUtils.isEmpty(registerService.parkingServiceId))
        {
            throw new IllegalStateException("Can not register without a parking service id.");
        }
    }


    private void addInputFragment()
    {
        inputFormFragment = InputFormFragment.getInstance(createInputFormDefinition(), null);
        addFragment(inputFormFragment);
    }


    private InputFormDefinition createInputFormDefinition()
    {
        InputFormDefinition inputFormDefinition = new InputFormDefinition();
        inputFormDefinition.description = getDescription();
        inputFormDefinition.fieldDefinitions = registerService.inputFieldDefinitions;
        inputFormDefinition.priceCents = 0;
        inputFormDefinition.submitText = getString(R.string.register_submit);
        inputFormDefinition.progressText = getString(R.string.register_progress);

        return inputFormDefinition;
    }


    /**
     * The wording depends on whether the service has required fields, matching the choice onResume
     * makes between showing the form and registering at once.
     */
    private String getDescription()
    {
        return hasRequiredInputFields()
            ? getString(R.string.register_description_with_fields)
            : getString(R.string.register_description_without_fields);
    }


    /**
     * replace, not add, so a second call swaps out the fragment in the container rather than
     * stacking another on top.
     */
    public void addFragment(Fragment fragment)
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container_layout, fragment);
        fragmentTransaction.commit();
    }


    private void configureToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);
        ActionBarManager.configure(getSupportActionBar(), getString(R.string.register_title), false);
    }


    /**
     * The null check also covers calls made before setRegisterService has run.
     */
    private boolean hasRequiredInputFields()
    {
        return registerService != null && registerService.hasRequiredFields();
    }


    /**
     * This runs on every resume, so with no required fields a register request is sent each time
     * the screen returns, until success finishes the activity.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Without required fields there is nothing to fill in, so register right away
        if (!hasRequiredInputFields())
        {
            registerWithEmptyForm();
        }
        else
        {
            hideProgress();
        }
    }


    /**
     * The empty form is submitted with hideAllExcept true, which hides the submit button and
     * description and leaves only the progress indicator.
     */
    private void registerWithEmptyForm()
    {
        cancelRegisterTask();

        InputForm inputForm = new InputForm.InputFormBuilder().build();
        executeRegisterRequest(inputForm, true);
    }


    @Override
    public void onValidFormSubmitted(InputForm inputForm)
    {
        cancelRegisterTask();
        executeRegisterRequest(inputForm, false);
    }


    /**
     * AsyncTask does not call onPostExecute for a cancelled task, so an interrupted request shows
     * neither success nor error. onResume resubmits in the no-field case.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        cancelRegisterTask();
    }


    private void cancelRegisterTask()
    {
        if (registerTask != null)
        {
            registerTask.cancel(true);
        }
    }


    /**
     * registerTask always holds the latest task, so cancelRegisterTask reaches only that one.
     */
    private void executeRegisterRequest(InputForm inputForm, boolean hideAllExcept)
    {
        showProgress(hideAllExcept);
        registerTask = new RegisterTask(this);
        registerTask.execute(inputForm);
    }


    private void showProgress(boolean hideAllExcept)
    {
        if (hideAllExcept)
        {
            inputFormFragment.hideSubmitButton();
            inputFormFragment.hideDescription();
        }

        inputFormFragment.showProgress();
    }


    private void hideProgress()
    {
        inputFormFragment.showSubmitButton();
        inputFormFragment.showDescription();
        inputFormFragment.hideProgress();
    }


    /**
     * The register service is cleared only after success, so a failed attempt keeps it for the
     * next try.
     */
    private void onRegisterSuccess()
    {
        FbAnalytics.logDoRegisterUser(this);

        removeRegisterService();

        startActivity(MainActivity.createLaunchIntent(this));
        finish();
    }


    private void removeRegisterService()
    {
        RegisterServiceStore registerServiceStore = new RegisterServiceStore(this);
        registerServiceStore.clear();
    }


    /**
     * As an inner class, it holds the activity and calls hideProgress, startActivity and finish on
     * it from onPostExecute.
     */
    private class RegisterTask extends AsyncTask<InputForm, Void, Void>
    {
        private final ErrorHandler errorHandler;
        private final Context context;
        private Exception caught;


        public RegisterTask(Context context)
        {
            this.context = context;
            errorHandler = new ErrorHandler(RegisterActivity.this);
        }


        /**
         * Any exception, not only request failures, is stored in caught and handled on the main
         * thread in onPostExecute. Only the first form passed is used.
         */
        @Override
        protected Void doInBackground(InputForm... inputForms)
        {
            try
            {
                InputForm inputForm = inputForms[0];
                RegisterRequest registerRequest =
                    new RegisterRequest(context, RegisterActivity.this.registerService.parkingServiceId);
                registerRequest.execute(inputForm);
            }
            catch (Exception e)
            {
                caught = e;
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid)
        {
            // On error, hideProgress restores the form. AlreadyRegisteredException also gets an
            // action that, when ErrorHandler runs it, clears the saved token, opens LoginActivity
            // and finishes this screen.
            if (caught != null)
            {
                errorHandler.handleError(caught, new Action()
                {
                    @Override
                    public void execute()
                    {
                        // An existing account: clear the token and send the user to login
                        if (caught instanceof AlreadyRegisteredException)
                        {
                            errorHandler.handleError(caught, new Action()
                            {
                                @Override
                                public void execute()
                                {
                                    new AccountPersistor(context).setToken(null);

                                    startActivity(new Intent(context, LoginActivity.class));
                                    finish();
                                }
                            });
                        }
                    }
                });

                hideProgress();
            }
            else
            {
                onRegisterSuccess();
            }
        }
    }
}
