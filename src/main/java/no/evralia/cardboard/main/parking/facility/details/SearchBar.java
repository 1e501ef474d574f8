/*
 * Search input with a suggestion dropdown for facility names. The constructor inflates the layout,
 * then bind attaches an initially empty ArrayAdapter to the ClearableEditText and installs key and
 * editor-action handlers. Enter, D-pad centre or the keyboard search action pass the current text
 * to launchSearch. Suggestions are refilled from facilityNames by reloadSuggestion.
 */
package no.evralia.cardboard.main.parking.facility.details;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.glt.aquarius.view.input.ClearableEditText;

import java.util.ArrayList;

import no.evralia.cardboard.R;

public class SearchBar extends LinearLayout implements AdapterView.OnItemClickListener {

    private ArrayAdapter<String> searchAdapter;
    private ClearableEditText searchField;
    private Activity activity;

    private ArrayList<String> facilityNames;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        bind();
    }

    /**
     * Stores the activity and immediately refills the suggestions, so setFacilityNames must have
     * been called first; reloadSuggestion iterates facilityNames.
     */
    private void configureWithContext(Activity activity) {
        this.activity = activity;
        reloadSuggestion();
    }

    private void setFacilityNames(ArrayList<String> facilityNames) {
        this.facilityNames = facilityNames;
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.searchbar, this, true);
    }

    /**
     * The adapter is created before setAdapter so the field never has a null adapter.
     * Select-all-on-focus lets a refocused query be replaced by typing.
     */
    private void bind() {
        searchField = (ClearableEditText) findViewById(R.id.select_zone_search_filter);
        searchField.setText(null);
        createAdapter();
        searchField.setAdapter(searchAdapter);
        searchField.setOnItemClickListener(this);
        searchField.setSelectAllOnFocus(true);
        initSearchField();
    }

    private void initSearchField() {
        // Keys act on ACTION_UP. Enter on ACTION_DOWN is consumed so the default action does not
        // run before the UP handler.
        searchField.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                        launchSearch(searchField.getText().toString());
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // Back moves focus to the next view below and is consumed, even when no
                        // such view exists.
                        View nextView = v.focusSearch(View.FOCUS_DOWN);
                        if (nextView != null) {
                            nextView.requestFocus();
                        }
                        return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Handles the keyboard's search action the same way as Enter; other actions are left to
        // the default handling.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    launchSearch(searchField.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    private void launchSearch(String query) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void createAdapter() {
        // Starts empty, and each suggestion row uses the search_suggestion_item layout.
        searchAdapter = new ArrayAdapter<>(getContext(), R.layout.search_suggestion_item);
    }

    private void reloadSuggestion() {
        // Clears the adapter, adds every name in order and then notifies, so the dropdown shows
        // exactly the current facilityNames.
        if (searchAdapter != null) {
            searchAdapter.clear();
            for (String name : facilityNames) {
                searchAdapter.add(name);
            }
            searchAdapter.notifyDataSetChanged();
        }
    }


}
