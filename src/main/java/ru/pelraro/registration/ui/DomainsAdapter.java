/*
 * Adapter for a domain drop-down that marks the chosen entry: the caller reports the chosen
 * position, and each drop-down row is drawn bold at that position and normal elsewhere.
 */
package ru.pelraro.registration.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The domains a new mailbox can be on; the chosen one is shown in bold in the drop-down.
 */
public class DomainsAdapter extends ArrayAdapter<String> {

    /**
     * Starts at 0, so the first domain is bold until a position is set.
     */
    private int mSelectedItemPosition;

    public DomainsAdapter(Context context, int resource, int textViewResourceId, String[] domains) {
        super(context, resource, textViewResourceId, domains);
    }

    public void setSelectedItemPosition(int position) {
        mSelectedItemPosition = position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // Rows are reused, so the normal typeface has to be set explicitly as well as the bold
        // one.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(null, position == mSelectedItemPosition ? Typeface.BOLD : Typeface.NORMAL);
        }
        return view;
    }
}
