/*
 * Shows one web page under a toolbar, taking the title and URL from the extras that
 * createLaunchIntent writes. onCreate inflates the layout before the toolbar and WebView are
 * looked up. It creates the progress dialog before any load, because the WebClientCallback methods
 * show and hide that dialog as pages start and finish. Only http and https URLs are loaded;
 * anything else, including a missing or null extra, opens an error dialog whose button finishes
 * the activity. The dialog is dismissed on a pause that finishes the activity and on every
 * destroy.
 */
package no.evralia.cardboard.terms;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.payment.add.PaymentWebClient;
import no.evralia.cardboard.main.payment.add.WebClientCallback;
import no.evralia.cardboard.utils.ActionBarManager;
import no.evralia.cardboard.utils.ConsoleWebChromeClient;
import no.evralia.cardboard.utils.ToolbarManager;
import no.evralia.cardboard.utils.messages.DialogFactory;

public class TermsWebViewActivity extends AppCompatActivity implements WebClientCallback {

    /**
     * These keys are shared by createLaunchIntent and by the readers in extractTitleFromIntent and
     * loadUrl; renaming one side alone loses the value.
     */
    public static final String EXTRA_ACTIVITY_TITLE = "EXTRA_ACTIVITY_TITLE";
    public static final String EXTRA_WEBVIEW_URL = "EXTRA_WEBVIEW_URL";
    private PaymentWebClient webClient;
    private WebView webView;
    private ProgressDialog webProgressDialog;

    public static Intent createLaunchIntent(Context context, String activityTitle, String viewUrl) {
        Intent intent = new Intent(context, TermsWebViewActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_TITLE, activityTitle);
        intent.putExtra(EXTRA_WEBVIEW_URL, viewUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_webview);
        configureToolbar();
        createWebProgressDialog();
        initWebView();
        configureWebView();
        // loadUrl both starts the load and reports whether it did; on false the user gets the
        // error dialog, and confirming it closes this screen.
        if (!loadUrl()) {
            DialogFactory.showErrorDialog(this, getString(R.string.error_title), getString(R.string.simple_webview_url_error), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TermsWebViewActivity.this.finish();
                }
            });
        }
    }

    /**
     * Returns null when there is no intent or no title extra; the result goes as is to
     * ActionBarManager.configure.
     */
    @Nullable
    private String extractTitleFromIntent() {
        String title = null;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_ACTIVITY_TITLE)) {
            title = intent.getStringExtra(EXTRA_ACTIVITY_TITLE);
        }
        return title;
    }

    private void createWebProgressDialog() {
        // Built once and reused: the page callbacks show and hide it, and only the lifecycle
        // methods dismiss it.
        webProgressDialog = new ProgressDialog(this);
        webProgressDialog.setMessage(getString(R.string.please_wait));
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.simple_webview);
    }

    private void configureWebView() {
        webView = (WebView) findViewById(R.id.simple_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        setAllowUniversalAccessFromFileURLs();

        // PaymentWebClient receives this activity as its WebClientCallback, the interface whose
        // onPageStarted and onPageFinished drive the progress dialog here.
        webClient = new PaymentWebClient(this);

        webView.setWebChromeClient(new ConsoleWebChromeClient());
        webView.setWebViewClient(webClient);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
    }

    private void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarManager.setDefaultElevation(toolbar);
        setSupportActionBar(toolbar);

        String title = extractTitleFromIntent();
        ActionBarManager.configure(getSupportActionBar(), title, true);
    }

    private boolean loadUrl() {
        String url = null;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_WEBVIEW_URL)) {
            url = intent.getStringExtra(EXTRA_WEBVIEW_URL);
            if (isWebUrl(url)) {
                webView.loadUrl(url);
            } else {
                url = null;
            }
        }
        return !TextUtils.isEmpty(url);
    }

    private boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAllowUniversalAccessFromFileURLs() {
        // Pages loaded from file URLs may not reach other origins. The setter exists only from
        // API 16 (JELLY_BEAN) on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the activity stays alive, for example behind another screen, the dialog is left
        // for onDestroy or for later page callbacks.
        if (isFinishing()) {
            dismissWebProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // A rotation destroys the activity without finishing it, so the dialog is dismissed here
        // too and its window does not leak.
        dismissWebProgressDialog();
        super.onDestroy();
    }

    private void dismissWebProgressDialog() {
        if (webProgressDialog != null) {
            webProgressDialog.dismiss();
        }
    }

    @Override
    public void onPaymentOperationInitialized(Uri redirectLocation) {

    }

    @Override
    public void onPageStarted() {
        webProgressDialog.show();
    }

    @Override
    public void onPageFinished() {
        // hide() keeps the dialog object so that the next page start can show it again; dismissing
        // it is left to the lifecycle methods.
        webProgressDialog.hide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's home (up) button closes this screen instead of navigating to a parent
            // activity.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
