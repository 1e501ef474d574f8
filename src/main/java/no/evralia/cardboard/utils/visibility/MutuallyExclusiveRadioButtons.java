package no.evralia.cardboard.utils.visibility;

import android.widget.Checkable;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the added checkables, only the one set checked is checked.
 */
public class MutuallyExclusiveRadioButtons {
    private final List<Checkable> checkables = new ArrayList<>();

    public void addCheckable(Checkable checkable) {
        checkables.add(checkable);
    }

    public void setChecked(Checkable checked) {
        for (Checkable checkable : checkables) {
            checkable.setChecked(checkable == checked);
        }
    }
}
