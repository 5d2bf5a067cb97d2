/*
 * Shows the children of one object field as a list backed by a SettingsAdapter that gets the field
 * and its change listener. Both are held only in instance fields set by the two-argument
 * constructor. The host activity must be a FlexSettingsActivity because of the cast when the
 * adapter is built.
 */
package ru.pelraro.flexsettings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.pelraro.flexsettings.model.Field;

public class SettingsFragment extends Fragment {

    /**
     * Null after recreation through the empty constructor.
     */
    private Field setting;
    private ActionCallback listener;

    public SettingsFragment() {
    }

    /**
     * Recreation through the empty constructor leaves setting null, and onCreateView then shows
     * an empty list.
     */
    @SuppressLint("ValidFragment")
    public SettingsFragment(Field setting, ActionCallback listener) {
        this();
        this.setting = setting;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_settings, container, false);
        ListView list = (ListView) result.findViewById(R.id.settings_list);
        // A null or non-object field leaves the list with no adapter.
        if(setting != null && setting.isObjectField()) {
            list.setAdapter(new SettingsAdapter((FlexSettingsActivity) getActivity(), setting.asObjectField(), listener));
        }

        return result;
    }
}
