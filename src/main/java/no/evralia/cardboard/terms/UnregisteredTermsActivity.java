/*
 * Passes a terms URL given by the caller to TermsWebViewActivity under the app's terms title, then
 * finishes at once. The URL is forwarded without resolving relative paths. With no URL extra
 * nothing is launched and the activity simply closes.
 */
package no.evralia.cardboard.terms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import no.evralia.cardboard.R;

public class UnregisteredTermsActivity extends AppCompatActivity {

    /**
     * The key is private, so createLaunchIntent is the only way to supply the URL.
     */
    private static final String KEY_TERMS_URL = "KEY_TERMS_URL";

    public static Intent createLaunchIntent(Context context, String termsUrl) {
        Intent intent = new Intent(context, UnregisteredTermsActivity.class);
        intent.putExtra(KEY_TERMS_URL, termsUrl);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = buildUrlFromExtra();

        launchWebViewActivity(url);
        finish();
    }

    private String buildUrlFromExtra() {
        String termsUrl;
        if (getIntent().hasExtra(KEY_TERMS_URL)) {
            termsUrl = getIntent().getStringExtra(KEY_TERMS_URL);
        } else {
            termsUrl = null;
        }
        return termsUrl;
    }

    private void launchWebViewActivity(String extraUrl) {
        // A null URL starts nothing, unlike TermsActivity, which opens the web view anyway and
        // lets it show the error.
        if (extraUrl != null) {
            Intent webviewIntent = TermsWebViewActivity.createLaunchIntent(this, getString(R.string.terms), extraUrl);
            startActivity(webviewIntent);
        }
    }
}
