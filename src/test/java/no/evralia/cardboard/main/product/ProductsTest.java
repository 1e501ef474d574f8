package no.evralia.cardboard.main.product;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.StubServer;
import no.evralia.cardboard.TestAccounts;
import no.evralia.cardboard.R;
import no.evralia.cardboard.main.product.comm.PermitProductMarshaller;
import no.evralia.cardboard.main.product.comm.ProductFacade;
import no.evralia.cardboard.main.product.group.PermitCategoryType;
import no.evralia.cardboard.main.product.group.PermitProductGroup;
import no.evralia.cardboard.main.product.group.ProductGroupSelectActivity;
import no.evralia.cardboard.main.product.permit.Permit;
import no.evralia.cardboard.main.product.permit.PermitBundleManager;
import no.evralia.cardboard.main.product.purchase.ProductPurchaseActivity;
import no.evralia.cardboard.main.product.purchase.ProductPurchaseBundleManager;
import no.evralia.cardboard.transport.TPermit;
import no.evralia.cardboard.transport.TPermitAction;
import no.evralia.cardboard.transport.TPermitCategory;
import no.evralia.cardboard.transport.TPermitProductGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    private static int accounts;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        StubServer.get();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestAccounts.logIn("+4790008" + (50 + accounts++));
    }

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
        Intent products = clickRow(groupsActivity, R.id.product_group_select_recyclerview, 0);
        assertEquals(ProductSelectActivity.class.getName(), products.getComponent().getClassName());
        Intent singleProduct = clickRow(groupsActivity, R.id.product_group_select_recyclerview, 1);
        assertEquals(ProductPurchaseActivity.class.getName(), singleProduct.getComponent().getClassName());

        ProductSelectActivity productsActivity = Robolectric.buildActivity(ProductSelectActivity.class, products).setup().get();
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
        TPermitProductGroup tGroup = new TPermitProductGroup();
        tGroup.category = new TPermitCategory();
        PermitProductGroup group = PermitProductMarshaller.toPermitProductGroups(new TPermitProductGroup[]{tGroup}).get(0);
        assertTrue(group.products.isEmpty());
        assertEquals(PermitCategoryType.UNKNOWN, group.category.type);
        TPermit tPermit = new TPermit();
        tPermit.validFrom = "2026-03-02T00:00:00+01:00";
        tPermit.actions = new TPermitAction[]{new TPermitAction()};
        Permit permit = PermitProductMarshaller.toPermit(tPermit);
        assertNull(permit.category);
        assertNull(permit.actions.get(0).type);
        assertEquals(1772406000000L, permit.validFrom.getTime());
    }
}
