/*
 * API 19 full-immersion effect. Hiding slides the action bar away and sets decor flags 3846;
 * showing restores the bar and value 1792, the same value KitKatAlwaysShownUiEffect uses. While
 * attached, it listens for system UI visibility changes. On visibility 0 it brings the bar back
 * and notifies the listener at once; on visibility 6 it hides the bar without animation. uiVisible
 * records the intended state: it is parcelled, returned by isShown, and reapplied in onResume and
 * onApplyToActivity.
 */
package ru.pelraro.utils.immerse;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.view.View;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "KitKatFullImmerseEffect")
@TargetApi(19)
public class KitKatFullImmerseEffect extends ImmerseEffect implements View.OnSystemUiVisibilityChangeListener {
    private static final Log log = Log.getLog(KitKatFullImmerseEffect.class);
    private boolean uiVisible;

    public KitKatFullImmerseEffect() {
    }

    @Override
    public void onAttach() {
        // Taken from the animator's bar, which overrides any value restored from a parcel.
        uiVisible = getActionBarAnimator().isVisible();
        log.d("immerse onAttach" + uiVisible);
        // A view keeps only one such listener, and onDetach clears it, so detach must be called
        // before callbacks stop reaching this effect.
        getDecorView().setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    public void onDetach() {
        getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    @Override
    public void showUi(boolean animate) {
        cancelPendingCallbacks();
        getActionBarAnimator().show(animate);
        if (getDecorView().getSystemUiVisibility() != 1792) {
            getDecorView().setSystemUiVisibility(1792);
            getDecorView().requestLayout();
        }
        uiVisible = true;
        log.d("immerse onShowUi");
    }

    @Override
    public void hideUi(boolean animate) {
        cancelPendingCallbacks();
        // The listener is notified after 750 ms when the 250 ms slide animates, and after 500 ms
        // when the bar jumps or was already hidden.
        if (getActionBarAnimator().isVisible()) {
            getActionBarAnimator().hide(animate);
            getDecorView().setSystemUiVisibility(3846);
            if (animate) {
                postDelayed(new NotifyAppliedAction(), 750);
            } else {
                postDelayed(new NotifyAppliedAction(), 500);
            }
        } else {
            getDecorView().setSystemUiVisibility(3846);
            postDelayed(new NotifyAppliedAction(), 500);
        }
        uiVisible = false;
        log.d("immerse onHideUi");
    }

    @Override
    public void onApplyToActivity(@NonNull Activity activity) {
        // Only the shown state is applied here; a hidden state is left to hideUi or onResume.
        if (uiVisible) {
            activity.getWindow().getDecorView().setSystemUiVisibility(1792);
        }
    }

    @Override
    public void onResume() {
        // Brings the decor view back in line with uiVisible, changing the bar and the flags
        // together without animation. Nothing happens when the flags already match.
        if (uiVisible && getDecorView().getSystemUiVisibility() != 1792) {
            getDecorView().setSystemUiVisibility(1792);
            getActionBarAnimator().show(false);
        } else if (!uiVisible && getDecorView().getSystemUiVisibility() != 3846) {
            getActionBarAnimator().hide(false);
            getDecorView().setSystemUiVisibility(3846);
        }
    }

    @Override
    public int getNavBarHeight(Context context) {
        return getNavBarHelper().getNavBarHeight(context);
    }

    @Override
    public boolean isShown() {
        return uiVisible;
    }

    public static final Creator<KitKatFullImmerseEffect> CREATOR = new Creator<KitKatFullImmerseEffect>() {
        @Override
        public KitKatFullImmerseEffect createFromParcel(Parcel source) {
            return new KitKatFullImmerseEffect(source);
        }

        @Override
        public KitKatFullImmerseEffect[] newArray(int size) {
            return new KitKatFullImmerseEffect[size];
        }
    };

    protected KitKatFullImmerseEffect(Parcel source) {
        // Reads the byte written by writeToParcel; onAttach later replaces it with the animator's
        // state.
        uiVisible = source.readByte() != 0;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Drops any pending notify or flag action from an earlier hide so it cannot fire after
        // this change.
        cancelPendingCallbacks();
        if (visibility == 0) {
            log.d("immerse onSystemVisibilityChange visible " + uiVisible);
            if (!getActionBarAnimator().isVisible()) {
                getActionBarAnimator().show(false);
            }
            if (getDecorView().getSystemUiVisibility() != 1792) {
                // Posted with delay 0 instead of set directly, so the flag change happens after
                // this callback returns.
                postDelayed(new SetUiFlagsAction(1792), 0);
            }
            uiVisible = true;
            notifyApplied();
        } else if (visibility == 6) {
            log.d("immerse onSystemVisibilityChange " + uiVisible);
            if (getActionBarAnimator().isVisible()) {
                getActionBarAnimator().hide(false);
            }
            uiVisible = false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (uiVisible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
