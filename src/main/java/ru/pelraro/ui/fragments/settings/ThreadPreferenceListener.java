/*
 * A base for preference listeners that react only to keys ThreadPreferenceActivity can map. Each
 * changed key is passed through ThreadPreferenceActivity.getRealKey. Only a non-empty result
 * reaches onPreferenceValueChanged, so subclasses receive the mapped key and never the raw one.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.SharedPreferences;
import android.text.TextUtils;

import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;

public abstract class ThreadPreferenceListener<T extends AbstractAccessFragment> extends BasePreferenceListener<T> {

    protected ThreadPreferenceListener(T fragment) {
        super(fragment);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String realKey = ThreadPreferenceActivity.getRealKey(key);
        // TextUtils.isEmpty covers both null and "", so keys with no mapping are ignored.
        if (!TextUtils.isEmpty(realKey)) {
            onPreferenceValueChanged(realKey);
        }
    }

    protected abstract void onPreferenceValueChanged(String key);

}
