/*
 * Drives the vehicle overview, the add/edit form and the selection screen under Robolectric, and
 * checks what each does to the shared VehicleStore. Each test seeds the store directly, builds a
 * screen, then idles the main looper so posted work finishes. It then acts through views, menu
 * items or dialogs. Results are read back from two places: the activity's result intent, decoded
 * by VehicleBundleManager, and the store itself. That way every test checks the screen and the
 * stored state together.
 */
package no.evralia.cardboard.main.vehicle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.vehicle.overview.VehicleOverviewActivity;
import no.evralia.cardboard.main.vehicle.select.SelectVehicleActivity;
import no.evralia.cardboard.main.vehicle.select.VehicleBundleManager;
import no.evralia.cardboard.main.vehicle.store.VehicleStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleScreensTest {
    /**
     * JUnit creates a new test instance for each method and Robolectric a new application for each
     * test, so the first test can rely on an empty store. Screens built from the same application
     * see whatever is added here.
     */
    private final VehicleStore store = new VehicleStore(RuntimeEnvironment.getApplication());

    @Test
    public void overviewListsNewestFirstAndShowsTheEmptyCardWhenEmpty() throws Exception {
        // Built before anything is stored, so the empty-state card must show and the list must
        // stay hidden.
        Activity empty = Robolectric.buildActivity(VehicleOverviewActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.vehicle_list_info_card_container).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.vehicle_list_recyclerview).getVisibility());

        // With 1000 against 2000 as the second argument, "b" is newer and must come first. "a" has
        // a null name, so its card is expected to show the number OLD1 in the name field.
        store.add(new Vehicle("a", 1000L, null, "OLD1", "#FF1E64C8"));
        store.add(new Vehicle("b", 2000L, "Family car", "NEW2", "#FF1E64C8"));
        // A new overview is built after the adds, because the first screen was set up while the
        // store was still empty.
        RecyclerView list = overview().findViewById(R.id.vehicle_list_recyclerview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Family car", cardText(list, 0, R.id.vehicle_card_name));
        assertEquals("OLD1", cardText(list, 1, R.id.vehicle_card_name));
    }

    @Test
    public void addNormalisesTheNumberAndRefusesAnEmptyOne() {
        AddVehicleActivity add = form(AddVehicleActivity.createLaunchIntent(RuntimeEnvironment.getApplication(), null));
        // Saving with the number field still empty must leave the form open and raise the error
        // dialog instead of returning a result.
        shadowOf(add).clickMenuItem(R.id.action_save_vehicle);
        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.add_vehicle_regnumber_error), dialogMessage());

        ((EditText) add.findViewById(R.id.add_vehicle_regnumber)).setText("ab-12 345");
        // "ab-12 345" is expected back as "AB12345": letters upper-cased, the dash and the space
        // dropped.
        shadowOf(add).clickMenuItem(R.id.action_save_vehicle);
        Vehicle saved = VehicleBundleManager.extractVehicle(shadowOf(add).getResultIntent().getExtras());
        assertEquals("AB12345", saved.regNumber);
        // A saved vehicle also becomes the selected one.
        assertEquals(saved, store.getSelectedVehicle());
    }

    @Test
    public void aDuplicateNumberIgnoringCaseOverwritesTheStoredVehicle() throws Exception {
        Vehicle existing = new Vehicle("x", 1000L, null, "AB123", "#FF1E64C8");
        store.add(existing);
        Vehicle other = new Vehicle("y", 2000L, "Van", "CD456", "#FF1E64C8");
        store.add(other);

        // Opens the form in edit mode for "y", then types the other stored number in lower case,
        // so the match must ignore case.
        AddVehicleActivity edit = form(AddVehicleActivity.createLaunchIntent(RuntimeEnvironment.getApplication(), other));
        ((EditText) edit.findViewById(R.id.add_vehicle_regnumber)).setText("ab123");
        // Saving meets a duplicate number, so a dialog appears whose positive button confirms the
        // overwrite. Idling then lets work posted by that click finish before the result is read.
        shadowOf(edit).clickMenuItem(R.id.action_save_vehicle);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent result = shadowOf(edit).getResultIntent();
        // The overwritten vehicle is reported as removed. The edited one keeps its id "y" and its
        // name "Van" but takes the number AB123, which leaves one vehicle in the store.
        assertEquals(existing, VehicleBundleManager.extractRemovedVehicle(result.getExtras()));
        assertEquals(1, store.getVehicles().size());
        assertEquals("Van", store.findVehicleByRegNumber("AB123").name);
        assertEquals("y", store.getSelectedVehicle().getId());
    }

    @Test
    public void deletingTheSelectedVehicleSelectsTheNewestRemaining() throws Exception {
        Vehicle oldest = new Vehicle("a", 1000L, null, "AA111", "#FF1E64C8");
        store.add(oldest);
        store.add(new Vehicle("b", 2000L, null, "BB222", "#FF1E64C8"));
        store.add(new Vehicle("c", 3000L, null, "CC333", "#FF1E64C8"));
        store.setSelectedVehicle(oldest);

        Activity overview = overview();
        RecyclerView list = overview.findViewById(R.id.vehicle_list_recyclerview);
        // The list is newest first (3000, 2000, 1000), so position 2 holds the selected oldest
        // vehicle "a". The click goes to the button nested inside the delete control.
        View delete = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.vehicle_card_delete_button);
        delete.findViewById(R.id.progress_button_button).performClick();
        // Advancing the clock by a second runs any main-thread tasks the delete scheduled within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, list.getAdapter().getItemCount());
        // The newest remaining vehicle, "c" with 3000, is selected in place of the deleted one.
        assertEquals("c", store.getSelectedVehicle().getId());
        assertNull(store.findVehicleByRegNumber("AA111"));
    }

    @Test
    public void selectingAVehicleReturnsItAndSelectsIt() throws Exception {
        store.add(new Vehicle("a", 1000L, null, "AA111", "#FF1E64C8"));
        store.add(new Vehicle("b", 2000L, null, "BB222", "#FF1E64C8"));

        Activity select = Robolectric.buildActivity(SelectVehicleActivity.class,
                SelectVehicleActivity.createLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = select.findViewById(R.id.vehicle_list_recyclerview);
        // Position 1 holds the older vehicle "a" in this list.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.vehicle_card_cardview).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("a", VehicleBundleManager.extractVehicle(shadowOf(select).getResultIntent().getExtras()).getId());
        assertEquals("a", store.getSelectedVehicle().getId());
        assertTrue(select.isFinishing());
    }

    /**
     * Builds the overview through setup and drains the main looper, so the list reflects the store
     * before a test reads it.
     */
    private Activity overview() {
        Activity overview = Robolectric.buildActivity(VehicleOverviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return overview;
    }

    private AddVehicleActivity form(Intent intent) {
        // Unlike overview(), the form is also made visible before idling.
        AddVehicleActivity form = Robolectric.buildActivity(AddVehicleActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, which
     * would fail here with a NullPointerException.
     */
    private static String cardText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Reads the body text of the most recent dialog through the platform message view id.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
