/*
 * Hosts the settings screens, each one a fragment in the container of the activity_flex_settings
 * layout. A subclass calls openSettings with the root field, which becomes the first fragment on
 * the back stack. Every fragment is added to the back stack. When Back is pressed with only the
 * root left, the activity does not close. It serializes the root to JSON and passes the string to
 * setActionBarTitle, and it finishes only if serialization throws.
 */
package ru.pelraro.flexsettings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import org.json.JSONException;

import ru.pelraro.flexsettings.model.Field;

public abstract class FlexSettingsActivity extends AppCompatActivity {
    private Field rootSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flex_settings);
    }

    protected void openSettings(Field setting) {
        rootSetting = setting;
        // The root callback is empty because nothing above the root has to be told of changes.
        showFragment(new SettingsFragment(setting, new ActionCallback() {
            @Override
            public void onAction() {
            }
        }));
    }

    public abstract void setActionBarTitle(String title);

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        int backStack = getSupportFragmentManager().getBackStackEntryCount();
        // A count of 1 means only the root fragment is shown. rootSetting must have been set by
        // openSettings, and the root must be a strict object field.
        if (backStack == 1) {
            SettingsSerializer ser = new SettingsSerializer();
            try {
                setActionBarTitle(ser.serialize(rootSetting.asStrictObjectField()));
            } catch (JSONException e) {
                finish();
            }

        } else {
            super.onBackPressed();
        }
    }
}
