/*
 * Builds the push filter screen in code, with no checkbox persisted: each filter load clears the
 * screen and rebuilds one category per PushFilter.Type in enum order, holding a group checkbox
 * when the type has a group filter, then one checkbox per item or a disabled placeholder. Ticking
 * a box sends the change to CommonDataManager instead of shared preferences. The observer made
 * here asks the controller to reload, which rebuilds the screen. Filters passed in the intent are
 * shown at once, until the first load in onResume replaces them.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterChangedObserver;
import ru.pelraro.logic.pushfilters.PushFilterItem;

/**
 * Which mail gives a push: one group per kind (social networks, services, folders), each with its
 * own switch and one switch per item. The filters come in the "filters" extra and are reloaded
 * when they change.
 */
public class PushFilterSettingsActivity extends PushBaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty screen is made here because no XML is inflated; onFiltersLoaded fills it.
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
        FilterAccessor accessor = getIntent().getParcelableExtra("filters");
        if (accessor != null) {
            onFiltersLoaded(accessor);
        }
        // Runs after the filters are shown, so the whole list takes the switch's enabled state.
        initPushSettings();
    }

    @Override
    protected PushFilterChangedObserver createFilterObserver() {
        // The observer reloads through the controller built in the base onCreate, which is why
        // this can run during it.
        return PushFilterChangedObserver.createFiltersChangeObserver(getPushHelper());
    }

    @Override
    public void onFiltersLoaded(FilterAccessor accessor) {
        PreferenceScreen screen = getPreferenceScreen();
        // Every load replaces the whole screen; without removeAll a second load would append
        // duplicate categories.
        screen.removeAll();
        for (PushFilter.Type type : PushFilter.Type.values()) {
            PreferenceCategory category = new PreferenceCategory(this);
            category.setKey(type.getKey());
            screen.addPreference(category);
            PushFilter group = accessor.getGroupFilter(type);
            // A type with no group filter gets an untitled category with no group switch.
            if (group != null) {
                category.setTitle(group.getTitle());
                category.addPreference(createFilterPreference(group, true));
            }
            List<PushFilterItem> items = accessor.get(type);
            // A null or empty item list gets a disabled row with the type's empty title, so no
            // category is left blank.
            if (items == null || items.isEmpty()) {
                Preference empty = new Preference(this);
                empty.setTitle(type.getEmptyTitleId());
                empty.setEnabled(false);
                category.addPreference(empty);
            } else {
                for (PushFilterItem item : items) {
                    category.addPreference(createFilterPreference(item, false));
                }
            }
        }
    }

    private Preference createFilterPreference(final PushFilter filter, final boolean group) {
        CheckBoxPreference preference = new CheckBoxPreference(this);
        // Not persistent: shared preferences are never written for these boxes, and the checked
        // state comes only from filter.getState.
        preference.setPersistent(false);
        preference.setTitle(filter.getTitle());
        preference.setChecked(filter.getState());
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                CommonDataManager dataManager = CommonDataManager.getInstance(PushFilterSettingsActivity.this);
                if (group) {
                    // newValue is the Boolean of the box's new checked state; a group box changes
                    // the whole group through markGroupFilter.
                    dataManager.markGroupFilter(filter, (Boolean) newValue);
                } else {
                    dataManager.markFilter(filter, (Boolean) newValue);
                }
                // Returning true lets the box show the new state at once, before the data manager
                // has answered.
                return true;
            }
        });
        return preference;
    }

    @Override
    public void onFiltersLoadingFailed() {
        // A failed load leaves the screen as it was, showing the intent's filters or those of an
        // earlier load.
        android.widget.Toast.makeText(this, R.string.error_loading_push_filters, android.widget.Toast.LENGTH_SHORT).show();
    }
}
