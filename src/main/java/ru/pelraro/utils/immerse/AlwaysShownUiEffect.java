/*
 * Keeps the UI permanently shown: attaching shows it, isShown is always true, and hideUi stays the
 * inherited no-op. showUi reapplies the flags from getSystemUiFlags, which is 0 here and
 * overridden by subclasses. If the bar was hidden, showUi slides it in and notifies the listener
 * 350 ms later, after the 250 ms animation has finished.
 */
package ru.pelraro.utils.immerse;

import android.os.Parcel;

class AlwaysShownUiEffect extends ImmerseEffect {
    @Override
    public void onAttach() {
        show(true);
    }

    @Override
    public void showUi(boolean animate) {
        // When the bar is already visible, the flags are reapplied unconditionally and no
        // notification is posted.
        if (getActionBarAnimator().isVisible()) {
            getDecorView().setSystemUiVisibility(getSystemUiFlags());
            getDecorView().requestLayout();
        } else {
            getActionBarAnimator().show(true);
            // Comparing with the current value means an unchanged flag set does not trigger an
            // extra layout pass.
            if (getDecorView().getSystemUiVisibility() != getSystemUiFlags()) {
                getDecorView().setSystemUiVisibility(getSystemUiFlags());
                getDecorView().requestLayout();
            }
            postDelayed(new NotifyAppliedAction(), 350);
        }
    }

    protected int getSystemUiFlags() {
        return 0;
    }

    @Override
    public boolean isShown() {
        return true;
    }

    public static final Creator<AlwaysShownUiEffect> CREATOR = new Creator<AlwaysShownUiEffect>() {
        @Override
        public AlwaysShownUiEffect createFromParcel(Parcel source) {
            return new AlwaysShownUiEffect(source);
        }

        @Override
        public AlwaysShownUiEffect[] newArray(int size) {
            return new AlwaysShownUiEffect[size];
        }
    };

    /**
     * There is no state to restore, so the parcel is read for nothing, matching the empty
     * writeToParcel.
     */
    protected AlwaysShownUiEffect(Parcel source) {
    }

    public AlwaysShownUiEffect() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
