/*
 * Turns the stored terms-of-service address into a URL, opens TermsWebViewActivity with it and
 * finishes at once, so this activity never shows a screen of its own. An absolute termsUrl is kept
 * as is, and a relative one is prefixed with a fixed service base. The URL stays null when no
 * service is stored, the address is empty or it fails to parse. A null URL still opens the web
 * view, which then shows its error dialog. The class also builds a GoogleApiClient and starts and
 * ends an app-indexing view action in onStart and onStop.
 */
package no.evralia.cardboard.terms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.net.URI;
import java.net.URISyntaxException;

import no.evralia.cardboard.R;
import no.evralia.cardboard.login.services.client.TermsService;
import no.evralia.cardboard.login.services.client.store.TermsServiceStore;

public class TermsActivity extends AppCompatActivity {

    private GoogleApiClient client;

    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, TermsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String extraTitle = getString(R.string.terms);
        // Stays null unless buildUrlExtra finds a usable stored terms URL.
        String extraUrl = null;

        extraUrl = buildUrlExtra(extraUrl);
        launchWebViewActivity(extraUrl, extraTitle);
        // Finishing right after startActivity takes this step off the back stack, so Back from the
        // web view returns to the screen that launched TermsActivity.
        finish();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private String buildUrlExtra(String extraUrl) {
        TermsServiceStore termsStore = new TermsServiceStore(this);
        TermsService termsService = termsStore.get();
        // With no stored service, the value passed in, here null, comes back unchanged.
        if (termsService == null) {
            return extraUrl;
        }

        if (! TextUtils.isEmpty(termsService.termsUrl)) {
            extraUrl = getUrl(termsService);
        }

        return extraUrl;
    }

    @Nullable
    private String getUrl(TermsService termsService) {
        String extraUrl;
        try {
            URI uri = new URI(termsService.termsUrl);
            if (uri.isAbsolute()) {
                extraUrl = termsService.termsUrl;
            } else {
                // Relative terms URLs are resolved against the service host
                StringBuilder sb = new StringBuilder();
                sb.append("https://service.example/").append(termsService.termsUrl);
                extraUrl = sb.toString();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            extraUrl = null;
        }
        return extraUrl;
    }

    private void launchWebViewActivity(String extraUrl, String extraTitle) {
        Intent webviewIntent = TermsWebViewActivity.createLaunchIntent(this, extraTitle, extraUrl);
        startActivity(webviewIntent);
    }

    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
            .setName("Terms Page")
            .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
            .build();
        return new Action.Builder(Action.TYPE_VIEW)
            .setObject(object)
            .setActionStatus(Action.STATUS_TYPE_COMPLETED)
            .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
