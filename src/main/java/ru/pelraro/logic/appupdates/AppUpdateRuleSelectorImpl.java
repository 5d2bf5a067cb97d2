/*
 * Walks the rules from the source in order and returns the first one that matches the version or
 * install time. It returns null when none match. VERSION rules compare the version with an
 * inclusive range. DATE rules treat their minimum and maximum values as day counts back from now.
 * The rules are fetched from the source on each call.
 */
package ru.pelraro.logic.appupdates;

import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

public class AppUpdateRuleSelectorImpl implements AppUpdateRuleSelector {

    private final AppUpdateRuleSource source;

    public AppUpdateRuleSelectorImpl(AppUpdateRuleSource source) {
        this.source = source;
    }

    @Nullable
    @Override
    public AppUpdateRule selectRule(int appVersion, long installTimeMillis) {
        // Order matters: an earlier rule shadows any later rule that would also match.
        for (AppUpdateRule rule : source.getRules()) {
            if (matchesRule(rule, appVersion, installTimeMillis)) {
                return rule;
            }
        }
        return null;
    }

    private boolean matchesRule(AppUpdateRule rule, int appVersion, long installTimeMillis) {
        switch (rule.getRuleType()) {
            case VERSION:
                // Inclusive on both ends. For example, min 100 and max 120 match versions 100
                // through 120.
                return appVersion >= rule.getMinValue() && appVersion <= rule.getMaxValue();
            case DATE:
                // min and max values are days elapsed since the new version appeared
                long now = System.currentTimeMillis();
                long startTime = now - TimeUnit.DAYS.toMillis(rule.getMinValue());
                long endTime = now - TimeUnit.DAYS.toMillis(rule.getMaxValue());
                // Example: min 3 and max 10 match an install time between 10 and 3 days ago. If
                // min is greater than max, the window is empty and nothing matches.
                return installTimeMillis >= endTime && installTimeMillis <= startTime;
            default:
                // Returns false for any rule type the switch does not list.
                return false;
        }
    }
}
