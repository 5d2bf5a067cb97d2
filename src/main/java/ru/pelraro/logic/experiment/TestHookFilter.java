/*
 * Wraps a filter with a policy fixed at construction from default shared preferences, so tests can
 * force acceptance or denial. With no forcing, the wrapped filter decides.
 */
package ru.pelraro.logic.experiment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class TestHookFilter implements Filter{
    private enum ForcePolicy{
        FORCE_DENY,
        FORCE_ACCEPT,
        DO_NOT_FORCE
    }

    private final Filter filter;
    private final ForcePolicy policy;

    public TestHookFilter(Context context, Filter filter) {
        this.filter = filter;
        // The policy is read once here, so later preference changes affect only filters built
        // afterwards.
        policy = forcePolicy(context);
    }

    private ForcePolicy forcePolicy(Context context) {
        final SharedPreferences  preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The build type is compared with the UI test build type
        if("release".equals("mailUiTest") || preferences.contains("force_filter_accept")){
            // Once forcing applies, the stored "force_filter_accept" value picks the side: true
            // forces acceptance, while false or absent forces denial.
            if(preferences.getBoolean("force_filter_accept", false)){
                return ForcePolicy.FORCE_ACCEPT;
            }
            else {
                return ForcePolicy.FORCE_DENY;
            }
        }
        else {
            return ForcePolicy.DO_NOT_FORCE;
        }
    }

    @Override
    public boolean accept() {
        // The default branch mirrors DO_NOT_FORCE and delegates to the wrapped filter.
        switch (policy){
            case FORCE_DENY:
                return false;
            case DO_NOT_FORCE:
                return filter.accept();
            case FORCE_ACCEPT:
                return true;
            default:
                return filter.accept();
        }
    }
}
