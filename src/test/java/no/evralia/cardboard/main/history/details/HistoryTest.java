/*
 * Exercises the order history feature against a stub server: paging through orders with
 * HistoryFacade, the list screen and its details screen, the cached first page when the provider
 * changes, sending a receipt, and how the list adapter merges a fresh page. Each test gets a fresh
 * logged-in account from logIn and seeds orders on the server through HistoryRoutes before it
 * drives a facade or an activity. Async tasks run inline on the calling thread, so a fetch
 * finishes before the main looper is idled. One test swaps in an executor that never runs its
 * tasks.
 */
package no.evralia.cardboard.main.history.details;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.glt.aquarius_http.exception.ServiceErrorException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.StubServer;
import no.evralia.cardboard.TestAccounts;
import no.evralia.cardboard.login.services.client.ProviderInfoService;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.login.services.client.store.ProviderInfoServiceStore;
import no.evralia.cardboard.main.history.ProviderInfo;
import no.evralia.cardboard.main.history.comm.HistoryFacade;
import no.evralia.cardboard.main.history.OrderHistoryItem;
import no.evralia.cardboard.main.history.list.HistoryActivity;
import no.evralia.cardboard.main.history.list.HistoryListAdapter;
import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.transport.TOrderHistoryItem;
import no.evralia.cardboard.transport.TPermitCategory;
import no.evralia.cardboard.transport.TPermitCategoryType;
import parkoserver.Account;
import parkoserver.HistoryRoutes;
import parkoserver.ParkoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static because JUnit builds a new instance per test, so the counter keeps rising across
     * tests and each test logs in with its own number: the first gets +479000810, the next
     * +479000811.
     */
    private static int accounts;
    private Account account;

    @Before
    public void logIn() throws Exception {
        StubServer.get();
        // Runs each AsyncTask body on the thread that starts it, so facade calls and the screens'
        // fetches complete before the looper is idled and the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Adding 10 keeps the suffix at two digits while fewer than 90 tests have run.
        String phoneNumber = "+4790008" + (10 + accounts++);
        ParkoServer server = TestAccounts.logIn(phoneNumber);
        account = server.account(phoneNumber);
    }

    /**
     * Seeds count orders for one provider with ids providerId1..providerIdN and price 10 per
     * index, so order 3 costs 30. The day digit is 1 + i % 9, which stays a single digit from 1 to
     * 9 for any i.
     */
    private void addOrders(int count, String providerId) {
        for (int i = 1; i <= count; i++) {
            TOrderHistoryItem order = new TOrderHistoryItem();
            order.id = providerId + i;
            order.name = "Order " + i;
            order.description = "Zone A";
            order.price = 10.0 * i;
            order.aquiredAt = "2026-03-0" + (1 + i % 9) + "T10:00:00+01:00";
            order.permitCategory = new TPermitCategory();
            order.permitCategory.name = "Parking";
            order.permitCategory.type = TPermitCategoryType.PARKING;
            HistoryRoutes.addOrder(account, order, providerId);
        }
    }

    @Test
    public void pagesRunNewestFirstUntilTheLastPage() throws Exception {
        // The two orders of another provider must not leak into the bluepark pages.
        addOrders(25, "bluepark");
        addOrders(2, "other");
        HistoryFacade facade = new HistoryFacade(app);
        // A facade that has loaded nothing reports no further pages.
        assertFalse(facade.hasMorePages());
        List<OrderHistoryItem> first = facade.loadFirstPage("bluepark");
        // With 25 orders the first page holds 20, newest first (bluepark25 down to bluepark6). The
        // next page holds the remaining 5, so its last row, index 4, is bluepark1.
        assertEquals(20, first.size());
        assertEquals("bluepark25", first.get(0).id);
        assertTrue(facade.hasMorePages());
        // A separate facade sees the same first page, so the cache outlives the instance that
        // filled it.
        assertEquals(first, new HistoryFacade(app).getFirstPageCache());
        List<OrderHistoryItem> next = facade.loadNextPage("bluepark");
        assertEquals(5, next.size());
        assertEquals("bluepark1", next.get(4).id);
        assertFalse(facade.hasMorePages());
    }

    @Test
    public void theScreenListsOrdersAndOpensTheirDetails() {
        addOrders(3, "bluepark");
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.history_recyclerview);
        // Measuring and laying out the list makes the RecyclerView bind view holders; without
        // this, findViewHolderForAdapterPosition would find no row to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 is the newest order, Order 3, and clicking it starts the details screen, whose
        // intent is captured next.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        HistoryDetailsActivity detailsActivity = Robolectric.buildActivity(HistoryDetailsActivity.class, details).setup().get();
        // The details screen joins the description and the name with " - ".
        assertEquals("Zone A - Order 3", ((TextView) detailsActivity.findViewById(R.id.history_details_item_description)).getText().toString());
        assertEquals("Parking", ((TextView) detailsActivity.findViewById(R.id.history_details_permit_category_name)).getText().toString());
    }

    @Test
    public void openingTheScreenKeepsTheCachedRowsUntilAnotherProviderIsPicked() throws Exception {
        addOrders(3, "bluepark");
        new HistoryFacade(app).loadFirstPage("bluepark");
        ProviderInfoService providers = new ClientServicesStore(app).getProviderService();
        ProviderInfo other = new ProviderInfo();
        other.id = "other";
        other.name = "Other";
        // Adding a second provider gives the spinner an entry at index 1 for the switch later in
        // this test.
        providers.providers.add(other);
        new ProviderInfoServiceStore(app).save(providers);
        // The screen's fetches stay pending, so only the cache can fill the list.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.history_recyclerview);
        // All 3 rows come from the first page cached above, since the screen's own fetches never
        // run.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(new HistoryFacade(app).hasCachedItems());

        ((Spinner) activity.findViewById(R.id.providers_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(new HistoryFacade(app).hasCachedItems());
    }

    @Test
    public void aReceiptIsSentToAValidAddressWhichIsRemembered() throws Exception {
        addOrders(1, "bluepark");
        new HistoryFacade(app).loadFirstPage("bluepark");
        OrderHistoryItem item = new HistoryFacade(app).getFirstPageCache().get(0);
        Intent intent = HistoryDetailsActivity.createLaunchIntent(app, item, null);
        HistoryDetailsActivity activity = Robolectric.buildActivity(HistoryDetailsActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.send_receipt_menu_item);
        AlertDialog dialog = activity.dialog;
        // An address without a dot in its domain keeps the send button disabled.
        activity.input.setText("driver@example");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        activity.input.setText("driver@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The server recorded exactly one receipt, sent to the accepted address.
        assertEquals(Collections.singletonList("driver@example.com"), HistoryRoutes.receipts(account, item.id));
        assertEquals("driver@example.com", new EmailAddressStore(app).getEmailAddress());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("driver@example.com"));
        // Sending the malformed address through the facade, past the dialog, is still refused with
        // INVALID_EMAIL_FORMAT.
        try {
            new HistoryFacade(app).sendReceipt(item.id, "driver@example");
            fail();
        } catch (ServiceErrorException e) {
            assertEquals(TErrorCode.INVALID_EMAIL_FORMAT, e.getErrorCode());
        }
    }

    @Test
    public void aFreshFirstPageIsMergedInPageOrderAndDropsVanishedRows() {
        // A bare adapter with a no-op click listener, so the merge logic is tested without a
        // screen.
        HistoryListAdapter adapter = new HistoryListAdapter((provider, item) -> { });
        adapter.setHistoryItems(Arrays.asList(item("c"), item("d")));
        // The fresh page a, b, c is kept in page order. d, which the fresh page no longer
        // contains, is dropped; c appears only once.
        adapter.replaceHistoryItems(Arrays.asList(item("a"), item("b"), item("c")));
        assertEquals(Arrays.asList(item("a"), item("b"), item("c")), adapter.historyItems);
        // An empty fresh page leaves the adapter empty.
        adapter.replaceHistoryItems(Collections.<OrderHistoryItem>emptyList());
        assertTrue(adapter.isEmpty());

        // An empty list shows no loading row, so none is announced.
        List<Integer> inserted = new ArrayList<>();
        // Records the start position of every insertion the adapter announces.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        adapter.setLoadingItemVisible(true);
        // The loading row is only shown when there are rows, so the count stays 0 and no insertion
        // is announced.
        assertEquals(0, adapter.getItemCount());
        assertTrue(inserted.isEmpty());
    }

    /**
     * Builds an item that has nothing set but its id.
     */
    private static OrderHistoryItem item(String id) {
        OrderHistoryItem item = new OrderHistoryItem();
        item.id = id;
        return item;
    }
}
