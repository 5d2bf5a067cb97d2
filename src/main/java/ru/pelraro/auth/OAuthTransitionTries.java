/*
 * Counts OAuth transition attempts in the default shared preferences, so the count survives
 * restarts and is shared by every instance. The limit is 3: canTryAgain is true for counts 0, 1
 * and 2.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.preference.PreferenceManager;

public class OAuthTransitionTries {
    private Context context;

    public OAuthTransitionTries(Context context) {
        this.context = context;
    }

    public void incrementTryCount() {
        // Read-then-write, so two callers at once can both store the same value. Three increments
        // from 0 reach 3 and end the retries.
        setTryCount(getTryCount() + 1);
    }

    public void resetTryCount() {
        setTryCount(0);
    }

    private void setTryCount(int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("oauth_transition_try_count", count).apply();
    }

    void markExhausted() {
        // Jumps straight to the limit, so canTryAgain returns false until resetTryCount is called.
        setTryCount(3);
    }

    public boolean canTryAgain() {
        return getTryCount() < 3;
    }

    public int getTryCount() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("oauth_transition_try_count", 0);
    }
}
