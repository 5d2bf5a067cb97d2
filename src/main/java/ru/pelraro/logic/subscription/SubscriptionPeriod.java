/*
 * Lists subscription lengths, each tied to the string resource that gives its display name.
 */
package ru.pelraro.logic.subscription;

import android.support.annotation.StringRes;

import com.my.mail.R;

public enum SubscriptionPeriod {
    WEEK(R.string.subscription_period_week),
    MONTH(R.string.subscription_period_month),
    THREE_MONTHS(R.string.subscription_period_three_month),
    HALF_YEAR(R.string.subscription_period_half_year),
    YEAR(R.string.subscription_period_year),
    SEASON(R.string.subscription_period_season);

    /**
     * Android string resource id, to be resolved through a Context; it is not the text itself.
     */
    private final int mResId;

    private SubscriptionPeriod(@StringRes int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }
}
