/*
 * Fills a list preference with every NotificationSound.Sound in enum order, stores each by its
 * name, and keeps the summary on the chosen sound's own summary.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.util.AttributeSet;

import ru.pelraro.util.push.NotificationSound;

/**
 * The push sound: the app's sound, a sound file of the user's, or none. The stored value is the
 * name of a {@link NotificationSound.Sound}; the summary is the sound's (the file name for a file).
 */
public class NotificationSoundPreference extends android.preference.ListPreference {

    public NotificationSoundPreference(Context context) {
        this(context, null);
    }

    public NotificationSoundPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        NotificationSound.Sound[] sounds = NotificationSound.Sound.values();
        CharSequence[] entries = new CharSequence[sounds.length];
        CharSequence[] values = new CharSequence[sounds.length];
        // Values and entries share indexes: values[i] is the name of sounds[i], so the enum order
        // is the list order.
        for (int i = 0; i < sounds.length; i++) {
            values[i] = sounds[i].name();
            // The FILE row gets a fixed label, while the summary after choosing uses the sound's
            // own summary; every other row shows its sound's summary.
            entries[i] = sounds[i] == NotificationSound.Sound.FILE ? context.getString(com.my.mail.R.string.push_sound_file)
                    : sounds[i].getSummary(context);
        }
        setEntries(entries);
        setEntryValues(values);
        // Used while nothing is stored under the key yet.
        setDefaultValue(NotificationSound.Sound.DEFAULT.name());
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        try {
            // valueOf throws IllegalArgumentException for a name that is not in the enum; the
            // summary is then cleared instead of the preference failing.
            setSummary(NotificationSound.Sound.valueOf(value).getSummary(getContext()));
        } catch (IllegalArgumentException e) {
            setSummary(null);
        }
    }
}
