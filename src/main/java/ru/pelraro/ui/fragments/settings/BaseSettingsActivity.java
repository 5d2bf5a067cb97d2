package ru.pelraro.ui.fragments.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceActivity;

public abstract class BaseSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
}
