/*
 * Exercises the shop and permit flows against the test server's product routes: where the home
 * shop card leads, buying permits through ProductPurchaseActivity, surviving activity recreation,
 * editing, cancelling and deleting permits, and the marshaller from transport types. Each test
 * logs in a fresh account and registers a test card, so permits and history start empty and a
 * purchase has a card to pay with. Helpers buy permits directly through ProductFacade, build and
 * idle purchase screens, and lay out RecyclerViews so rows can be clicked. Tests that change
 * ProductRoutes data put it back in a finally block.
 */
package no.evralia.cardboard.main.product;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.evralia.cardboard.StubServer;
import no.evralia.cardboard.TestAccounts;
import no.evralia.cardboard.R;
import no.evralia.cardboard.input.InputForm;
import no.evralia.cardboard.input.field.InputFieldLayout;
import no.evralia.cardboard.main.MainActivity;
import no.evralia.cardboard.main.home.CardViewListAdapter;
import no.evralia.cardboard.main.history.comm.HistoryFacade;
import no.evralia.cardboard.main.home.config.ShopCardConfig;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.PaymentOptionBundleManager;
import no.evralia.cardboard.main.payment.TestCards;
import no.evralia.cardboard.main.payment.comm.PaymentOptionsFacade;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;
import no.evralia.cardboard.main.product.comm.PermitProductMarshaller;
import no.evralia.cardboard.main.product.comm.ProductFacade;
import no.evralia.cardboard.main.product.group.PermitCategoryType;
import no.evralia.cardboard.main.product.group.PermitProductGroup;
import no.evralia.cardboard.main.product.group.ProductGroupSelectActivity;
import no.evralia.cardboard.main.product.permit.Permit;
import no.evralia.cardboard.main.product.permit.PermitActionType;
import no.evralia.cardboard.main.product.permit.PermitBundleManager;
import no.evralia.cardboard.main.product.permit.PermitProduct;
import no.evralia.cardboard.main.product.permit.ProductVariant;
import no.evralia.cardboard.main.product.permit.edit.PermitEditActivity;
import no.evralia.cardboard.main.product.purchase.ProductPurchaseActivity;
import no.evralia.cardboard.main.product.purchase.ProductPurchaseBundleManager;
import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.transport.TPermit;
import no.evralia.cardboard.transport.TPermitAction;
import no.evralia.cardboard.transport.TPermitCategory;
import no.evralia.cardboard.transport.TPermitProductGroup;
import no.evralia.cardboard.view.VehiclePicker;
import parkoserver.ProductRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    /**
     * Shared by all tests in this class and incremented at each login, so every test logs in with
     * a different number and none sees another's permits or cards.
     */
    private static int accounts;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        StubServer.get();
        // Runs AsyncTask work inline, so facade calls and screen loads finish before idle()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestAccounts.logIn("+4790008" + (50 + accounts++));
        TestCards.register(app, TestCards.VISA_TEST_NUMBER, "12/39");
    }

    private static void idle() {
        // This idle runs only tasks already due and does not advance the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An unmeasured RecyclerView has no view holders, so findViewHolderForAdapterPosition would
     * return null. A layout of 480 by 6000 pixels leaves room for the home rows to be bound.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        return list;
    }

    private static InputForm regNo(String value) {
        return new InputForm.InputFormBuilder().addField("regno", value).build();
    }

    /**
     * Searches every group, product and variant for the given id and buys that variant through the
     * facade, using a fixed plate and the first stored card. Returns null when no variant matches.
     */
    private Permit buy(String variantId) throws Exception {
        for (PermitProductGroup group : new ProductFacade(app).fetchAvailableProductGroups()) {
            for (PermitProduct product : group.products) {
                for (ProductVariant variant : product.variants) {
                    if (variant.id.equals(variantId)) {
                        return new ProductFacade(app).aquirePermit(variant, regNo("AB12345"), new PaymentOptionStore(app).getPaymentOptions().get(0));
                    }
                }
            }
        }
        return null;
    }

    /** The screen the home shop card opens, or null when the home list has no shop card. */
    private String shopCardTarget() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView list = laidOut((RecyclerView) main.findViewById(R.id.home_fragment_recyclerview));
        int position = ((CardViewListAdapter) list.getAdapter()).getListPosition(new ShopCardConfig(null));
        if (position < 0) {
            return null;
        }
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.product_card_cardview).performClick();
        return shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    @Test
    public void theHomeShopCardOpensGroupsProductsOrThePurchaseByWhatIsOffered() {
        // groups() is changed in place, so the server serves the edited list; all keeps the
        // original entries for the restore in finally.
        List<ProductRoutes.Group> groups = ProductRoutes.groups();
        List<ProductRoutes.Group> all = new ArrayList<>(groups);
        try {
            // Two groups open the group picker. With only the first group left, the shop card
            // opens the product list. With only the second group, which goes straight to a
            // purchase, it opens the purchase screen. With no groups there is no shop card.
            assertEquals(ProductGroupSelectActivity.class.getName(), shopCardTarget());
            groups.remove(1);
            assertEquals(ProductSelectActivity.class.getName(), shopCardTarget());
            groups.set(0, all.get(1));
            assertEquals(ProductPurchaseActivity.class.getName(), shopCardTarget());
            groups.clear();
            assertNull(shopCardTarget());
        } finally {
            groups.clear();
            groups.addAll(all);
        }
    }

    @Test
    public void aPermitIsBoughtWithTheOnlyCardAndReturnedToTheCaller() throws Exception {
        // Buys product 1 of the first group. The select button confirms the variant without one
        // being picked explicitly, and then the form is submitted with a plate.
        ProductPurchaseActivity activity = purchase(new ProductFacade(app).fetchAvailableProductGroups().get(0), 1);
        activity.findViewById(R.id.product_variant_select_button).performClick();
        idle();
        activity.onValidFormSubmitted(regNo("EL12345"));
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Permit permit = PermitBundleManager.extractPermit(shadowOf(activity).getResultIntent().getExtras());
        assertEquals("Zone B, 1 month", permit.scope);
        assertEquals("EL12345", permit.inputFieldDefinitions.get(0).fieldValue);
        // The returned permit must equal the only permit the server now lists for this account.
        assertEquals(Collections.singletonList(permit), new ProductFacade(app).fetchPermits());
        try {
            // The yearly variant has no stock, so buying it directly must fail with
            // PRODUCT_OUT_OF_STOCK.
            buy("resident-a-year");
            fail();
        } catch (ServiceErrorException e) {
            assertEquals(TErrorCode.PRODUCT_OUT_OF_STOCK, e.getErrorCode());
        }
    }

    @Test
    public void thePurchaseShowsASoldOutVariantAndBuysWithTheCardChosenInItsForm() throws Exception {
        List<PermitProductGroup> groups = new ProductFacade(app).fetchAvailableProductGroups();
        ViewGroup variants = purchase(groups.get(0), 0).findViewById(R.id.product_variant_select_variants_container);
        // The second variant of the first product is sold out, and it must show the not-available
        // text where it can be seen.
        TextView soldOut = variants.getChildAt(1).findViewById(R.id.checkable_product_variant_expandable_text_availability);
        assertEquals(app.getString(R.string.product_purchase_not_available), soldOut.getText().toString());
        assertTrue(soldOut.isShown());

        // A second card is registered, so the card chosen in the form differs from the one
        // registered in setup.
        PaymentOption chosen = TestCards.register(app, "5555555555554444", "11/38");
        ProductPurchaseActivity activity = purchase(groups.get(1), 0);
        activity.findViewById(R.id.product_variant_select_button).performClick();
        idle();
        ViewGroup special = activity.findViewById(R.id.input_form_special_input_container);
        // The first special input starts a picker for a result. Delivering the chosen card as that
        // result sets the form's payment option.
        special.getChildAt(0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtras(PaymentOptionBundleManager.createBundle(chosen)));
        // The second special input is the vehicle picker. The plate is typed into it and the first
        // simple field is filled before the form is submitted through its own button.
        VehiclePicker plate = (VehiclePicker) special.getChildAt(1);
        assertTrue(plate.isEnabled());
        plate.getVehicleInputView().setText("EL12345");
        ((InputFieldLayout) ((ViewGroup) activity.findViewById(R.id.input_form_simple_input_container)).getChildAt(0)).setText("Snekker AS");
        activity.findViewById(R.id.input_form_submit_button).performClick();
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The first history entry shows the chosen card's caption, which shows the purchase was
        // paid with that card and not with the setup card.
        assertEquals(chosen.caption, new HistoryFacade(app).loadFirstPage("bluepark").get(0).payment.displayType);
    }

    private ProductPurchaseActivity purchase(PermitProductGroup group, int product) {
        return purchasing(group, product).get();
    }

    /**
     * Returns the controller so tests can recreate the screen. The idle lets the screen finish its
     * start-up work first.
     */
    private ActivityController<ProductPurchaseActivity> purchasing(PermitProductGroup group, int product) {
        Intent intent = ProductPurchaseActivity.createLaunchIntent(app, group.category, group.products.get(product));
        ActivityController<ProductPurchaseActivity> controller = Robolectric.buildActivity(ProductPurchaseActivity.class, intent).setup();
        idle();
        return controller;
    }

    @Test
    public void aRecreatedPurchaseKeepsTheChosenVariantInItsFormAndBuysIt() throws Exception {
        // The second variant of the first product is made purchasable by clearing its stock. The
        // finally block sets the stock back to 0 so later tests see it sold out again.
        ProductRoutes.Variant year = ProductRoutes.groups().get(0).products.get(0).variants.get(1);
        year.stock = null;
        try {
            ActivityController<ProductPurchaseActivity> controller = purchasing(new ProductFacade(app).fetchAvailableProductGroups().get(0), 0);
            ViewGroup variants = controller.get().findViewById(R.id.product_variant_select_variants_container);
            // Picking the second variant and confirming puts it into the form, which must survive
            // recreation. The description must still start with the variant's name, and the permit
            // bought must have its scope.
            variants.getChildAt(1).findViewById(R.id.variant_radio_button_root_layout).performClick();
            controller.get().findViewById(R.id.product_variant_select_button).performClick();
            idle();
            controller.recreate();
            idle();
            TextView description = controller.get().findViewById(R.id.input_form_description);
            assertTrue(description.getText().toString(), description.getText().toString().startsWith("Zone A, 1 year"));
            controller.get().onValidFormSubmitted(regNo("EL12345"));
            idle();
            assertEquals("Zone A, 1 year", new ProductFacade(app).fetchPermits().get(0).scope);
        } finally {
            year.stock = 0;
        }
    }

    @Test
    public void aCardAddedWhileThePurchaseScreenWasRecreatedBuysWithTheSubmittedForm() throws Exception {
        // All cards are deleted, so the purchase has no payment option and has to send the user to
        // add one.
        for (PaymentOption option : new PaymentOptionsFacade(app).fetchPaymentOptions()) {
            new PaymentOptionsFacade(app).deletePaymentOption(option);
        }
        ActivityController<ProductPurchaseActivity> controller = purchasing(new ProductFacade(app).fetchAvailableProductGroups().get(0), 1);
        controller.get().findViewById(R.id.product_variant_select_button).performClick();
        idle();
        controller.get().onValidFormSubmitted(regNo("EL12345"));
        // Submitting without a card brings up two dialogs in turn. Accepting both starts the
        // add-card screen for a result.
        for (int dialog = 0; dialog < 2; dialog++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        Intent add = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The screen is recreated while the add screen is open. The card is then registered on the
        // server and its result is delivered to the new activity, which must buy using the plate
        // submitted before recreation.
        controller.recreate();
        PaymentOption card = TestCards.register(app, TestCards.VISA_TEST_NUMBER, "12/39");
        shadowOf(controller.get()).receiveResult(add, Activity.RESULT_OK, new Intent().putExtras(PaymentOptionBundleManager.createBundle(card)));
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals("EL12345", new ProductFacade(app).fetchPermits().get(0).inputFieldDefinitions.get(0).fieldValue);
    }

    @Test
    public void aPurchaseRunningWhileTheScreenIsRecreatedReturnsItsPermitFromTheNewScreen() throws Exception {
        ActivityController<ProductPurchaseActivity> controller = purchasing(new ProductFacade(app).fetchAvailableProductGroups().get(0), 1);
        controller.get().findViewById(R.id.product_variant_select_button).performClick();
        idle();
        List<Runnable> background = new ArrayList<>();
        // From here background work is queued, so the purchase request started by the submit has
        // not run when the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        controller.get().onValidFormSubmitted(regNo("EL12345"));
        controller.recreate();
        // Running the queued purchase after recreation must deliver its permit to the new
        // activity. That activity sets RESULT_OK and finishes, and exactly one permit exists.
        background.get(0).run();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
        assertEquals(1, new ProductFacade(app).fetchPermits().size());
    }

    @Test
    public void anEditedPermitComesBackWithItsNewFields() throws Exception {
        Permit permit = buy("resident-b-month");
        PermitEditActivity activity = Robolectric.buildActivity(PermitEditActivity.class, PermitEditActivity.createLaunchIntent(app, permit)).setup().get();
        idle();
        // The edit screen gets the bought permit and a new plate. Both the returned permit and the
        // server's copy must carry the new plate.
        activity.onValidFormSubmitted(regNo("CD999"));
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Permit edited = PermitBundleManager.extractPermit(shadowOf(activity).getResultIntent().getExtras());
        assertEquals("CD999", edited.inputFieldDefinitions.get(0).fieldValue);
        assertEquals("CD999", new ProductFacade(app).fetchPermits().get(0).inputFieldDefinitions.get(0).fieldValue);
    }

    @Test
    public void aPermitCardIsCancelledThenDeletedAfterConfirmation() throws Exception {
        Permit permit = buy("resident-b-month");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.home_fragment_recyclerview);
        CardViewListAdapter adapter = (CardViewListAdapter) list.getAdapter();
        // Cancelling first makes the permit's first action DELETE and sets its expiry at or before
        // the server's current time. Deleting then removes the card from the home list and the
        // permit from the server.
        confirm(laidOut(list), adapter, permit, R.id.permit_card_cancel_button);
        Permit cancelled = adapter.findPermitConfig(permit).permit;
        assertEquals(PermitActionType.DELETE, cancelled.actions.get(0).type);
        assertTrue(cancelled.expiresAt.getTime() <= StubServer.get().now());
        confirm(laidOut(list), adapter, permit, R.id.permit_card_delete_button);
        assertNull(adapter.findPermitConfig(permit));
        assertTrue(new ProductFacade(app).fetchPermits().isEmpty());
    }

    /**
     * Looks up the permit's config and list position in the adapter on every call, clicks the
     * given progress button on that card, accepts the confirmation dialog, and idles so the server
     * call and list update finish.
     */
    private static void confirm(RecyclerView list, CardViewListAdapter adapter, Permit permit, int buttonId) {
        View card = list.findViewHolderForAdapterPosition(adapter.getListPosition(adapter.findPermitConfig(permit))).itemView;
        card.findViewById(buttonId).findViewById(R.id.progress_button_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * measure(0, 0) passes UNSPECIFIED measure specs; the layout then gives the list 480 by 800
     * pixels so the row's view holder exists to be clicked. Returns the intent the click started.
     */
    private static Intent clickRow(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theShopRoutesGroupsToProductsOrStraightToPurchaseAndPassesThePermitBack() throws Exception {
        List<PermitProductGroup> groups = new ProductFacade(app).fetchAvailableProductGroups();
        Intent groupsIntent = ProductGroupSelectActivity.createLaunchIntent(app, new ArrayList<>(groups));
        ProductGroupSelectActivity groupsActivity = Robolectric.buildActivity(ProductGroupSelectActivity.class, groupsIntent).setup().get();
        // Row 0 opens the product list, while row 1 goes straight to the purchase screen.
        Intent products = clickRow(groupsActivity, R.id.product_group_select_recyclerview, 0);
        assertEquals(ProductSelectActivity.class.getName(), products.getComponent().getClassName());
        Intent singleProduct = clickRow(groupsActivity, R.id.product_group_select_recyclerview, 1);
        assertEquals(ProductPurchaseActivity.class.getName(), singleProduct.getComponent().getClassName());

        ProductSelectActivity productsActivity = Robolectric.buildActivity(ProductSelectActivity.class, products).setup().get();
        // Row 1 of the product list is the zone B resident permit. A permit result from the
        // purchase screen makes the product list finish and pass the same permit back as its own
        // result.
        Intent purchase = clickRow(productsActivity, R.id.product_select_recyclerview, 1);
        assertEquals("Resident permit zone B", ProductPurchaseBundleManager.extractPermitProduct(purchase.getExtras()).name);
        Permit permit = new Permit();
        permit.id = "p1";
        shadowOf(productsActivity).receiveResult(purchase, Activity.RESULT_OK, PermitBundleManager.createResultIntent(permit));
        assertTrue(productsActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(productsActivity).getResultCode());
        assertEquals(permit, PermitBundleManager.extractPermit(shadowOf(productsActivity).getResultIntent().getExtras()));
    }

    @Test
    public void theMarshallerKeepsEmptyGroupsAndFallsBackForUnknownTypes() {
        // A group with an empty category and no products is kept rather than dropped; its products
        // are empty and its category type falls back to UNKNOWN.
        TPermitProductGroup tGroup = new TPermitProductGroup();
        tGroup.category = new TPermitCategory();
        PermitProductGroup group = PermitProductMarshaller.toPermitProductGroups(new TPermitProductGroup[]{tGroup}).get(0);
        assertTrue(group.products.isEmpty());
        assertEquals(PermitCategoryType.UNKNOWN, group.category.type);
        TPermit tPermit = new TPermit();
        tPermit.validFrom = "2026-03-02T00:00:00+01:00";
        // A permit with no category maps to a null category, and an action without a type maps to
        // a null type. validFrom is parsed together with its offset into a fixed millisecond
        // value.
        tPermit.actions = new TPermitAction[]{new TPermitAction()};
        Permit permit = PermitProductMarshaller.toPermit(tPermit);
        assertNull(permit.category);
        assertNull(permit.actions.get(0).type);
        assertEquals(1772406000000L, permit.validFrom.getTime());
    }
}
