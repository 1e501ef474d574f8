/*
 * Adapts a list of ProviderInfo to a Spinner, replacing the default toString text with each
 * provider's name in both the closed spinner and its dropdown rows.
 */
package no.evralia.cardboard.main.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the providers by name in the spinner and in its dropdown.
 */
public class SpinnerAdapter extends ArrayAdapter<ProviderInfo> {

    public SpinnerAdapter(Spinner spinner, ArrayList<ProviderInfo> providers, Context context) {
        // simple_spinner_item is a single TextView, which the cast in setName relies on.
        super(context, android.R.layout.simple_spinner_item, providers);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and sets its toString text; setName then
        // overwrites that text with the name.
        return setName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setName(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Shared by both row kinds so the closed spinner and the dropdown show the same label.
     */
    private View setName(View view, int position) {
        ((TextView) view).setText(getItem(position).name);
        return view;
    }
}
