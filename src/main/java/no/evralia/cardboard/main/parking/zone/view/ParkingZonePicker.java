/*
 * Compound view for choosing a parking zone, working in one of two modes decided by whether the
 * stored zones service has a servicePath. In selection mode it shows pickerRoot, holding either
 * the selected zone's name and id or a hint prompting a choice. Otherwise it shows a free-text
 * input. Two MutuallyExclusiveVisibility groups switch between the views of each pair, and
 * updateExclusiveVisibility re-applies both when the selection changes. The chosen zone, or in
 * text mode the trimmed typed id, is written to RecentParkingZoneStore and restored when the view
 * is created.
 */
package no.evralia.cardboard.main.parking.zone.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.cardboard.R;
import no.evralia.cardboard.login.services.client.ZonesService;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.main.parking.zone.ParkingZone;
import no.evralia.cardboard.main.parking.zone.store.RecentParkingZoneStore;
import no.evralia.cardboard.utils.ZoneStringFacade;
import no.evralia.cardboard.utils.error.TextViewErrorWatcher;
import no.evralia.cardboard.utils.visibility.MutuallyExclusiveVisibility;

public class ParkingZonePicker extends LinearLayout {

    private LinearLayout pickerRoot;
    private LinearLayout zoneContainer;
    private TextView zoneNameView;
    private TextView zoneIdView;
    private TextView zoneHintView;
    private EditText zoneInputView;

    private MutuallyExclusiveVisibility topLevelVisibility;
    private MutuallyExclusiveVisibility pickerVisibility;
    private TextViewErrorWatcher errorWatcher;
    private ParkingZone selectedParkingZone;
    private RecentParkingZoneStore recentStore;

    public ParkingZonePicker(Context context) {
        super(context);
        init(context);
    }

    public ParkingZonePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParkingZonePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters: views must be inflated and bound before visibility and listeners use them,
     * and recentStore must exist before populateRecentZone, whose setText fires the input watcher
     * that writes to it.
     */
    private void init(Context context) {
        inflateLayout(context);
        bindViews();
        configureExclusiveVisibility();

        addErrorWatcher();
        setZonePickerHint();
        setZoneInputHint();
        setZoneInputListener();

        recentStore = new RecentParkingZoneStore(getContext());
        populateRecentZone();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.parking_zone_picker, this, true);
    }

    private void bindViews() {
        pickerRoot = (LinearLayout) findViewById(R.id.parking_zone_picker_root);
        zoneContainer = (LinearLayout) findViewById(R.id.parking_zone_picker_zone_container);
        zoneNameView = (TextView) findViewById(R.id.parking_zone_picker_name);
        zoneIdView = (TextView) findViewById(R.id.parking_zone_picker_id);
        zoneHintView = (TextView) findViewById(R.id.parking_zone_picker_zone_hint);
        zoneInputView = (EditText) findViewById(R.id.parking_zone_picker_input);
    }

    private void configureExclusiveVisibility() {
        topLevelVisibility = new MutuallyExclusiveVisibility();
        topLevelVisibility.addView(pickerRoot);
        topLevelVisibility.addView(zoneInputView);

        pickerVisibility = new MutuallyExclusiveVisibility();
        pickerVisibility.addView(zoneContainer);
        pickerVisibility.addView(zoneHintView);

        // Applies the mode before any zone is restored, so with no recent zone the hint or the
        // text input shows.
        updateExclusiveVisibility();
    }

    private void addErrorWatcher() {
        errorWatcher = new TextViewErrorWatcher(getContext());
        errorWatcher.watch(zoneInputView);
        errorWatcher.watch(zoneHintView);
    }

    private void setZonePickerHint() {
        String zone = ZoneStringFacade.getSingularLower(getContext());
        // The lower-case singular zone word fills the format argument of start_parking_select.
        String hintText = getContext().getString(R.string.start_parking_select, zone);
        zoneHintView.setHint(hintText);
    }

    private void setZoneInputHint() {
        zoneInputView.setHint(ZoneStringFacade.getSingular(getContext()));
    }

    private void setZoneInputListener() {
        zoneInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Not in use
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Not in use
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // In selection mode typed text is not stored, since there the recent zone comes
                // from setSelectedParkingZone.
                if (!canSelectParkingZones()) {
                    String inputZoneId = null;
                    if (editable != null) {
                        // Trimmed so surrounding spaces are not saved; a null editable stores
                        // null.
                        inputZoneId = editable.toString().trim();
                    }
                    recentStore.setRecentParkingZone(inputZoneId);
                }
            }
        });
    }

    private void populateRecentZone() {
        ParkingZone recentZone = recentStore.getRecentParkingZone();
        if (recentZone != null) {
            setSelectedParkingZone(recentZone);
        }
    }

    public void setSelectedParkingZone(ParkingZone zone) {
        selectedParkingZone = zone;
        // Null clears the selection and switches to the hint, but leaves the previous texts and
        // the stored recent zone in place.
        if (selectedParkingZone != null) {
            populateTextViews(zone);
        }
        updateExclusiveVisibility();
    }

    private void populateTextViews(ParkingZone zone) {
        // Example: name "Harbour" with displayId "12" shows both rows; a null name or a name of
        // "12" hides the name row and shows only the id.
        if (zone.name != null && !zone.name.equals(zone.displayId)) {
            zoneIdView.setText(zone.displayId);
            zoneNameView.setVisibility(VISIBLE);
            zoneNameView.setText(zone.name);
        } else {
            zoneNameView.setVisibility(GONE);
            zoneIdView.setText(zone.displayId);
        }

        // Falls back to zoneId when there is no displayId, and the cursor is then moved to the end
        // of the text.
        zoneInputView.setText(zone.displayId != null ? zone.displayId : zone.zoneId);
        zoneInputView.setSelection(zoneInputView.getText().length());

        // In text mode the watcher has already stored the string set above; this call then stores
        // the full zone.
        recentStore.setRecentParkingZone(zone);
    }

    public ParkingZone getSelectedParkingZone() {
        return selectedParkingZone;
    }

    private void updateExclusiveVisibility() {
        topLevelVisibility.setVisibleView(canSelectParkingZones() ? pickerRoot : zoneInputView);
        pickerVisibility.setVisibleView(selectedParkingZone != null ? zoneContainer : zoneHintView);
    }

    private boolean canSelectParkingZones() {
        // Reads the store on every call rather than caching, so the mode follows the currently
        // stored service.
        ZonesService zonesService = new ClientServicesStore(getContext()).getZonesService();
        return (zonesService != null && !TextUtils.isEmpty(zonesService.servicePath));
    }

    public String findParkingZoneId() {
        // In selection mode this returns the selection's zoneId or null; in text mode it returns
        // the raw input, untrimmed unlike the stored recent value.
        return canSelectParkingZones()
                ? (selectedParkingZone != null ? selectedParkingZone.zoneId : null)
                : zoneInputView.getText().toString();
    }

    public String findParkingZoneDisplayId() {
        // Same mode choice as findParkingZoneId but with displayId, so in text mode both methods
        // return the same text.
        return canSelectParkingZones()
                ? (selectedParkingZone != null ? selectedParkingZone.displayId : null)
                : zoneInputView.getText().toString();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        // Also registered on pickerRoot, so taps on the inner root reach the same listener.
        pickerRoot.setOnClickListener(listener);
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        zoneInputView.addTextChangedListener(textWatcher);
    }

    public void setParkingZoneError() {
        // Both views are flagged so the error appears in whichever mode is visible.
        errorWatcher.setError(zoneInputView, null);
        errorWatcher.setError(zoneHintView, null);
    }
}
