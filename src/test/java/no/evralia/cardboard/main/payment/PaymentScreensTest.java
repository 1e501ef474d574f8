/*
 * Drives the payment screens under Robolectric against the test server's payment routes, and also
 * calls PaymentOptionsFacade directly. Before each test, AsyncTask work is made to run inline on
 * the caller, and every card the logged-in account holds is deleted, so each test starts with no
 * payment options. Screens are built with Robolectric controllers, and their results are read back
 * through their shadows; idle() runs what the main looper has queued. One test swaps in a failing
 * route and restores the normal payment routes in a finally block, so later tests are not
 * affected.
 */
package no.evralia.cardboard.main.payment;

import android.app.Activity;
import android.app.Application;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.glt.aquarius_http.exception.ServiceErrorException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.StubServer;
import no.evralia.cardboard.TestAccounts;
import no.evralia.cardboard.login.services.client.store.AgreementAcceptStore;
import no.evralia.cardboard.main.payment.add.AddPaymentOptionActivity;
import no.evralia.cardboard.main.payment.add.PaymentWebClient;
import no.evralia.cardboard.main.payment.comm.PaymentOptionsFacade;
import no.evralia.cardboard.main.payment.overview.PaymentOverviewActivity;
import no.evralia.cardboard.main.payment.select.SelectPaymentActivity;
import no.evralia.cardboard.main.payment.store.PaymentMethodStore;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;
import no.evralia.cardboard.transport.TErrorCode;
import parkoserver.ParkoServer;
import parkoserver.PaymentRoutes;
import parkoserver.ServiceError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        // Running AsyncTask background work synchronously on the calling thread means each facade
        // call and screen load has finished once the main looper is idled. The tests that must
        // hold work back replace this executor with a list.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestAccounts.logIn("+4790000701");
        // Cards are fetched from the server and deleted one by one, so registrations made by
        // earlier tests do not show up in the lists checked below.
        for (PaymentOption option : new PaymentOptionsFacade(app).fetchPaymentOptions()) {
            new PaymentOptionsFacade(app).deletePaymentOption(option);
        }
    }

    @Test
    public void registersACardThroughTheCardPageAndListsItInsteadOfTheAddEntry() throws Exception {
        ActivityController<PaymentOverviewActivity> controller = Robolectric.buildActivity(PaymentOverviewActivity.class).setup();
        PaymentOverviewActivity overview = controller.get();
        idle();
        RecyclerView list = overview.findViewById(R.id.payment_list_recyclerview);
        // With no cards the list has exactly one row, the add entry, and its clickable placeholder
        // sits at position 0.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.place_holder_card_clickable_content).performClick();
        // The provider's agreement comes first; accepting it is remembered and opens the add screen.
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new AgreementAcceptStore(app).isAgreementAccepted("card"));
        // The add screen's launch intent is kept because it builds AddPaymentOptionActivity below
        // and is handed back with the result at the end, matching the request the overview made.
        Intent addIntent = shadowOf(overview).getNextStartedActivityForResult().intent;

        AddPaymentOptionActivity add = Robolectric.buildActivity(AddPaymentOptionActivity.class, addIntent).setup().get();
        idle();
        WebView webView = add.findViewById(R.id.simple_webview);
        String cardPage = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A false return means the web view loads the card page itself rather than the client
        // intercepting it.
        assertFalse(client.shouldOverrideUrlLoading(webView, cardPage));

        // The browser submits the card form and follows the page's redirect to the return URL.
        String returnUrl = TestCards.submitCard(cardPage, TestCards.VISA_TEST_NUMBER, "12/39");
        assertTrue(returnUrl.startsWith(PaymentWebClient.RETURN_URL));
        // For the return URL the client returns true and takes over the navigation. The idle after
        // it lets the registration finish and the screen set its result.
        assertTrue(client.shouldOverrideUrlLoading(webView, returnUrl));
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        PaymentOption option = PaymentOptionBundleManager.extractPaymentOption(result.getExtras());
        assertEquals("**** 1111", option.caption);
        // The new card must also be in the local PaymentOptionStore, not only in the result
        // intent.
        assertEquals(option.getReferenceId(), new PaymentOptionStore(app).getPaymentOptions().get(0).getReferenceId());

        // Pausing, delivering the result and resuming mirrors coming back from the add screen. The
        // overview then shows the card in the row where the add entry was, so the count stays at
        // 1.
        controller.pause();
        shadowOf(overview).receiveResult(addIntent, Activity.RESULT_OK, result);
        controller.resume();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("**** 1111", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.payment_card_caption_view)).getText().toString());
    }

    @Test
    public void aFailedFetchWithNothingShownYetShowsTheListAndTheError() {
        ParkoServer server = StubServer.get();
        // Every fetch of payment options now fails with a server error, so the overview has no
        // list to show when it opens.
        server.get("payment/options", call -> {
            throw new ServiceError(TErrorCode.UNEXPECTED_SERVER_ERROR);
        });
        try {
            PaymentOverviewActivity overview = Robolectric.buildActivity(PaymentOverviewActivity.class).setup().get();
            idle();
            assertEquals(View.VISIBLE, overview.findViewById(R.id.payment_list_recyclerview).getVisibility());
            assertEquals(View.GONE, overview.findViewById(R.id.payment_option_progress).getVisibility());
            // With nothing loaded yet, the empty list is still made visible, the progress
            // indicator is hidden and the error is shown in a dialog.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Re-registering the normal payment routes undoes the override even when an assertion
            // above fails.
            PaymentRoutes.register(server);
        }
    }

    @Test
    public void theCardPageIsRequestedAgainWhenTheScreenIsRecreatedBeforeItCame() {
        List<Runnable> background = new ArrayList<>();
        // Background tasks are queued instead of run, so the card-page request is still pending
        // when the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Intent intent = AddPaymentOptionActivity.createLaunchIntent(app).putExtra(AddPaymentOptionActivity.EXTRA_PAYMENT_METHOD, method());
        ActivityController<AddPaymentOptionActivity> controller = Robolectric.buildActivity(AddPaymentOptionActivity.class, intent).setup();
        controller.recreate();
        // A copy is iterated so that tasks which queue further work while running do not disturb
        // the loop. The recreated activity must have requested the card page again; the URL is
        // passed as the assertion message so a failure shows what was loaded.
        for (Runnable task : new ArrayList<>(background)) {
            task.run();
        }
        idle();
        String cardPage = shadowOf((WebView) controller.get().findViewById(R.id.simple_webview)).getLastLoadedUrl();
        assertTrue(cardPage, cardPage != null && cardPage.contains("payment/card?"));
    }

    @Test
    public void deletingACardRemovesItOnTheServerAndBringsBackTheAddEntry() throws Exception {
        // A card registered straight through the facade gives the overview one card row to delete.
        TestCards.register(app, TestCards.VISA_TEST_NUMBER, "12/39");
        PaymentOverviewActivity overview = Robolectric.buildActivity(PaymentOverviewActivity.class).setup().get();
        idle();
        RecyclerView list = overview.findViewById(R.id.payment_list_recyclerview);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.payment_card_delete_button)
                .findViewById(R.id.progress_button_button).performClick();
        idle();

        // The card must be gone both on the server and in the local store. The single remaining
        // row has view type 1, which the test takes as the add entry.
        assertTrue(new PaymentOptionsFacade(app).fetchPaymentOptions().isEmpty());
        assertFalse(new PaymentOptionStore(app).hasPaymentOptions());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(0));
    }

    @Test
    public void aRegistrationEndsOnlyWithAnAcceptedCard() throws Exception {
        PaymentOptionsFacade facade = new PaymentOptionsFacade(app);
        String methodId = method().methodId;
        String cardPage = facade.fetchAddPaymentRedirectUrl(methodId);
        // The transaction id is read from the card page's query string, so a return URL can be
        // built for a transaction whose card form was never submitted.
        String transaction = Uri.parse(cardPage).getQueryParameter("transactionId");
        expectError(TErrorCode.CCPAY_INCOMPLETE_TRANSACTION, facade, methodId,
                PaymentWebClient.RETURN_URL + "?transactionId=" + transaction + "&responseCode=OK");

        // Submitting with cancel=1 makes the card page redirect to a return URL that finalization
        // rejects as cancelled by the user.
        expectError(TErrorCode.CC_REG_CANCELLED_BY_USER, facade, methodId,
                TestCards.fetchRedirect(facade.fetchAddPaymentRedirectUrl(methodId).replace("payment/card?", "payment/card/submit?cancel=1&")));
        try {
            facade.fetchAddPaymentRedirectUrl("no-such-method");
            fail();
        } catch (ServiceErrorException e) {
            assertEquals(TErrorCode.UNKNOWN_PAYMENT_METHOD, e.getErrorCode());
        }
        // None of the failed or cancelled attempts leaves a payment option behind.
        assertTrue(facade.fetchPaymentOptions().isEmpty());
    }

    @Test
    public void selectingAPaymentOptionReturnsIt() {
        PaymentOption first = new PaymentOption("ref-1");
        PaymentOption second = new PaymentOption("ref-2");
        second.caption = "**** 4242";
        // Only the second option gets a caption. Clicking its row at position 1 must return that
        // option, identified by its reference id.
        Activity select = Robolectric.buildActivity(SelectPaymentActivity.class, SelectPaymentActivity.createLaunchIntent(app,
                new ArrayList<>(Arrays.asList(first, second)))).setup().get();
        idle();
        RecyclerView list = select.findViewById(R.id.payment_list_recyclerview);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.payment_card_cardview).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("ref-2", PaymentOptionBundleManager.extractPaymentOption(shadowOf(select).getResultIntent().getExtras()).getReferenceId());
    }

    /**
     * Returns the single payment method in the local store, and fails the test unless there is
     * exactly one.
     */
    private PaymentMethod method() {
        List<PaymentMethod> methods = new PaymentMethodStore(app).getPaymentMethods();
        assertEquals(1, methods.size());
        return methods.get(0);
    }

    /**
     * Finalizing must throw ServiceErrorException with the given code. The AssertionError from
     * fail() is not a ServiceErrorException, so it is not caught and fails the test.
     */
    private static void expectError(String errorCode, PaymentOptionsFacade facade, String methodId, String returnUrl) throws Exception {
        try {
            facade.finalizeAddPaymentOperation(Uri.parse(returnUrl), methodId);
            fail("expected " + errorCode);
        } catch (ServiceErrorException e) {
            assertEquals(errorCode, e.getErrorCode());
        }
    }

    /**
     * Advances the main looper clock by one second. This runs tasks posted with delays up to that
     * point as well as those due now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
