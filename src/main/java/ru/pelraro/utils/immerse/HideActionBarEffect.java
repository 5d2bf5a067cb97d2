/*
 * Shows or hides only the action bar, through the animator, and clears the decor view's system UI
 * flags when showing. The result is tracked in visible, which isShown returns and which is written
 * to and read from a parcel as one byte.
 */
package ru.pelraro.utils.immerse;

import android.os.Parcel;

public class HideActionBarEffect extends ImmerseEffect {
    private boolean visible;

    @Override
    public void onAttach() {
        // Starts from the animator's actual state, so a bar that is mid-hide at attach time counts
        // as hidden.
        visible = getActionBarAnimator().isVisible();
    }

    @Override
    public void showUi(boolean animate) {
        // Drops any delayed actions this effect has posted before changing state.
        cancelPendingCallbacks();
        // Resets the decor view to no flags. This is skipped when the value is already 0, which
        // avoids a needless layout request.
        if (getDecorView().getSystemUiVisibility() != 0) {
            getDecorView().setSystemUiVisibility(0);
            getDecorView().requestLayout();
        }
        getActionBarAnimator().show(animate);
        visible = true;
    }

    @Override
    public void hideUi(boolean animate) {
        cancelPendingCallbacks();
        getActionBarAnimator().hide(animate);
        visible = false;
    }

    @Override
    public boolean isShown() {
        return visible;
    }

    public static final Creator<HideActionBarEffect> CREATOR = new Creator<HideActionBarEffect>() {
        @Override
        public HideActionBarEffect createFromParcel(Parcel source) {
            return new HideActionBarEffect(source);
        }

        @Override
        public HideActionBarEffect[] newArray(int size) {
            return new HideActionBarEffect[size];
        }
    };

    protected HideActionBarEffect(Parcel source) {
        // Must mirror writeToParcel: one byte, where nonzero means visible.
        visible = source.readByte() != 0;
    }

    public HideActionBarEffect() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
