/*
 * One test walks the app as a user would. It starts the launcher activity, uses next to follow
 * each activity the app starts itself, fills fields and clicks buttons. It then drives the home
 * list, the start form and the zone list by hand. Robolectric only records started activities, so
 * start builds each one from its intent and drains the main looper. Activity results are handed
 * back through receiveResult. At the end the test checks both the parking the form returned and
 * the active parkings that ActiveParkingRequest reads.
 */
package no.evralia.cardboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import no.evralia.cardboard.input.field.InputFieldLayout;
import no.evralia.cardboard.login.LoginActivity;
import no.evralia.cardboard.main.MainActivity;
import no.evralia.cardboard.main.home.CardViewListAdapter;
import no.evralia.cardboard.main.home.config.product.ProductCardConfig;
import no.evralia.cardboard.main.home.config.product.ProductType;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.comm.ActiveParkingRequest;
import no.evralia.cardboard.main.parking.start.ParkingBundleManager;
import no.evralia.cardboard.main.parking.start.StartParkingActivity;
import no.evralia.cardboard.main.parking.zone.SelectParkingZoneActivity;
import no.evralia.cardboard.register.RegisterActivity;
import no.evralia.cardboard.transport.TActiveParking;
import no.evralia.cardboard.view.VehiclePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the launcher through login and registration to the home screen, its start card and a started parking. */
@RunWith(RobolectricTestRunner.class)
public class LauncherToParkingTest {
    /**
     * Used as the login number; the same value is the key that reads the SMS code back from
     * StubServer.
     */
    private static final String PHONE = "+47900000091";

    @Test
    public void logsInRegistersAndStartsAParkingFromTheLauncher() throws Exception {
        // AsyncTask background work now runs at once on the calling thread, so each idle also
        // finishes the app's requests before the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity's first started activity must be LoginActivity, or next fails the
        // test.
        Activity startup = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity login = start(next(startup, LoginActivity.class));
        submit(login, R.id.login_phone_number_input_layout, PHONE, R.id.login_submit_phone_number);
        // The code is read from StubServer for the same number after the first submit has asked
        // for one.
        submit(login, R.id.login_verify_code_input_layout, StubServer.get().smsCode(PHONE), R.id.login_submit_code);

        Activity register = start(next(login, RegisterActivity.class));
        ViewGroup fields = register.findViewById(R.id.input_form_simple_input_container);
        // Field order decides the values: the first field gets the e-mail address and every other
        // field gets the same name text.
        for (int i = 0; i < fields.getChildCount(); i++) {
            ((InputFieldLayout) fields.getChildAt(i)).setText(i == 0 ? "driver@example.com" : "Driver");
        }
        register.findViewById(R.id.input_form_submit_button).performClick();
        idle();

        MainActivity main = (MainActivity) start(next(register, MainActivity.class));
        RecyclerView home = main.findViewById(R.id.home_fragment_recyclerview);
        // The list is laid out by hand at 480 by 6000 pixels, so every card gets a view and
        // findViewByPosition finds the start card without scrolling.
        home.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 480, 6000);
        // The start card's position comes from the adapter by its config, not from a fixed index.
        int startCard = ((CardViewListAdapter) home.getAdapter()).getListPosition(new ProductCardConfig(ProductType.START_PARKING));
        home.getLayoutManager().findViewByPosition(startCard).findViewById(R.id.product_card_cardview).performClick();
        // The card opens the start form for a result, and this intent is kept so the form's result
        // can be delivered against it later.
        Intent formIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        StartParkingActivity form = (StartParkingActivity) start(formIntent);

        form.findViewById(R.id.parking_zone_picker_root).performClick();
        Intent zonesIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity zones = start(zonesIntent);
        // Clicking the row for zone 4500 sets the zone list's result intent, which the next line
        // hands back to the form as if the list had finished.
        rowOf(zones.findViewById(R.id.select_zone_recyclerview), "4500").performClick();
        shadowOf(form).receiveResult(zonesIntent, Activity.RESULT_OK, shadowOf(zones).getResultIntent());
        ((VehiclePicker) form.findViewById(R.id.start_parking_vehicle_picker)).getVehicleInputView().setText("EL90091");
        form.findViewById(R.id.start_parking_button).performClick();
        idle();

        // The form must finish with RESULT_OK and carry a parking in its result extras, read back
        // through ParkingBundleManager.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Parking parking = ParkingBundleManager.extractParking(shadowOf(form).getResultIntent().getExtras());
        shadowOf(main).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // Delivering the form's result to the main activity must add a card for that parking id to
        // the home list.
        assertNotNull(((CardViewListAdapter) home.getAdapter()).findParkingConfig(parking.parkingId));
        boolean held = false;
        // The server side must hold the same parking too: some active parking with this id and
        // zone 4500, found by ORing over every item.
        for (TActiveParking active : new ActiveParkingRequest(app).execute().items) {
            held |= active.parkingId.equals(parking.parkingId) && "4500".equals(active.zoneId);
        }
        assertTrue(held);
    }

    /**
     * setup takes the activity through create, start and resume, and idle then runs the work
     * posted during setup before the activity is returned.
     */
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Takes the activity's next started intent and fails the test unless that intent targets the
     * expected class.
     */
    private static Intent next(Activity activity, Class<? extends Activity> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void submit(Activity activity, int fieldId, String text, int buttonId) {
        ((InputFieldLayout) activity.findViewById(fieldId)).setText(text);
        activity.findViewById(buttonId).callOnClick();
        idle();
    }

    /** The zone list's row titled with the given zone, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View rowOf(RecyclerView list, String zone) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The adapter creates and binds each row itself, so rows off screen are found too;
            // each row is a new holder that is not attached to the list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.parking_zone_list_item_title);
            if (title != null && zone.equals(title.getText().toString())) {
                return holder.itemView;
            }
        }
        // When no row has that title, the test fails with the zone named in the message.
        throw new AssertionError("No row for zone " + zone);
    }

    private static void idle() {
        // Runs every task due on the main looper, including tasks posted while these run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
