/*
 * Enumerates the quick-action swipe tutorial designs, each pairing a dimension resource for the
 * leftward shift with a scroll animation duration.
 */
package ru.pelraro.ui.fragments.tutorial;

import android.content.Context;
import android.support.annotation.DimenRes;

import com.my.mail.R;

public enum TutorialDesignType {
    MIDDLE_SWIPE_WITH_BACKGROUND(R.dimen.quick_action_tutorial_big_translate, 1500),
    MIDDLE_SWIPE_WITHOUT_BACKGROUND(R.dimen.quick_action_tutorial_big_translate, 1500),
    SMALL_SWIPE_WITH_BACKGROUND(R.dimen.quick_action_tutorial_middle_translate, 700);

    @DimenRes private final int mTranslateToLeftResId;

    private final int mAnimQuickActionViewScrollDuration;

    TutorialDesignType(@DimenRes int translateToLeftResId, int animScrollDuration) {
        this.mTranslateToLeftResId = translateToLeftResId;
        this.mAnimQuickActionViewScrollDuration = animScrollDuration;
    }

    /**
     * Resolves the stored dimension resource against the given context, so the pixel offset
     * follows the device density and is truncated to an int.
     */
    public int getTranslateToLeft(Context context) {
        return context.getResources().getDimensionPixelOffset(mTranslateToLeftResId);
    }

    public int getAnimQuickActionViewScrollDuration() {
        return mAnimQuickActionViewScrollDuration;
    }

    /**
     * Only MIDDLE_SWIPE_WITHOUT_BACKGROUND lacks a background; both MIDDLE constants count as
     * middle swipes.
     */
    public boolean isWithoutBackground() {
        return this == MIDDLE_SWIPE_WITHOUT_BACKGROUND;
    }

    public boolean isMiddleSwipe() {
        return this == MIDDLE_SWIPE_WITH_BACKGROUND || this == MIDDLE_SWIPE_WITHOUT_BACKGROUND;
    }
}
