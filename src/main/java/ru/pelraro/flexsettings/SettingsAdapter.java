/*
 * Fills a ListView with the child fields of one object field and builds each row through
 * SettingViewFactory. When a row reports a change, the adapter marks that field and the group as
 * changed. It then passes the notice up through its own listener and redraws the list so changed
 * rows turn yellow. getView builds a new row on every call and ignores convertView.
 */
package ru.pelraro.flexsettings;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.pelraro.flexsettings.model.Field;
import ru.pelraro.flexsettings.model.ObjectField;

public class SettingsAdapter extends BaseAdapter {

    private final ObjectField settingsGroup;
    private final ActionCallback listener;
    private final SettingViewFactory rowFactory;

    public SettingsAdapter(FlexSettingsActivity activity, ObjectField settingsGroup, ActionCallback listener) {
        this.settingsGroup = settingsGroup;
        this.listener = listener;
        rowFactory = new SettingViewFactory(
                LayoutInflater.from(activity), new DialogHelper(activity));
    }

    @Override
    public int getCount() {
        return settingsGroup.getFields().size();
    }

    @Override
    public Object getItem(int position) {
        return settingsGroup.getFields().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the field list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Field setting = settingsGroup.getFields().get(position);
        // Each row's callback is bound to its own field, so a change reports which setting
        // changed.
        final SettingRow row = rowFactory.createView(setting, parent, new ActionCallback() {
            @Override
            public void onAction() {
                onItemClicked(setting);
            }
        });

        View result = row.getView();

        ((TextView) result.findViewById(R.id.setting_name)).setText(setting.getName());
        // The yellow highlight for changed settings replaces the row's own colour.
        result.setBackgroundColor(setting.isChanged() ? Color.YELLOW : row.getBackgroundColor());
        result.setOnClickListener(row.getClickListener());

        return result;
    }

    private void onItemClicked(Field setting) {
        setting.markChanged();
        // Marks the group after the field. When the group is a free object field, every descendant
        // is marked too, so the whole group is written out.
        refreshSubtree(settingsGroup);
        // The listener runs first so parent screens mark their section fields, then this list
        // redraws.
        listener.onAction();
        notifyDataSetChanged();
    }

    private void refreshSubtree(Field setting) {
        setting.markChanged();
        // Only free object fields recurse; any other field is marked and the walk stops there.
        if (setting.isFreeObjectField()) {
            for (Field f : setting.asFreeObjectField().getFields()) {
                refreshSubtree(f);
            }
        }
    }
}
