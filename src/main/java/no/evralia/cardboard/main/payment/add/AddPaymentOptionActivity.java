/*
 * Registers a new payment option for the payment method passed in the launch intent, in two
 * network steps around a web page. On a fresh start a background task asks the payment facade for
 * a redirect URL, and the activity loads that URL into the web view. The web client then reports
 * page loads, which show and hide a progress dialog. When the web flow ends it hands back a URI,
 * which starts a second task to finalize the option. Success returns the option to the caller as a
 * result bundle and finishes, while a request failure goes to the error handler, whose action
 * finishes the screen.
 */
package no.evralia.cardboard.main.payment.add;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.glt.aquarius_http.exception.RequestExecutorException;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.payment.PaymentMethod;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.PaymentOptionBundleManager;
import no.evralia.cardboard.main.payment.comm.PaymentOptionsFacade;
import no.evralia.cardboard.notify.ParkoNotificationManager;
import no.evralia.cardboard.utils.Action;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.ConsoleWebChromeClient;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.error.ErrorHandler;

/**
 * Manages online payment option registration.
 */
public class AddPaymentOptionActivity extends AppCompatActivity implements WebClientCallback
{

	/**
	 * Key for the serializable PaymentMethod that the caller puts in the intent; both tasks read
	 * its methodId.
	 */
	public static final String EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD";

	/**
	 * Kept so teardown can cancel them. A cancelled AsyncTask skips onPostExecute, so a cancelled
	 * task never reaches this activity's callbacks.
	 */
	private AddPaymentOptionTask addPaymentOptionTask;
	private FinalizePaymentOptionTask finalizePaymentOptionTask;
	private PaymentOptionsFacade paymentFacade;

	/**
	 * Non-cancellable and shown while a network request runs. It is hidden rather than dismissed
	 * so the finalize step can show it again.
	 */
	private ProgressDialog serviceProgressDialog;
	private ProgressDialog webProgressDialog;

	private ErrorHandler errorHandler;

	private WebView webView;
	private PaymentWebClient webClient;
	private PaymentMethod paymentMethod;

	public static Intent createLaunchIntent(Context context) {
		return new Intent(context, AddPaymentOptionActivity.class);
	}

	private void extractPaymentMethodFromIntent() {
		// Null when the intent carries no such extra.
		paymentMethod = (PaymentMethod) getIntent().getSerializableExtra(EXTRA_PAYMENT_METHOD);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_webview);

		paymentFacade = new PaymentOptionsFacade(this);
		errorHandler = new ErrorHandler(this);

		configureToolbar();
		// Must run before any task starts, since both tasks read paymentMethod in the background.
		extractPaymentMethodFromIntent();
		configureWebView();

		createWebProgressDialog();
		createServiceProgressDialog();

		// The add request is sent here only on a fresh start. After recreation, the web view's
		// page comes back through onRestoreInstanceState, which sends it again if none had loaded.
		if (savedInstanceState == null) {
			showServiceProgress();
			executeAddPaymentTask();
		}
	}

	private void configureToolbar() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		ToolbarManager.setDefaultElevation(toolbar);
		setSupportActionBar(toolbar);
		ActionBarManager.configure(getSupportActionBar(), getString(R.string.add_payment_option_title), true);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView() {
		webView = (WebView) findViewById(R.id.simple_webview);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		setAllowUniversalAccessFromFileURLs();
		webClient = new PaymentWebClient(this);
		webView.setWebChromeClient(new ConsoleWebChromeClient());
		webView.setWebViewClient(webClient);

		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
	}

	private void createWebProgressDialog() {
		webProgressDialog = new ProgressDialog(this);
		webProgressDialog.setMessage(getString(R.string.please_wait));
	}

	private void createServiceProgressDialog() {
		serviceProgressDialog = new ProgressDialog(this);
		serviceProgressDialog.setMessage(getString(R.string.please_wait));
		serviceProgressDialog.setCancelable(false);
	}

	private void showServiceProgress() {
		serviceProgressDialog.show();
	}

	private void executeAddPaymentTask() {
		addPaymentOptionTask = new AddPaymentOptionTask();
		addPaymentOptionTask.execute();
	}

	/**
	 * Both file-URL settings exist only from API 16, hence the version check. They keep pages
	 * loaded from file URLs from reaching other files or origins while JavaScript is on.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setAllowUniversalAccessFromFileURLs() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set on every resume, because cancelAllOperations removes it.
		webClient.setCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Tasks, dialogs and the web callback are torn down here only when the activity is
		// actually finishing, else in onDestroy. An ordinary pause leaves them running.
		if (isFinishing()) {
			cancelAllOperations();
		}
	}

	/**
	 * A screen destroyed for recreation leaves no dialog showing and no task reporting to it.
	 */
	@Override
	protected void onDestroy() {
		cancelAllOperations();
		super.onDestroy();
	}

	/**
	 * Runs twice when finishing, once from onPause and again from onDestroy. Each step tolerates
	 * that: cancel on a done task just returns false, and dismiss on an already dismissed dialog
	 * does nothing.
	 */
	private void cancelAllOperations() {
		cancelTasks();

		cancelFinalizeTask();
		dismissServiceProgressDialog();
		dismissWebProgressDialog();

		webClient.removeCallback();
	}

	protected void cancelTasks() {
		cancelAddPaymentTask();
		cancelFinalizeTask();
	}

	private void cancelAddPaymentTask() {
		if (addPaymentOptionTask != null) {
			addPaymentOptionTask.cancel(true);
		}
	}

	private void cancelFinalizeTask() {
		if (finalizePaymentOptionTask != null) {
			finalizePaymentOptionTask.cancel(true);
		}
	}

	private void dismissServiceProgressDialog() {
		if (serviceProgressDialog != null) {
			serviceProgressDialog.dismiss();
		}
	}

	private void dismissWebProgressDialog() {
		if (webProgressDialog != null) {
			webProgressDialog.dismiss();
		}
	}

	@Override
	public void onPaymentOperationInitialized(Uri uri) {
		// Entered once the web flow hands back a URI; the blocking dialog stays up until the
		// finalize task reports.
		showServiceProgress();
		executeFinalizeTask(uri);
	}

	private void executeFinalizeTask(Uri uri) {
		// Only one finalize request runs at a time, so a second URI cancels the one still in
		// flight.
		cancelFinalizeTask();
		finalizePaymentOptionTask = new FinalizePaymentOptionTask();
		finalizePaymentOptionTask.execute(uri);
	}

	@Override
	public void onPageStarted() {
		webProgressDialog.show();
	}

	@Override
	public void onPageFinished() {
		// hide keeps the dialog, so onPageStarted can show it again.
		webProgressDialog.hide();
	}

	/**
	 * Called on the main thread from either task's onPostExecute. The action handed to the handler
	 * closes the screen when it runs.
	 */
	protected void onPaymentOperationFailed(Exception exception) {
		errorHandler.handleError(exception, new Action() {
			@Override
			public void execute() {
				finish();
			}
		});
	}

	public void onRedirectUrlReceived(final String url) {
		// From here on only the web dialog tracks loading.
		hideServiceProgress();
		webView.loadUrl(url);
	}

	private void hideServiceProgress() {
		serviceProgressDialog.hide();
	}

	private void finishWithPaymentOption(PaymentOption paymentOption) {
		// With a null option no result is set, so the caller gets the default RESULT_CANCELED.
		if (paymentOption != null) {
			final Intent result = new Intent();
			result.putExtras(PaymentOptionBundleManager.createBundle(paymentOption));
			setResult(RESULT_OK, result);

			startCreditCardExpiryNotification(paymentOption);
		}

		finish();
	}

	private void startCreditCardExpiryNotification(PaymentOption paymentOption) {
		final ParkoNotificationManager notificationManager = new ParkoNotificationManager(this);
		notificationManager.startCreditCardExpiryNotification(paymentOption);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the web view's history so a recreated screen can return to the payment page
		// instead of asking for a new redirect.
		webView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// restoreState returns null when nothing could be restored, for example if the first page
		// had not loaded yet. In that case the add request is sent again.
		if (webView.restoreState(savedInstanceState) == null) {
			showServiceProgress();
			executeAddPaymentTask();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean result;

		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation finishes without a result, which the caller sees as
				// RESULT_CANCELED.
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	private class AddPaymentOptionTask extends AsyncTask<Void, Void, String> {

		private Exception caught;

		@Override
		protected String doInBackground(Void... params) {
			String redirectUrl = null;
			// Cleared at the start so onPostExecute sees only this run's failure. Only
			// RequestExecutorException becomes a reported failure.
			caught = null;

			try {
				redirectUrl = paymentFacade.fetchAddPaymentRedirectUrl(paymentMethod.methodId);
			} catch (RequestExecutorException e) {
				caught = e;
			}

			return redirectUrl;
		}

		@Override
		protected void onPostExecute(String redirectUrl) {
			if (caught != null) {
				onPaymentOperationFailed(caught);
			}
			else {
				onRedirectUrlReceived(redirectUrl);
			}
		}
	}

	private class FinalizePaymentOptionTask extends AsyncTask<Uri, Void, PaymentOption> {

		private Exception caught;

		public FinalizePaymentOptionTask() {
			// Each new finalize task replaces the activity's error handler with a fresh one bound
			// to the same activity.
			errorHandler = new ErrorHandler(AddPaymentOptionActivity.this);
		}

		@Override
		protected PaymentOption doInBackground(Uri... uris) {
			PaymentOption result = null;
			caught = null;

			try {
				result = paymentFacade.finalizeAddPaymentOperation(uris[0], paymentMethod.methodId);
			} catch (RequestExecutorException e) {
				caught = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(PaymentOption paymentOption) {
			// Hidden before either outcome, so the dialog does not cover the error display or stay
			// up during finishing.
			hideServiceProgress();

			if (caught != null) {
				onPaymentOperationFailed(caught);
			}
			else {
				finishWithPaymentOption(paymentOption);
			}
		}
	}
}
