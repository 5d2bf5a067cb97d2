/*
 * API 19 variant of the always-shown effect that uses flag value 1792, both when applied to an
 * activity and on every showUi. It reports the navigation bar size from NavBarHeightHelper, so
 * applyBottomMargin can pad a view by that amount instead of 0.
 */
package ru.pelraro.utils.immerse;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;

@TargetApi(19)
class KitKatAlwaysShownUiEffect extends AlwaysShownUiEffect {
    @Override
    public int getNavBarHeight(Context context) {
        return getNavBarHelper().getNavBarHeight(context);
    }

    @Override
    public void onApplyToActivity(@NonNull Activity activity) {
        // Sets the same value that getSystemUiFlags returns. A later showUi with a hidden bar then
        // finds matching flags and skips the extra layout request.
        activity.getWindow().getDecorView().setSystemUiVisibility(1792);
        activity.getWindow().getDecorView().requestLayout();
    }

    @Override
    protected int getSystemUiFlags() {
        // LAYOUT_STABLE | LAYOUT_HIDE_NAVIGATION | LAYOUT_FULLSCREEN
        return 1792;
    }

    public static final Creator<KitKatAlwaysShownUiEffect> CREATOR = new Creator<KitKatAlwaysShownUiEffect>() {
        @Override
        public KitKatAlwaysShownUiEffect createFromParcel(Parcel source) {
            return new KitKatAlwaysShownUiEffect(source);
        }

        @Override
        public KitKatAlwaysShownUiEffect[] newArray(int size) {
            return new KitKatAlwaysShownUiEffect[size];
        }
    };

    /**
     * Delegates to the parent constructor, which reads nothing, so the parcel carries no state.
     */
    KitKatAlwaysShownUiEffect(Parcel source) {
        super(source);
    }

    KitKatAlwaysShownUiEffect() {
    }
}
