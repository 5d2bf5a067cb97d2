/*
 * Base class for parcelable UI-visibility effects that are bound to an activity and an
 * ActionBarAnimator. The static create methods hand out the concrete effects through a private
 * factory. Callers must call attach before show, hide or detach, which otherwise throw
 * IllegalStateException. show and hide forward to the subclass hooks showUi and hideUi, and
 * toggleUi chooses between them from isShown. Subclasses schedule work through postDelayed on a
 * lazily created Handler, which cancelPendingCallbacks and detach clear, and they report
 * completion to the optional OnAppliedListener through notifyApplied.
 */
package ru.pelraro.utils.immerse;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

public abstract class ImmerseEffect implements Parcelable {
    /**
     * One shared factory; every create call returns a new instance.
     */
    private static final EffectFactory factory = new DefaultEffectFactory();

    /**
     * Created on the first postDelayed, so it uses the looper of the thread that posts first. It
     * stays null until then, which cancelPendingCallbacks tolerates.
     */
    @Nullable private Handler handler;
    private Activity activity;
    private ActionBarAnimator actionBarAnimator;
    private OnAppliedListener listener;
    private NavBarHeightHelper navBarHelper = new NavBarHeightHelper();

    public static ImmerseEffect createFullEffect() {
        return factory.createFullEffect();
    }

    public static ImmerseEffect createHideActionBarEffect() {
        return factory.createHideActionBarEffect();
    }

    public static ImmerseEffect createAlwaysShownEffect() {
        return factory.createAlwaysShownEffect();
    }

    public void setListener(OnAppliedListener listener) {
        this.listener = listener;
    }

    public void onAttach() {
    }

    public void onApplyToActivity(@NonNull Activity activity) {
    }

    public void showUi(boolean animate) {
    }

    public void hideUi(boolean animate) {
    }

    public abstract boolean isShown();

    public void onDetach() {
    }

    public void onResume() {
    }

    /**
     * The fields are assigned before the check, so a null argument fails here with
     * IllegalStateException before onAttach runs.
     */
    public final void attach(@NonNull Activity activity, @NonNull ActionBarAnimator animator) {
        this.activity = activity;
        this.actionBarAnimator = animator;
        checkAttached();
        onAttach();
    }

    /**
     * onDetach runs before pending callbacks are removed. The fields are not cleared, so the
     * effect still reports isAttached afterwards.
     */
    public final void detach() {
        checkAttached();
        onDetach();
        cancelPendingCallbacks();
    }

    public void cancelPendingCallbacks() {
        if (handler != null) {
            // A null token removes every callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Always animates; the direction depends only on the subclass's isShown.
     */
    public void toggleUi() {
        if (isShown()) {
            hide(true);
        } else {
            show(true);
        }
    }

    /**
     * The view's layout params must be MarginLayoutParams, or the cast throws ClassCastException.
     * The base getNavBarHeight returns 0, so here this sets the bottom margin to 0; the KitKat
     * subclasses return the helper's size instead.
     */
    public void applyBottomMargin(Context context, View view) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.bottomMargin = getNavBarHeight(context);
        view.setLayoutParams(lp);
        view.invalidate();
    }

    public final void show(boolean animate) {
        checkAttached();
        showUi(animate);

    }

    public final void hide(boolean animate) {
        checkAttached();
        hideUi(animate);
    }

    protected void notifyApplied() {
        if (listener != null) {
            listener.onApplied();
        }
    }

    private void checkAttached() {
        if (!isAttached()) {
            throw new IllegalStateException();
        }
    }

    public boolean isAttached() {
        return activity != null && actionBarAnimator != null;
    }

    public int getNavBarHeight(Context context) {
        return 0;
    }

    /**
     * The delay is in milliseconds, as Handler.postDelayed expects.
     */
    protected void postDelayed(Runnable runnable, int delay) {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(runnable, delay);
    }

    /**
     * Subclasses post this to call notifyApplied after an animation or flag change has had time to
     * complete.
     */
    protected class NotifyAppliedAction implements Runnable {
        @Override
        public void run() {
            notifyApplied();
        }
    }

    /**
     * Lets a flag change and layout request run later on the handler instead of inside the
     * caller's current callback.
     */
    protected class SetUiFlagsAction implements Runnable {
        private final int mFlags;

        public SetUiFlagsAction(int flags) {
            this.mFlags = flags;
        }

        @Override
        public void run() {
            getDecorView().setSystemUiVisibility(mFlags);
            getDecorView().requestLayout();
        }
    }

    /**
     * Animates the bar in only when it is not already visible, so repeated runs do not restart the
     * slide.
     */
    protected class ShowActionBarAction implements Runnable {
        @Override
        public void run() {
            if (!getActionBarAnimator().isVisible()) {
                getActionBarAnimator().show(true);
            }
        }
    }

    @NonNull
    protected Activity getActivity() {
        return activity;
    }

    @NonNull
    protected ActionBarAnimator getActionBarAnimator() {
        return actionBarAnimator;
    }

    /**
     * Needs an attached activity; before attach, getActivity returns null and this throws
     * NullPointerException.
     */
    protected View getDecorView() {
        return getActivity().getWindow().getDecorView();
    }

    protected NavBarHeightHelper getNavBarHelper() {
        return navBarHelper;
    }

    private static class DefaultEffectFactory implements EffectFactory {
        @Override
        public ImmerseEffect createFullEffect() {
            return new KitKatFullImmerseEffect();
        }

        @Override
        public ImmerseEffect createHideActionBarEffect() {
            return new HideActionBarEffect();
        }

        @Override
        public ImmerseEffect createAlwaysShownEffect() {
            return new KitKatAlwaysShownUiEffect();
        }
    }

    private static interface EffectFactory {
        ImmerseEffect createFullEffect();

        ImmerseEffect createHideActionBarEffect();

        ImmerseEffect createAlwaysShownEffect();
    }

    public static interface OnAppliedListener {
        void onApplied();
    }
}
