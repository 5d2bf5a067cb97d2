/*
 * Lists the welcome-screen pictures, pairing each drawable with a flag that says whether the
 * icon's container needs a filled background. Only the two WITH_BG constants set that flag, and
 * WelcomeLoginFragment.showIcon reads both values.
 */
package ru.pelraro.ui.auth.welcome;

import android.support.annotation.DrawableRes;

import com.my.mail.R;

public enum IconType {
    SMALL_MOBILE(R.drawable.welcome_small_mobile_icon, false),
    BIG_MOBILE(R.drawable.welcome_big_mobile_icon, false),
    MESSAGES_FOCUS(R.drawable.welcome_messages_focus_icon, false),
    MESSAGES_OUT_FOCUS(R.drawable.welcome_messages_out_focus_icon, false),
    MESSAGES_FOCUS_WITH_BG(R.drawable.welcome_messages_focus_icon_with_bg, true),
    MESSAGES_OUT_FOCUS_WITH_BG(R.drawable.welcome_messages_out_focus_icon_with_bg, true);

    @DrawableRes
    private final int mResId;
    /**
     * When true, showIcon paints the container with the contrast colour and shows the white arc;
     * when false the container stays transparent and the arc is gone.
     */
    private final boolean mIsNeedContainerIconBg;

    IconType(@DrawableRes int resId, boolean needContainerIconBg) {
        this.mResId = resId;
        this.mIsNeedContainerIconBg = needContainerIconBg;
    }

    @DrawableRes
    public int getResId() {
        return mResId;
    }

    public boolean isNeedContainerIconBg() {
        return mIsNeedContainerIconBg;
    }
}
