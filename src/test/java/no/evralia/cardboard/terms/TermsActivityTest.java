/*
 * Checks how the terms screens choose and guard the page they show. TermsActivity and
 * UnregisteredTermsActivity are only created, and the intent each one starts is inspected.
 * TermsWebViewActivity is then set up with such an intent, and its WebView's last loaded URL is
 * read.
 */
package no.evralia.cardboard.terms;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import no.evralia.cardboard.R;
import no.evralia.cardboard.StubServer;
import no.evralia.cardboard.TestAccounts;
import no.evralia.cardboard.login.services.client.TermsService;
import no.evralia.cardboard.login.services.client.store.TermsServiceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheStoredTermsPageOfTheServer() throws Exception {
        TestAccounts.logIn("4790000301");
        // TermsActivity, started with no intent, starts the web view screen; that intent is reused
        // below.
        Intent page = startedBy(TermsActivity.class, null);

        WebView webView = (WebView) Robolectric.buildActivity(TermsWebViewActivity.class, page).setup().get()
                .findViewById(R.id.simple_webview);
        // The page for a logged-in account is the stub server's base URL plus "account/terms".
        assertEquals(StubServer.get().baseUrl() + "account/terms", shadowOf(webView).getLastLoadedUrl());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void resolvesRelativeUrlsAndRefusesOthersThanWeb() {
        TermsService terms = new TermsService();
        terms.termsUrl = "terms.html";
        new TermsServiceStore(context).save(terms);
        assertEquals("https://service.example/terms.html",
                startedBy(TermsActivity.class, null).getStringExtra(TermsWebViewActivity.EXTRA_WEBVIEW_URL));

        // With a null URL, the unregistered screen starts nothing.
        assertNull(startedBy(UnregisteredTermsActivity.class, UnregisteredTermsActivity.createLaunchIntent(context, null)));

        Intent fileUrl = TermsWebViewActivity.createLaunchIntent(context, "Terms", "file:///sdcard/terms.html");
        WebView webView = (WebView) Robolectric.buildActivity(TermsWebViewActivity.class, fileUrl).setup().get()
                .findViewById(R.id.simple_webview);
        // A file URL is not loaded, and a dialog is shown instead.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private Intent startedBy(Class<? extends android.app.Activity> trampoline, Intent intent) {
        // Only create runs, so this sees the activity the screen starts straight away, or null
        // when it starts none.
        return shadowOf(Robolectric.buildActivity(trampoline, intent).create().get()).getNextStartedActivity();
    }
}
