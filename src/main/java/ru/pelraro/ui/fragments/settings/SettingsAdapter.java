/*
 * Wraps the root adapter of the activity's preference screen and queues the host's applyHighlight
 * on the list's message queue, skipped if the activity is finishing by then.
 */
package ru.pelraro.ui.fragments.settings;

import android.preference.PreferenceActivity;

/**
 * The rows of the settings screen. Once the screen has bound its list, the host is asked to put
 * its promo highlight on it.
 */
public class SettingsAdapter extends WrappingListAdapter {

    public interface SettingsAdapterCallback {
        void applyHighlight();
    }

    /**
     * The activity must already have its preference screen, since its root adapter is taken here;
     * the bound asks for a PreferenceActivity that also implements the callback.
     */
    public <T extends PreferenceActivity & SettingsAdapterCallback> SettingsAdapter(final T activity) {
        super(activity.getPreferenceScreen().getRootAdapter());
        // Posted behind the activity's own binding of the preference list, so the highlight wraps
        // the adapter the list keeps.
        activity.getListView().post(new Runnable() {
            @Override
            public void run() {
                // The posted task may run after the activity began finishing; the highlight is
                // then skipped.
                if (!activity.isFinishing()) {
                    activity.applyHighlight();
                }
            }
        });
    }
}
