/*
 * Base of the push settings screens: the header switch reads and writes one boolean in the default
 * shared preferences, enables the preference list only while on, and on each change refreshes push
 * registration and sends the accounts' settings. While the screen is in the foreground, the
 * subclass's filter observer is registered and a load starts through PushFilterSettingsController
 * with this activity as subscriber. Both are dropped in onPause, so no answer reaches a paused
 * screen. Subclasses supply the observer and receive the loaded filters.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.OnFiltersLoadedListener;
import ru.pelraro.logic.pushfilters.PushFilterChangedObserver;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.util.push.PushUpdater;
import ru.pelraro.util.push.SettingsUtil;
import ru.pelraro.utils.DeviceRotationUtils;
import ru.pelraro.utils.Locator;

/**
 * A push settings list headed by a switch. The switch holds the boolean preference named by the
 * "extra_key" extra (default "extra_default_value"), the screen title is "extra_title". The push
 * filters are loaded while the screen is shown and again whenever they change.
 */
public abstract class PushBaseSettingsActivity extends BaseSettingsActivity
        implements CompoundButton.OnCheckedChangeListener, OnFiltersLoadedListener.Subscriber {

    private CompoundButton pushSwitch;
    private PushFilterSettingsController pushHelper;
    /**
     * Made once in onCreate and registered only between onResume and onPause.
     */
    private PushFilterChangedObserver filterObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_settings_activity);
        String title = getIntent().getStringExtra("extra_title");
        if (title != null) {
            setTitle(title);
            ((TextView) findViewById(R.id.push_switch_title)).setText(title);
        }
        pushSwitch = (CompoundButton) findViewById(R.id.push_switch);
        // The state is set before the listener is attached, so restoring it neither writes the
        // preference nor calls onPushStateChanged.
        pushSwitch.setChecked(isPushEnabled());
        pushSwitch.setOnCheckedChangeListener(this);
        pushHelper = new PushFilterSettingsController(this, CommonDataManager.getInstance(this));
        // Runs inside the base onCreate, before the rest of the subclass's onCreate body;
        // pushHelper is already set, so getPushHelper is usable here.
        filterObserver = createFilterObserver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonDataManager.getInstance(this).registerObserverSafely(filterObserver);
        // Loads again on every return to the screen; a load still running is dropped by the
        // controller.
        pushHelper.loadFilters();
    }

    @Override
    protected void onPause() {
        // Unregistered and cancelled before super.onPause, so neither a change notice nor a late
        // answer reaches the paused screen.
        CommonDataManager.getInstance(this).unregisterObserverSafely(filterObserver);
        pushHelper.cancel();
        super.onPause();
    }

    protected abstract PushFilterChangedObserver createFilterObserver();

    /**
     * Returned as a SettingsLoader, so an observer can only ask for a reload.
     */
    protected SettingsLoader getPushHelper() {
        return pushHelper;
    }

    /**
     * Loads what the screen shows beside the switch; the list is enabled while the switch is on.
     */
    protected void initPushSettings() {
        getListView().setEnabled(isPushEnabled());
    }

    private String getPushKey() {
        String key = getIntent().getStringExtra("extra_key");
        // Without the extra, the switch holds the plain "push" key.
        return key != null ? key : "push";
    }

    protected boolean isPushEnabled() {
        // The intent's default wins over the resource default; either one applies only while the
        // key has never been stored.
        boolean defaultValue = getIntent().getBooleanExtra("extra_default_value",
                getResources().getBoolean(R.bool.push_preference_default));
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getPushKey(), defaultValue);
    }

    protected CompoundButton getPushSwitch() {
        return pushSwitch;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // apply writes to disk later, but the in-memory preferences already hold the new value, so
        // isPushEnabled and the update below see it.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(getPushKey(), isChecked).apply();
        // The list follows the switch at once, as initPushSettings does when the screen starts.
        getListView().setEnabled(isChecked);
        onPushStateChanged(isChecked);
    }

    protected boolean isPushRegistered() {
        return Locator.from(this).locate(PushMessagesTransport.class).isRegistered();
    }

    /**
     * Registers or drops the device's pushes after the switch moved, and sends the push server the
     * accounts' settings, which carry the new state.
     */
    protected void onPushStateChanged(boolean enabled) {
        Locator.from(this).locate(PushUpdater.class).update();
        SettingsUtil.sendSettingsAllAccounts(this);
    }

    /**
     * Static and needs only a Context, so it can be called without this activity instance.
     */
    protected static void onNoNetwork(Context context) {
        Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
    }

    protected static void onPushNotRegistered(Context context) {
        Toast.makeText(context, R.string.push_not_registered, Toast.LENGTH_LONG).show();
    }

    /**
     * The link to the system notification settings makes sense only where the system has them.
     */
    protected boolean shouldHideSystemSetting() {
        return !DeviceRotationUtils.hasSystemNotificationSettings();
    }

    public static String getFiltersSummary(boolean filtersEnabled, Context context) {
        // For example, true gives the push_filters_on string.
        return context.getString(filtersEnabled ? R.string.push_filters_on : R.string.push_filters_off);
    }

    /**
     * "Do not disturb" with its hours ("push_border_from", "push_border_to"), or off.
     */
    public static String getDndSummary(SharedPreferences preferences, Context context) {
        // With do-not-disturb off the hours are not read; with it on, hours never stored fall back
        // to 23:00 and 08:00, so a fresh on state shows 23:00 to 08:00 in the push_dnd_summary
        // format.
        if (!preferences.getBoolean("push_dont_disturb", false)) {
            return context.getString(R.string.push_dnd_off);
        }
        return context.getString(R.string.push_dnd_summary,
                preferences.getString("push_border_from", "23:00"),
                preferences.getString("push_border_to", "08:00"));
    }
}
