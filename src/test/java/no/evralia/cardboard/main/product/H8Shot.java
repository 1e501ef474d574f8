package no.evralia.cardboard.main.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.evralia.cardboard.StubServer;
import no.evralia.cardboard.TestAccounts;
import no.evralia.cardboard.main.MainActivity;
import no.evralia.cardboard.main.history.list.HistoryActivity;
import no.evralia.cardboard.main.history.comm.HistoryFacade;
import no.evralia.cardboard.main.history.details.HistoryDetailsActivity;
import no.evralia.cardboard.main.payment.comm.PaymentOptionsFacade;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;
import no.evralia.cardboard.main.product.comm.ProductFacade;
import no.evralia.cardboard.main.product.group.PermitProductGroup;
import no.evralia.cardboard.main.product.group.ProductGroupSelectActivity;
import no.evralia.cardboard.main.product.purchase.ProductPurchaseActivity;
import no.evralia.cardboard.input.InputForm;
import no.evralia.cardboard.transport.TPaymentOption;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class H8Shot {
    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/h8shot-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test public void shots() throws Exception {
        StubServer.get();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        android.app.Application app = RuntimeEnvironment.getApplication();
        TPaymentOption card = new TPaymentOption();
        card.referenceId = "c1"; card.caption = "**** 4242"; card.parkingProviders = new String[]{"bluepark"};
        List<TPaymentOption> options = TestAccounts.logIn("+4790008999").account("+4790008999").state("paymentOptions", CopyOnWriteArrayList::new);
        options.add(card);
        new PaymentOptionsFacade(app).fetchPaymentOptions();
        List<PermitProductGroup> groups = new ProductFacade(app).fetchAvailableProductGroups();
        shot(Robolectric.buildActivity(ProductGroupSelectActivity.class, ProductGroupSelectActivity.createLaunchIntent(app, new ArrayList<>(groups))).setup().get(), "groups");
        ProductPurchaseActivity p = Robolectric.buildActivity(ProductPurchaseActivity.class, ProductPurchaseActivity.createLaunchIntent(app, groups.get(0).category, groups.get(0).products.get(0))).setup().get();
        shot(p, "variants");
        p.findViewById(no.evralia.cardboard.R.id.product_variant_select_button).performClick();
        shot(p, "form");
        p.onValidFormSubmitted(new InputForm.InputFormBuilder().addField("regno", "EL12345").build());
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.RecyclerView list = m.findViewById(no.evralia.cardboard.R.id.home_fragment_recyclerview);
        m.onBackPressed(); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); list.scrollToPosition(list.getAdapter().getItemCount() - 1); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        shot(m, "home");
        HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shot(h, "history");
        shot(Robolectric.buildActivity(HistoryDetailsActivity.class, HistoryDetailsActivity.createLaunchIntent(app, new HistoryFacade(app).getFirstPageCache().get(0), null)).setup().get(), "details");
    }
}
