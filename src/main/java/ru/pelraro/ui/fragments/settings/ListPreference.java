/*
 * A list preference that sets its summary to the entry of the chosen value each time a value is
 * set.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list preference whose summary follows the chosen entry.
 */
public class ListPreference extends android.preference.ListPreference {

    public ListPreference(Context context) {
        super(context);
    }

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // getEntry looks up the entry of the new value; for a value not among the entry values it
        // is null and the summary is cleared.
        setSummary(getEntry());
    }
}
