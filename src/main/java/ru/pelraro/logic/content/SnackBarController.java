/*
 * Shows one snackbar view inside a parent ViewGroup and drives its lifecycle. showMessage inflates
 * and attaches a new view when none is attached, binds the text, an optional action button and a
 * click listener, then schedules an auto-hide on a main-looper handler. Showing slides the view up
 * and reports onShown when the animation ends. Hiding slides it down while fading its contents,
 * then removes it and reports onDismissed. Whether a snackbar is shown depends only on the view
 * having a parent, and animatingOut stops a second hide animation from starting.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.ui.fragments.view.MailSnackBarLayout;
import ru.pelraro.ui.fragments.view.behavior.SnackbarBehaivor;

public class SnackBarController {
    /**
     * One static interpolator shared by every controller's slide animations.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    private final ViewGroup parent;
    private final LayoutInflater inflater;
    @IdRes
    private final Integer anchorId;
    /**
     * Always set to the application context of the context passed in.
     */
    protected Context context;

    /**
     * Null until the first show. Every show inflates a new view and replaces this reference, so
     * the getters below throw before the first show.
     */
    private MailSnackBarLayout snackBar;

    private boolean animatingOut;

    /**
     * Starts with the factory default, so the shown and dismissed notifications have a target even
     * without setCallback.
     */
    private FolderLoginListener.SnackCallback callback = SnackbarMessage.SnackMessageFactory.defaultCallback();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posted by hideDelayed and removed by cancelHide. When it runs, it hides only if the view is
     * still attached.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideOnTimeout();
        }
    };

    public Context getContext() {
        return context;
    }

    public SnackBarController(ViewGroup parent, LayoutInflater inflater, Context context) {
        this.context = context.getApplicationContext();
        this.parent = parent;
        this.inflater = inflater;
        anchorId = null;
    }

    public SnackBarController(ViewGroup parent, LayoutInflater inflater, Context context, @IdRes int anchorId) {
        this.context = context.getApplicationContext();
        this.parent = parent;
        this.inflater = inflater;
        this.anchorId = anchorId;
    }

    private void createSnackBar() {
        snackBar = (MailSnackBarLayout) inflater.inflate(R.layout.snackbar_layout, parent, false);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Anchoring applies only when an anchor id was given and that view is found in the parent.
        // In that case a custom behavior is set and the outline provider is cleared.
        if (anchorId != null && parent.findViewById(anchorId) != null) {
            params.setAnchorId(anchorId);
            params.anchorGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            SnackbarBehaivor behaivor = new SnackbarBehaivor(context);
            params.setBehavior(behaivor);
            snackBar.setOutlineProvider(null);
        }
        // Starts INVISIBLE and becomes visible only once the slide-in animation starts.
        snackBar.setVisibility(View.INVISIBLE);
        snackBar.setLayoutParams(params);
        getTextView().setVisibility(View.VISIBLE);
    }

    public TextView getTextView() {
        return snackBar.getMessageView();
    }

    public Button getButton() {
        return snackBar.getActionButton();
    }

    public MailSnackBarLayout getSnackBar() {
        return snackBar;
    }

    public void setCallback(FolderLoginListener.SnackCallback callback) {
        this.callback = callback;
    }

    public void hideOnTimeout() {
        if (isShown()) {
            hide();
        }
    }

    /**
     * Removes the view at once, without animation. It reports to the callback only when a view was
     * actually attached.
     */
    public void dismiss() {
        if (isShown()) {
            parent.removeView(snackBar);
            onDismissed();
        }
    }

    public void onDismissed() {
        callback.onDismissed();
    }

    private void show() {
        createSnackBar();
        parent.addView(snackBar);
        // The view has just been added and not yet laid out, so getHeight can be 0 here, which
        // gives no starting offset.
        ViewCompat.setTranslationY(snackBar, snackBar.getHeight());
        ViewCompat.animate(snackBar).translationY(0F)
                .setInterpolator(interpolator)
                .setDuration(250)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        snackBar.setVisibility(View.VISIBLE);
                        // The text and button fade in from 70 ms to 250 ms, finishing together
                        // with the 250 ms slide.
                        animateIn(70, 180);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        callback.onShown();
                    }
                }).start();
    }

    private void hide() {
        // Guards against repeated timeouts or action taps restarting the slide-out while it is
        // already running.
        if (!animatingOut) {
            animatingOut = true;
            ViewCompat.animate(snackBar).translationY(snackBar.getHeight())
                    .setInterpolator(interpolator)
                    .setDuration(250)
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(View view) {
                            animateOut(0, 180);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            // The flag is cleared before dismiss, so a later snackbar can be
                            // hidden again. dismiss then removes the view and notifies the
                            // callback.
                            animatingOut = false;
                            dismiss();
                        }
                    }).start();
        }
    }

    public void removeNow() {
        // Removes the view without animation or callback, and also cancels any pending auto-hide.
        if (parent != null) {
            parent.removeView(snackBar);
        }
        cancelHide();
    }

    public void showIfHidden() {
        if (!isShown()) {
            show();
        }
    }

    public boolean isShown() {
        // An attached view counts as shown even while INVISIBLE before the slide-in or during the
        // slide-out.
        return snackBar != null && snackBar.getParent() != null;
    }

    protected void hideDelayed(int duration) {
        // Each call adds another post of the same runnable, and cancelHide removes all of them at
        // once.
        handler.postDelayed(hideRunnable, duration);
    }

    protected void cancelHide() {
        handler.removeCallbacks(hideRunnable);
    }

    protected void animateIn(int delay, int duration) {
        ViewCompat.setAlpha(getTextView(), 0);
        ViewCompat.animate(getTextView()).alpha(1)
                .setDuration(duration)
                .setStartDelay(delay)
                .start();
        // The button is faded only when it is visible, so a GONE button is left alone.
        if (getButton().getVisibility() == View.VISIBLE) {
            ViewCompat.setAlpha(getButton(), 0);
            ViewCompat.animate(getButton()).alpha(1)
                    .setDuration(duration)
                    .setStartDelay(delay).start();
        }
    }

    protected void animateOut(int delay, int duration) {
        ViewCompat.setAlpha(getTextView(), 1);
        ViewCompat.animate(getTextView()).alpha(0)
                .setDuration(duration)
                .setStartDelay(delay)
                .start();
        if (getButton().getVisibility() == View.VISIBLE) {
            ViewCompat.setAlpha(getButton(), 1);
            ViewCompat.animate(getButton()).alpha(0)
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .start();
        }
    }

    public void showMessage(SnackbarMessage message) {
        showIfHidden();
        bindMessage(message);
        // bindMessage has just posted a hide after the display time, and this cancels it. Only the
        // auto-hide delay remains, if the message has one. A message with no auto-hide therefore
        // stays until something else removes it.
        cancelHide();
        if (message.isAutoHide()) {
            hideDelayed(message.getAutoHideDelay());
        }
    }

    public void bindMessage(SnackbarMessage message) {
        getTextView().setText(message.getText());
        if (null != message.getActionText()) {
            bindAction(message);
        } else {
            hideAction();
        }
        getSnackBar().setOnClickListener(message.getClickListener());
        // Called on its own, this leaves a hide scheduled after the display time. When called
        // through showMessage, that hide is cancelled.
        hideDelayed(message.getDisplayTime());
    }

    private void bindAction(SnackbarMessage message) {
        getButton().setVisibility(View.VISIBLE);
        getButton().setText(message.getActionText());

        if (message.keepOnAction()) {
            getButton().setOnClickListener(message.getActionListener());
        } else {
            getButton().setOnClickListener(new ActionClickListener(message.getActionListener()));
        }
        TextView textView = getTextView();
        // With an action, the text loses its right padding so it sits next to the button. Without
        // one, hideAction copies the left padding to the right.
        textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), 0,
                textView.getPaddingBottom());
    }

    private void hideAction() {
        getButton().setVisibility(View.GONE);
        TextView textView = getTextView();
        int horizontalPadding = textView.getPaddingLeft();
        textView.setPadding(horizontalPadding, textView.getPaddingTop(), horizontalPadding,
                textView.getPaddingBottom());
    }

    public void reset() {
    }

    // Runs the action once, then hides the snackbar
    private class ActionClickListener implements View.OnClickListener {

        private final View.OnClickListener delegate;

        private ActionClickListener(View.OnClickListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onClick(View view) {
            // Clearing the listener before running the delegate keeps a second tap from repeating
            // the action while the snackbar slides out.
            getButton().setOnClickListener(null);
            delegate.onClick(view);
            hideOnTimeout();
        }
    }
}
