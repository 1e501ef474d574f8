/*
 * Drives a RecyclerView list of parking zones that the user can narrow by typing, with an optional
 * suggested zone pinned above the rest under a section header. Callers pass in the full zone list,
 * the nearest zone and the typed text. Each of these setters recomputes suggestedZone first and
 * then rebuilds the sorted, filtered rows, and every row index is derived from those two pieces of
 * state. With a suggestion, position 0 is the header, position 1 the suggestion and filtered zones
 * start at 2; without one, filtered zones start at 0. Taps go to the listener, and setSelectedZone
 * redraws only the affected rows.
 */
package no.evralia.cardboard.main.parking.zone.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.parking.zone.ParkingZone;
import no.evralia.cardboard.utils.ZoneStringFacade;
import no.evralia.cardboard.utils.color.BrandColorManager;

public class ParkingZoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row of the suggested zone. It is shown only together with the header at row 0, so filtered
     * zones are offset by two while a suggestion exists.
     */
    private static final int LIST_POSITION_SUGGESTED_ZONE = 1;

    /**
     * View types returned by getItemViewType. Suggested and ordinary rows share one layout and
     * view holder, so only TYPE_HEADER changes what onCreateViewHolder inflates.
     */
    private final static int TYPE_HEADER = 1;
    private final static int TYPE_SUGGESTED_ZONE = 2;
    private final static int TYPE_ZONE_ITEM = 3;

    private final ParkingZoneListListener parkingZoneListener;
    private final Context context;

    /**
     * Private copy of the list given to setParkingZones. The filtered rows are always rebuilt from
     * this list.
     */
    private List<ParkingZone> parkingZones;
    /**
     * Rows shown after any header and suggestion: the full list minus the suggested zone and minus
     * zones failing the filter, sorted by ID. It is cleared and refilled in place, never replaced.
     */
    private List<ParkingZone> filteredParkingZones;

    /**
     * Null or empty means no filtering. It is set only through setFilter.
     */
    private String filterText;
    /**
     * Stored alongside selectedZoneId, but the selection check compares only selectedZoneId.
     */
    private String selectedDisplayId;
    private String selectedZoneId;
    /**
     * Zone pinned at LIST_POSITION_SUGGESTED_ZONE, or null when no header or suggestion rows are
     * shown. It is always either nearestZone or inputZone.
     */
    private ParkingZone suggestedZone;
    private ParkingZone nearestZone;
    /**
     * Zone built from the typed text, with zoneId and displayId both set to that text. It is null
     * when nothing is typed.
     */
    private ParkingZone inputZone;

    public ParkingZoneListAdapter(Context context, ParkingZoneListListener zoneListener) {
        this.context = context;
        this.parkingZoneListener = zoneListener;
        this.filteredParkingZones = new ArrayList<>();
        this.parkingZones = new ArrayList<>();
    }

    /**
     * Reruns setParkingZones on the current list so that the suggestion and the filtered rows
     * reflect the new nearest zone.
     */
    public void setNearestZone(ParkingZone parkingZone) {
        this.nearestZone = parkingZone;
        setParkingZones(parkingZones);
    }

    /**
     * The loop copies the given list, so later changes to the caller's list do not reach the
     * adapter until this is called again.
     */
    public void setParkingZones(List<ParkingZone> parkingZones) {
        List<ParkingZone> zonesCopy = new ArrayList<>();
        for (ParkingZone parkingZone : parkingZones) {
            zonesCopy.add(parkingZone);
        }

        this.parkingZones = zonesCopy;
        // Must run after the new list is kept, which it checks the typed zone against, and
        // before applyFilter, which leaves out the suggested zone so that it is not listed twice.
        updateSuggestedZone();
        applyFilter(filterText);
    }

    /**
     * The nearest zone wins whenever there is no filter text, and the typed zone is the fallback;
     * otherwise no suggestion is shown. With nearestZone set and an empty filter, the nearest zone
     * is suggested. Typing "12" when no listed zone uses that id suggests a zone built from "12".
     */
    private void updateSuggestedZone() {
        if (shouldShowNearestSuggestion()) {
            suggestedZone = nearestZone;
        } else if (shouldShowInputZone()) {
            suggestedZone = inputZone;

        } else {
            suggestedZone = null;
        }
    }

    /**
     * True only while a nearest zone is known and no filter text is set. The header title also
     * relies on this to tell the two kinds of suggestion apart.
     */
    private boolean shouldShowNearestSuggestion() {
        return nearestZone != null && TextUtils.isEmpty(filterText);
    }

    private boolean shouldShowInputZone() {
        // The typed zone is offered only while the nearest suggestion is hidden and no listed
        // zone shares its zoneId or displayId.
        return inputZone != null && shouldShowNearestSuggestion() == false && hasListedMatch(inputZone.zoneId, inputZone.displayId) == false;
    }

    /**
     * Scans the full list, not the filtered rows, so a listed zone hidden by the filter still
     * counts as a match. TextUtils.equals treats two nulls as equal.
     */
    private boolean hasListedMatch(String zoneId, String displayId) {
        if (filteredParkingZones != null && TextUtils.isEmpty(zoneId) == false || TextUtils.isEmpty(displayId) == false) {
            for (ParkingZone listedZone : parkingZones) {
                if (TextUtils.equals(listedZone.zoneId, zoneId) || TextUtils.equals(listedZone.displayId, displayId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reuses the same list object and ends with notifyDataSetChanged, since the position of every
     * row may move.
     */
    private void applyFilter(String filterText) {
        filteredParkingZones.clear();
        for (ParkingZone zone : parkingZones) {
            if (isSuggestedZone(zone.zoneId, zone.displayId) == false) {
                // Without filter text, every zone that is not the suggestion is kept.
                if (hasFilter() == false || matchesFilter(zone, filterText)) {
                    filteredParkingZones.add(zone);
                }
            }
        }
        // Sorting after filtering makes row order follow the ID comparator, whatever order
        // setParkingZones received.
        Collections.sort(filteredParkingZones, new ParkingZoneComparator(ParkingZoneComparator.ParkingZoneCompareMethod.ID));
        notifyDataSetChanged();
    }

    private boolean hasFilter() {
        return TextUtils.isEmpty(filterText) == false;
    }

    /**
     * A zone without a zoneId always passes. Otherwise it passes when MatchMarker finds the filter
     * text in its zoneId or displayId.
     */
    private boolean matchesFilter(ParkingZone zone, String filterText) {
        if (zone.zoneId == null) {
            return true;
        } else {
            return MatchMarker.textMatchesFilter(zone.zoneId, filterText) ||
                    MatchMarker.textMatchesFilter(zone.displayId, filterText);
        }
    }

    /**
     * The typed zone and the suggestion must be updated before applyFilter, because applyFilter
     * drops the current suggestion from the rows.
     */
    public void setFilter(String input) {
        filterText = input;
        inputZone = createParkingZone(input);
        updateSuggestedZone();
        applyFilter(filterText);
    }

    private ParkingZone createParkingZone(String displayId) {
        ParkingZone createdZone = null;
        if (TextUtils.isEmpty(displayId) == false) {
            createdZone = new ParkingZone();
            createdZone.displayId = displayId;
            createdZone.zoneId = displayId;
        }
        return createdZone;
    }

    /**
     * With a suggestion, rows 0 and 1 are the header and the suggested zone. Every other row, and
     * every row when there is no suggestion, is an ordinary zone item.
     */
    @Override
    public int getItemViewType(int position) {
        if (suggestedZone != null) {
            switch (position) {
                case 0:
                    return TYPE_HEADER;
                case LIST_POSITION_SUGGESTED_ZONE:
                    return TYPE_SUGGESTED_ZONE;
            }
        }
        return TYPE_ZONE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_HEADER) {
            View headerView = layoutInflater.inflate(R.layout.list_section_header, parent, false);
            viewHolder = new ParkingZoneListAdapter.HeaderViewHolder(headerView);
        } else {
            View zoneItemView = layoutInflater.inflate(R.layout.parking_zone_list_item, parent, false);
            viewHolder = new ParkingZoneListAdapter.ParkingZoneViewHolder(zoneItemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ParkingZoneViewHolder) {
            ParkingZoneViewHolder zoneViewHolder = (ParkingZoneViewHolder) viewHolder;
            // The suggested row and ordinary rows share ParkingZoneViewHolder, so the position
            // alone decides which zone is bound.
            ParkingZone parkingZone = isSuggestedZone(position) ? suggestedZone : getParkingZone(position);
            zoneViewHolder.bindParkingZone(parkingZone);
            // Passing the filtered index gives only the first ordinary row the header-height top
            // margin. With a suggestion, position 2 maps to index 0, while the suggested row at
            // position 1 maps to -1 and gets no margin.
            zoneViewHolder.setTopMargin(getFilteredArrayIndex(position));

            if (hasFilter()) {
                zoneViewHolder.colorCharactersMatchingFilter();
            }
        } else if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            // A nearest-zone suggestion gets the suggested title, with the zone word taken from
            // ZoneStringFacade. A typed-zone suggestion gets the custom title.
            if (shouldShowNearestSuggestion()) {
                String singularLower = ZoneStringFacade.getSingularLower(context);
                headerViewHolder.setHeaderTitle(context.getString(R.string.zones_header_suggested, singularLower));
            } else {
                headerViewHolder.setHeaderTitle(context.getString(R.string.zones_header_custom));
            }
        }
    }

    /**
     * The header and the suggestion add two rows. For example, five filtered zones with a
     * suggestion give seven rows.
     */
    @Override
    public int getItemCount() {
        int count = getSuggestedZoneItemCount();
        if (filteredParkingZones != null) {
            count += filteredParkingZones.size();
        }
        return count;
    }

    /**
     * Counts displayed rows, header included, so it is false while only a suggestion is shown.
     * zoneListEmpty below instead checks the full unfiltered list.
     */
    public boolean isEmpty() {
        return getItemCount() <= 0;
    }


    public boolean zoneListEmpty() {
        return parkingZones == null || parkingZones.isEmpty();
    }


    /**
     * Both the old and the new selection are redrawn so that the indicator moves from one row to
     * the other. When a lookup finds no row, nothing is notified for it.
     */
    public void setSelectedZone(String zoneId, String displayId) {
        String previousSelectedZoneId = selectedZoneId;
        String previousSelectedDisplayId = selectedDisplayId;
        selectedZoneId = zoneId;
        selectedDisplayId = displayId;

        notifyZoneItemChanged(previousSelectedZoneId, previousSelectedDisplayId);
        notifyZoneItemChanged(selectedZoneId, selectedDisplayId);
    }

    private void notifyZoneItemChanged(String zoneId, String displayId) {
        int listPosition = getListPositionOfParkingZone(zoneId, displayId);
        if (listPosition >= 0) {
            notifyItemChanged(listPosition);
        }
    }

    /**
     * Returns 1 when the ids match the suggested zone. Otherwise it scans the ordinary rows,
     * starting after any suggestion rows, matching zoneId while ignoring case. It returns -1 when
     * nothing matches or both ids are empty. Outside the suggestion check, displayId serves only
     * the emptiness test.
     */
    private int getListPositionOfParkingZone(String zoneId, String displayId) {
        int listPosition = -1;

        if (isSuggestedZone(zoneId, displayId)) {
            listPosition = LIST_POSITION_SUGGESTED_ZONE;

        } else if (TextUtils.isEmpty(zoneId) == false || TextUtils.isEmpty(displayId) == false) {
            int filteredFromListPos = getSuggestedZoneItemCount();

            for (int listPos = filteredFromListPos; listPos < getItemCount(); listPos++) {
                ParkingZone parkingZone = getParkingZone(listPos);
                if (parkingZone != null && parkingZone.zoneId != null && parkingZone.zoneId.equalsIgnoreCase(zoneId)) {
                    listPosition = listPos;
                    break;
                }
            }
        }
        return listPosition;
    }

    /**
     * Matches when zoneId exactly equals the suggestion's zoneId, or when the suggestion's
     * displayId equals the given displayId. The comparison is case sensitive, unlike the selection
     * lookups.
     */
    private boolean isSuggestedZone(String zoneId, String displayId) {
        return this.suggestedZone != null &&
                (zoneId != null && zoneId.equals(this.suggestedZone.zoneId) || this.suggestedZone.displayId.equals(displayId));
    }

    /**
     * Row 1 maps to the suggestion when there is one. Other rows map into the filtered list after
     * subtracting the suggestion rows; out-of-range indexes, such as the header row (0 - 2 = -2),
     * yield null.
     */
    private ParkingZone getParkingZone(int listPosition) {
        ParkingZone parkingZone;
        if (suggestedZone != null && isSuggestedZone(listPosition)) {
            parkingZone = suggestedZone;
        } else {
            int parkingZoneArrayIndex = getFilteredArrayIndex(listPosition);
            if (parkingZoneArrayIndex < 0 || parkingZoneArrayIndex >= filteredParkingZones.size()) {
                parkingZone = null;
            } else {
                parkingZone = filteredParkingZones.get(parkingZoneArrayIndex);
            }
        }
        return parkingZone;
    }

    private int getFilteredArrayIndex(int position) {
        return position - getSuggestedZoneItemCount();
    }

    /**
     * Two rows, the header and the suggested zone, or none.
     */
    private int getSuggestedZoneItemCount() {
        return suggestedZone != null ? 2 : 0;
    }

    private boolean isSuggestedZone(int listPosition) {
        return suggestedZone != null && listPosition == LIST_POSITION_SUGGESTED_ZONE;
    }

    /**
     * Only zoneId decides selection, compared ignoring case. An empty selectedZoneId selects
     * nothing.
     */
    private boolean isSelectedZone(ParkingZone parkingZone) {
        return TextUtils.isEmpty(selectedZoneId) == false && selectedZoneId.equalsIgnoreCase(parkingZone.zoneId);
    }

    /**
     * View holder for both the suggested row and ordinary rows. As an inner class it reads
     * filterText, context and parkingZoneListener straight from the adapter.
     */
    private class ParkingZoneViewHolder extends RecyclerView.ViewHolder {
        private ImageView selectedIconView;
        private TextView titleView;
        private TextView subTitleView;
        private ImageView detailsIconView;
        private RelativeLayout containerLayout;

        public ParkingZoneViewHolder(View view) {
            super(view);
            bindViews(view);
            applyBranding();
        }

        private void bindViews(View view) {
            containerLayout = (RelativeLayout) view.findViewById(R.id.parking_zone_list_item_container);
            selectedIconView = (ImageView) view.findViewById(R.id.parking_zone_list_item_icon);
            titleView = (TextView) view.findViewById(R.id.parking_zone_list_item_title);
            subTitleView = (TextView) view.findViewById(R.id.parking_zone_list_item_subtitle);
            detailsIconView = (ImageView) view.findViewById(R.id.parking_zone_list_item_details_icon);
        }

        private void applyBranding() {
            BrandColorManager.applyBrandFilter(selectedIconView);
        }

        /**
         * Expects the filtered index, not the adapter position. The margin is written on every
         * bind because a recycled view keeps the margin from the row it last showed.
         */
        private void setTopMargin(int position) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) containerLayout.getLayoutParams();
            if (position == 0 && getSuggestedZoneItemCount() > 0) {
                layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.section_header_height);
            } else {
                layoutParams.topMargin = 0;
            }
            containerLayout.setLayoutParams(layoutParams);
        }

        private void bindParkingZone(final ParkingZone parkingZone) {
            populateContent(parkingZone);
            setSelectedIndicator(parkingZone);
            setOnClickListeners(parkingZone);
        }

        private void populateContent(ParkingZone parkingZone) {
            setTitle(parkingZone);
            setSubtitle(parkingZone);
            setDetailsIcon(parkingZone);
        }

        private void setTitle(ParkingZone parkingZone) {
            titleView.setText(parkingZone.displayId);
        }

        /**
         * realtimeStatus takes precedence over name. A name equal to displayId would repeat the
         * title, so the subtitle is hidden in that case, as it is when neither value is set.
         */
        private void setSubtitle(ParkingZone parkingZone) {
            String text;
            if (parkingZone.realtimeStatus != null) {
                subTitleView.setVisibility(View.VISIBLE);
                text = parkingZone.realtimeStatus;
            } else if (parkingZone.name != null) {
                if (parkingZone.name.equals(parkingZone.displayId)) {
                    subTitleView.setVisibility(View.GONE);
                    text = "";
                } else {
                    subTitleView.setVisibility(View.VISIBLE);
                    text = parkingZone.name;
                }
            } else {
                subTitleView.setVisibility(View.GONE);
                text = "";
            }
            subTitleView.setText(text);
        }

        private void setDetailsIcon(ParkingZone parkingZone) {
            int visibility = canShowDetails(parkingZone) ? View.VISIBLE : View.GONE;
            detailsIconView.setVisibility(visibility);
        }

        /**
         * The details icon shows when the zone has regions, price information or other
         * information.
         */
        private boolean canShowDetails(ParkingZone parkingZone) {
            return parkingZone.hasRegions() || TextUtils.isEmpty(parkingZone.priceInformation) == false
                    || TextUtils.isEmpty(parkingZone.otherInformation) == false;
        }

        /**
         * INVISIBLE, unlike GONE, keeps the icon's space in the layout.
         */
        private void setSelectedIndicator(ParkingZone parkingZone) {
            if (isSelectedZone(parkingZone)) {
                selectedIconView.setVisibility(View.VISIBLE);
            } else {
                selectedIconView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Listeners are replaced on every bind and capture the zone just bound, so a recycled view
         * reports the zone it currently shows.
         */
        private void setOnClickListeners(final ParkingZone zone) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parkingZoneListener.onParkingZoneSelected(zone);
                }
            });

            detailsIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parkingZoneListener.onParkingZoneDetailsClicked(zone);
                }
            });
        }

        /**
         * Colours the title characters that match filterText in the brand colour and the rest in
         * black. It is called only while a filter is set.
         */
        public void colorCharactersMatchingFilter() {
            MatchMarker matchMarker = new MatchMarker(filterText, R.color.brandColor);
            matchMarker.colorMatchingCharacters(titleView, R.color.black);
        }
    }

    /**
     * Holds the header row's title, which onBindViewHolder sets on each bind.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public HeaderViewHolder(View view) {
            super(view);
            bindView(view);
        }

        private void bindView(View view) {
            textView = (TextView) view.findViewById(R.id.list_section_header_title_view);
        }

        private void setHeaderTitle(String title) {
            textView.setText(title);
        }
    }
}
