/*
 * Builds the push notification settings screen from a preference XML and then trims it. The
 * icon-counter checkbox stays only when configuration and the badge library allow it. Depending on
 * manufacturer configuration and device support, either the app's own sound, vibration and
 * do-not-disturb entries or the link to the system notification settings is removed. A single
 * MediaPlayer, created in onCreate and released in onDestroy, previews sounds through the inner
 * sound listener; stopSound resets it and cancels the pending auto-stop task before each new
 * source. Picking a custom sound goes through a storage permission check, a file browser activity
 * and onActivityResult, which validates the file before replaying it through the same listener.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.my.mail.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.logic.analytics.NotificationAnalyticsManager;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilterChangedObserver;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.DelayedExecutor;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.push.NotificationSound;
import ru.pelraro.util.push.NotificationSound.Sound;
import ru.pelraro.util.reporter.BaseAppReporter;
import ru.pelraro.util.reporter.DefaultAppReporter;
import ru.pelraro.utils.DeviceRotationUtils;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils;

/**
 * The activity itself listens for changes only on the icon-counter checkbox; the sound preference
 * and the click handlers use separate inner objects.
 */
public class PushSettingsActivity extends PushBaseSettingsActivity implements Preference.OnPreferenceChangeListener {

    private static final Log log = Log.getLog(PushSettingsActivity.class);

    /**
     * Shared by the sound preference and onActivityResult, so a picked file is previewed and
     * stored through the same path as a list choice.
     */
    private final SoundPreferenceChangeListener soundChangeListener = new SoundPreferenceChangeListener();
    /**
     * Set by onFiltersLoaded; updateFiltersSummary dereferences it, so it must be assigned before
     * any summary update.
     */
    private FilterAccessor filterAccessor;
    /**
     * Created in onCreate and released in onDestroy; stopSound and playSound dereference it, so
     * they may only run between those two calls.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Located at the end of onCreate; loadSoundUri schedules the auto-stop of file previews on it.
     */
    private DelayedExecutor timer;
    /**
     * Holds the most recent auto-stop task; stopSound cancels it each time so an old timer cannot
     * cut off a newer preview.
     */
    private DelayedExecutor.Task soundRequest;
    /**
     * Decided once in onCreate, before the first onStart reads it to report "system" or "app".
     */
    private boolean useSystemSettings;


    private class SoundPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(final Preference preference, final Object newValue) {
            // valueOf throws IllegalArgumentException for a string that is not a Sound name, so
            // newValue must come from the preference's own entries.
            Sound soundValue = Sound.valueOf((String) newValue);
            // Example: FILE with a deleted file makes loadSoundUri return false, so the "not
            // found" message is shown and the default sound is played and stored.
            if (soundValue == Sound.FILE) {
                final NotificationSound sound = new NotificationSound();
                final boolean loadOk = loadSoundUri(soundValue);
                if (!loadOk) {
                    getReporterBuilder().setMessageRes(R.string.push_sound_file_not_found).show();
                    soundValue = sound.getDefaultSound(PushSettingsActivity.this);
                    playRawSound(soundValue);
                }
            } else if (soundValue != Sound.EMPTY) {
                playRawSound(soundValue);
            } else {
                stopSound();
            }
            // Looked up again so the possibly replaced soundValue is what gets stored.
            final NotificationSoundPreference newPreference = (NotificationSoundPreference) findPreference("push_sound");
            newPreference.setValue(soundValue.toString());
            return false;
        }

        /**
         * Resets the player and streams a raw resource; an IOException is logged and no sound
         * plays.
         */
        private void playRawSound(Sound sound) {
            try {
                // MediaPlayer accepts a data source only in the idle state, and the reset inside
                // stopSound puts it there.
                stopSound();
                final AssetFileDescriptor afd = getResources().openRawResourceFd(sound.getRawId());
                if (afd != null) {
                    // The offset and length are needed because the descriptor points into a file
                    // shared with other resources.
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    playSound();
                }
            } catch (IOException e) {
                log.e("pushSoundPreference changed", e);
            }
        }

        /**
         * Returns false only when setting the URI source or preparing throws IOException; the
         * caller then falls back to the default sound.
         */
        private boolean loadSoundUri(final Sound soundValue) {
            final NotificationSound sound = new NotificationSound();
            stopSound();
            try {
                mediaPlayer.setDataSource(getApplicationContext(), sound.getSoundUri(PushSettingsActivity.this, soundValue));
                playSound();
                // the preview of a chosen file stops by itself after ten seconds
                soundRequest = timer.schedule(10 * 1000, new Runnable() {
                    @Override
                    public void run() {
                        stopSound();
                    }
                });
            } catch (IOException e) {
                log.d("Cannot set media player data source", e);
                return false;
            }
            return true;
        }
    }

    /**
     * Sent to the file browser as an intent extra, which is why it is Serializable.
     */
    private static class AudioFileFilter implements FileFilter, Serializable {

        private static final long serialVersionUID = -2541780129283031281L;

        @Override
        public boolean accept(final File pathname) {
            final String fileExt = FileUtils.getExtension(pathname.getName());
            // Directories are accepted so the user can navigate; files pass only when the resolver
            // classes their extension as audio.
            return pathname.isDirectory() || (ru.pelraro.filemanager.media.FileTypeResolver.isAudio(fileExt));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the view event is logged each time the screen becomes visible,
        // not only on creation.
        sendNotificationsView(useSystemSettings ? "system" : "app");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full XML is inflated first; the following steps remove the entries that do not apply
        // to this device.
        addPreferencesFromResource(R.xml.push_preference);
        final PreferenceScreen rootScreen = (PreferenceScreen) findPreference("push");

        if (isCounterEnabled()) {
            setupCounterPreference();
        } else {
            hideCounterPreference(rootScreen);
        }

        // Decides which of the two preference groups below is removed.
        useSystemSettings = isSystemNotificationsAvailable();

        if (useSystemSettings) {
            hideAppPreferences(rootScreen);
        } else {
            hideSystemPreferences(rootScreen);
        }

        // The accessor is read synchronously from a new filter editor and passed through
        // onFiltersLoaded just as a completed load would be.
        onFiltersLoaded(CommonDataManager.getInstance(this).createPushFilterEditor().getAccessor());

        initPushSettings();

        setupSoundPreference();

        setupSystemSettingClick();

        setupAnalyticsClicks();

        // The player and timer are set up last; nothing earlier in onCreate uses them, and
        // previews start only from later user actions.
        initMediaPlayer();

        timer = Locator.from(this).locate(DelayedExecutor.class);
    }

    @Override
    protected PushFilterChangedObserver createFilterObserver() {
        return PushFilterChangedObserver.createGroupFiltersChangeObserver(getPushHelper());
    }

    @Override
    public void onFiltersLoaded(final FilterAccessor filterAccessor) {
        this.filterAccessor = filterAccessor;
        updateFiltersSummary();
    }

    @Override
    public void onFiltersLoadingFailed() {
        getReporterBuilder().setMessageRes(R.string.error_loading_push_filters).show();
    }

    /**
     * Used when system settings are available, since sound, vibration and do-not-disturb are then
     * managed by the system page.
     */
    public void hideAppPreferences(PreferenceScreen rootScreen) {
        removePreference(rootScreen, "push_sound");
        removePreference(rootScreen, "push_vibration");
        removePreference(rootScreen, "push_dont_disturb");
    }

    public void hideSystemPreferences(PreferenceScreen rootScreen) {
        removePreference(rootScreen, "push_system_setting");
    }

    public void hideCounterPreference(PreferenceScreen rootScreen) {
        removePreference(rootScreen, "enable_counter_on_app_icon");
    }

    private void setupCounterPreference() {
        ((CheckBoxPreference) findPreference("enable_counter_on_app_icon")).setOnPreferenceChangeListener(this);
    }

    /**
     * The null check makes removal idempotent, so refreshPreferences can hide the system entry on
     * every resume even after it is gone.
     */
    public void removePreference(PreferenceScreen rootScreen, String key) {
        Preference systemPreference = rootScreen.findPreference(key);
        if (systemPreference != null) {
            rootScreen.removePreference(systemPreference);
        }
    }

    private void setupSystemSettingClick() {
        // On Android O and later this opens the system page for this app's notifications; on older
        // versions the click does nothing. Returning false leaves default handling in place.
        setClickListener("push_system_setting", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    startActivity(intent);
                }
                return false;
            }
        });
    }

    /**
     * Returns true only when the device has system notification settings and its manufacturer is
     * not in the configured list. If the manufacturer is listed, the result is false whether or
     * not the device has those settings.
     */
    private boolean isSystemNotificationsAvailable() {
        Configuration.LowerCaseKey manufacturer = new Configuration.LowerCaseKey(Build.MANUFACTURER);
        Configuration config = Locator.from(this).locate(ConfigurationProvider.class).getConfiguration();
        List<Configuration.LowerCaseKey> systemNotificationsInappropriate = config.getSystemNotificationsInappropriateManufacturers();
        for (Configuration.LowerCaseKey inappropriate : systemNotificationsInappropriate) {
            // Both sides are compared through getValue of a LowerCaseKey.
            if (inappropriate.getValue().equals(manufacturer.getValue()) && DeviceRotationUtils.hasSystemNotificationSettings()) {
                return false;
            }
        }

        return DeviceRotationUtils.hasSystemNotificationSettings();
    }

    @Analytics
    private void sendNotificationsView(String notificationType) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("notifications", String.valueOf(notificationType));

        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("Settings_Notifications_View", params);
        }
    }

    private boolean isCounterEnabled() {
        // Both the configuration flag and badge support must be true; onCheckedChanged repeats
        // this test before reading the checkbox.
        return Locator.from(this).locate(ConfigurationProvider.class).getConfiguration().isCounterBadgeEnabled() && isBadgeSupported(this);
    }

    public static boolean isBadgeSupported(final Context context) {
        try {
            // Any RuntimeException from the badge library is treated as unsupported.
            return ShortcutBadger.isBadgeCounterSupported(context);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending auto-stop here keeps it from running against the released player.
        stopSound();
        mediaPlayer.release();
    }

    protected void setupSoundPreference() {
        final Preference pushSoundPreference = findPreference("push_sound");
        // Null when hideAppPreferences has removed the sound entry.
        if (pushSoundPreference != null) {
            pushSoundPreference.setOnPreferenceChangeListener(soundChangeListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Summaries and the enabled state are re-read on every resume, not only in onCreate.
        refreshPreferences();
        setPushEnabled(isPushEnabled());
    }

    private void refreshPreferences() {
        updateDndSummary();

        if (shouldHideSystemSetting()) {
            PreferenceScreen newPreferenceScreen = (PreferenceScreen) findPreference("push");
            hideSystemPreferences(newPreferenceScreen);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the three do-not-disturb keys affect a summary; other keys are ignored.
        switch (key) {
            case "push_border_from":
            case "push_border_to":
            case "push_dont_disturb":
                updateDndSummary();
                break;
            default:
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            getPushSwitch().setChecked(!isChecked);
            onNoNetwork(this);
            return;
        }

        if (!isPushRegistered()) {
            getPushSwitch().setChecked(!isChecked);
            onPushNotRegistered(getApplicationContext());
            return;
        }

        findPreference("push").setEnabled(isChecked);
        // Example: push turned off with the checkbox ticked gives updateUnreadCounter(false),
        // which sets the badge to 0.
        if (isCounterEnabled()) {
            boolean badgeEnabled = ((CheckBoxPreference) findPreference("enable_counter_on_app_icon")).isChecked();
            updateUnreadCounter(isChecked && badgeEnabled);
        }
        // Local updates run before the inherited handling of the switch.
        super.onCheckedChanged(buttonView, isChecked);

        NotificationAnalyticsManager analyticsManager = Locator.from(this).locate(NotificationAnalyticsManager.class);
        if (isChecked) {
            analyticsManager.trackNotificationsEnabled();
        } else {
            analyticsManager.trackNotificationsDisabled();
        }
    }

    /**
     * The summary reflects whether filtering is enabled, and the accessor is attached to the
     * intent so the filter screen opens with the current filters.
     */
    private void updateFiltersSummary() {
        Preference pushFiltrationScreen = getPreferenceScreen().findPreference("push_filtration_screen");
        pushFiltrationScreen.setSummary(getFiltersSummary(
                filterAccessor.isEnabled(),
                this));

        Intent quotaIntent = new Intent(this, PushFilterSettingsActivity.class);
        quotaIntent.putExtra("filters", filterAccessor);
        pushFiltrationScreen.setIntent(quotaIntent);
    }

    private void updateDndSummary() {
        Preference dndPreference = findPreference("push_dont_disturb");
        if (dndPreference != null) {
            dndPreference.setSummary(getDndSummary(getPreferenceScreen().getSharedPreferences(), this));
        }
        ((BaseAdapter) ((PreferenceScreen) findPreference("push")).getRootAdapter()).notifyDataSetChanged();
    }

    private void setPushEnabled(boolean enabled) {
        findPreference("push").setEnabled(enabled);
    }

    /**
     * On Android M and later, storage permission is checked first; if it is missing it is
     * requested, and onRequestPermissionsResult opens the picker once it is granted. Older
     * versions open the picker directly.
     */
    public void pickSoundFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<Permission> requiredPermissions = new ArrayList<>();
            requiredPermissions.add(Permission.WRITE_EXTERNAL_STORAGE);
            try {
                new PermissionAccess(this, requiredPermissions).ensureGranted();
                openSoundFilePicker();
            } catch (PermissionAccess.PermissionException e) {
                String[] permissions = Permission.permissionsToNames(this, requiredPermissions);
                requestPermissions(permissions, RequestCode.GET_EXTERNAL_STORAGE_PERMISSION.id());
            }
        } else {
            openSoundFilePicker();
        }
    }

    /**
     * Asks for exactly one audio file, not a folder; the result arrives in onActivityResult under
     * GET_SOUND_FILE.
     */
    private void openSoundFilePicker() {
        final Intent intent = new Intent(this, MailFileBrowserActivity.class);
        intent.putExtra("extra_only_folder", false);
        intent.putExtra("extra_file_filter", new AudioFileFilter());
        intent.putExtra("EXT_SELECTION_COUNT", 1);
        startActivityForResult(intent, RequestCode.GET_SOUND_FILE.id());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // Only the counter checkbox is registered with this listener; returning true lets it store
        // the new value.
        if (preference.getKey().equals("enable_counter_on_app_icon")) {
            updateUnreadCounter((boolean) o);
        }
        return true;
    }

    @Analytics
    public void updateUnreadCounter(boolean enabled) {
        CommonDataManager dataManager = CommonDataManager.getInstance(getApplicationContext());
        try {
            ShortcutBadger.applyCountOrThrow(this, enabled ? dataManager.getTotalUnreadCount() : 0);
        } catch (me.leolin.shortcutbadger.ShortcutBadgeException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("Enable", String.valueOf(enabled));

        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("Settings_UnreadCounter_State", params);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker opens only when the single returned permission is the storage one and it was
        // granted; a denial does nothing.
        if (permissions.length == 1 &&
                Permission.WRITE_EXTERNAL_STORAGE.getName().equals(permissions[0]) &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // We have been granted the Manifest.permission.WRITE_EXTERNAL_STORAGE permission. Now we may use it
            openSoundFilePicker();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes fall through to super at the end.
        if (resultCode == RESULT_OK && requestCode == RequestCode.GET_SOUND_FILE.id()) {
            ArrayList<String> fileList = data.getStringArrayListExtra(
                    "EXT_FILE_SET");
            // Only the first path is used, matching the selection count of 1 given to the picker.
            if (!fileList.isEmpty()) {
                final String filename = fileList.get(0);
                final File sound = new File(filename);
                final NotificationSound soundFile = new NotificationSound();
                // The checks run in order: file validity, size, then playability. The first one
                // that fails decides the message, and the file is stored only when all three pass.
                if (!soundFile.verifySoundFile(sound)) {
                    getReporterBuilder().setMessageRes(R.string.push_sound_file_not_found).show();
                } else if (!soundFile.verifySoundSize(sound)) {
                    final String errorMsg = String.format(getString(R.string.push_sound_unsupported_size),
                            1);
                    getReporterBuilder().setMessage(errorMsg).show();
                } else if (!soundFile.verifyCanBePlayed(this, sound)) {
                    getReporterBuilder().setMessageRes(R.string.push_sound_file_not_found).show();
                } else if (soundFile.setSoundFile(this, sound)) {
                    final NotificationSoundPreference pref = (NotificationSoundPreference) findPreference("push_sound");
                    final String fileSoundValue = Sound.FILE.toString();
                    // The value is set first, and the listener then previews the file through the
                    // FILE path, which may replace the value with the default sound if loading
                    // fails.
                    pref.setValue(fileSoundValue);
                    soundChangeListener.onPreferenceChange(pref, fileSoundValue);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private BaseAppReporter.ReportBuilder getReporterBuilder() {
        return DefaultAppReporter.from(getApplicationContext()).createBuilder().withActivity(this);
    }

    /**
     * Static, so other components can read the mode; a missing value defaults to SILENT, and an
     * unknown stored string makes valueOf throw.
     */
    public static BaseSettingsActivity.PushDisturbMode getPushDisturbMode(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String mode = prefs.getString("prefs_key_push_disturb_mode", BaseSettingsActivity.PushDisturbMode.SILENT.toString());
        return BaseSettingsActivity.PushDisturbMode.valueOf(mode);
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // Previews play on the ring stream, so they follow the ringer volume; the stream type must
        // be set before the player is prepared.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
    }

    /**
     * Stops only an active playback, cancels any pending auto-stop, and resets the player to idle
     * so that a new data source can be set.
     */
    private void stopSound() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (soundRequest != null) {
            soundRequest.cancel();
        }

        mediaPlayer.reset();
    }

    private void playSound() throws IOException {
        // prepare is synchronous, so the calling thread waits until the source is ready; its
        // IOException goes to the caller.
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    /**
     * Each of the four listeners logs Notifications_Action with its own Action value and returns
     * false, so the preference's normal click behaviour still runs.
     */
    private void setupAnalyticsClicks() {

        // setClickListener skips push_sound and push_vibration when hideAppPreferences has removed
        // them.
        setClickListener("push_sound", new Preference.OnPreferenceClickListener() {
            @Override
            @Analytics
            public boolean onPreferenceClick(Preference preference) {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("Action", String.valueOf("Sound"));

                if (!((Object) PushSettingsActivity.this instanceof AnalyticsContext)) {
                    AnalyticsLoggers.getLogger(PushSettingsActivity.this)
                            .logEvent("Notifications_Action", params);
                }
                return false;
            }
        });
        setClickListener("push_vibration", new Preference.OnPreferenceClickListener() {
            @Override
            @Analytics
            public boolean onPreferenceClick(Preference preference) {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("Action", String.valueOf("Vibration"));

                if (!((Object) PushSettingsActivity.this instanceof AnalyticsContext)) {
                    AnalyticsLoggers.getLogger(PushSettingsActivity.this)
                            .logEvent("Notifications_Action", params);
                }
                return false;
            }
        });
        // No null check here; this entry is not removed anywhere in this class.
        findPreference("push_filtration_screen").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            @Analytics
            public boolean onPreferenceClick(Preference preference) {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("Action", String.valueOf("Filter"));

                if (!((Object) PushSettingsActivity.this instanceof AnalyticsContext)) {
                    AnalyticsLoggers.getLogger(PushSettingsActivity.this)
                            .logEvent("Notifications_Action", params);
                }
                return false;
            }
        });
        // This is separate from the change listener on the same checkbox: clicks are logged here,
        // and value changes go to onPreferenceChange.
        setClickListener("enable_counter_on_app_icon", new Preference.OnPreferenceClickListener() {
            @Override
            @Analytics
            public boolean onPreferenceClick(Preference preference) {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("Action", String.valueOf("BadgeCount"));

                if (!((Object) PushSettingsActivity.this instanceof AnalyticsContext)) {
                    AnalyticsLoggers.getLogger(PushSettingsActivity.this)
                            .logEvent("Notifications_Action", params);
                }
                return false;
            }
        });
    }

    private void setClickListener(String key, Preference.OnPreferenceClickListener listener) {
        Preference preference = findPreference(key);
        if (preference != null) {
            preference.setOnPreferenceClickListener(listener);
        }
    }
}
