/*
 * Keeps the user data refresh time as epoch milliseconds in the default shared preferences. A
 * settings version guards the value and wipes the stored time whenever the version differs from
 * the current code.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.util.Date;

import ru.pelraro.utils.Locator;

public class UserDataPrefs {
	private static final String USER_DATA_REFRESH_DATE = "user_data_refresh_date";
	private static final String USER_DATA_SETTINGS_VERSION = "user_data_settings_version";
	private static final int USER_DATA_SETTINGS_VERSION_CODE = 1;
	private final SharedPreferences prefs;

	public static UserDataPrefs getInstance(@NonNull Context context) {
		return Locator.from(context).locate(UserDataPrefs.class);
	}

	public UserDataPrefs(@NonNull Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public Date getRefreshDate() {
		// This runs on every read, so when the version key is absent, version 1 and a zero time
		// are written before the value is read.
		ensureSettingsVersion();
		// A value of zero gives the epoch start; that is what comes back when nothing was stored
		// or after a reset.
		return new Date(prefs.getLong(USER_DATA_REFRESH_DATE, 0));
	}

	private void ensureSettingsVersion() {
		// on a settings version mismatch the stored refresh date is reset
		int version = prefs.getInt(USER_DATA_SETTINGS_VERSION, -1);
		if (version != USER_DATA_SETTINGS_VERSION_CODE) {
			prefs.edit()
				.putInt(USER_DATA_SETTINGS_VERSION, USER_DATA_SETTINGS_VERSION_CODE)
				.putLong(USER_DATA_REFRESH_DATE, 0)
				.apply();
		}
	}

	public void setRefreshDate(@NonNull Date refreshDate) {
		// This write leaves the version key alone, so a time set while the version is still absent
		// is reset to zero by the next getRefreshDate.
		prefs.edit().putLong(USER_DATA_REFRESH_DATE, refreshDate.getTime()).apply();
	}
}
