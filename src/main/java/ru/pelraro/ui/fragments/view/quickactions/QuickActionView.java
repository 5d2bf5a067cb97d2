/*
 * Stacks two children in a FrameLayout: the actions row pinned to the end and, above it, the
 * content view that slides left to uncover it. Dragging runs through the intercept and touch
 * handlers, which share the down position and start translation. On release the row snaps open
 * past half the actions' width and closed otherwise. Every move reports through notifyOffset, and
 * onOpened or onClosed fire only on a real change of state. Tutorial mode slides the content by a
 * fixed distance and dismisses the tutorial when the view leaves the window.
 */
package ru.pelraro.ui.fragments.view.quickactions;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ru.pelraro.ui.fragments.MailList;
import ru.pelraro.ui.fragments.tutorial.TutorialDesignType;
import ru.pelraro.ui.fragments.tutorial.TutorialView;
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView;

/**
 * A list row that slides its content to the left to show the row's quick actions behind it.
 */
public class QuickActionView extends FrameLayout {

    public interface SwipeListener {
        void onOpened(QuickActionView view);

        void onClosed(QuickActionView view);

        void onOffsetChanged(QuickActionView view, int offset);
    }

    /**
     * Holds the action icons; its wrap_content width is the full distance the content slides when
     * open.
     */
    private final LinearLayout actionsContainer;
    /**
     * Platform distance a finger must travel before a move counts as a drag.
     */
    private final int touchSlop;
    private View contentView;
    @Nullable
    private SwipeListener swipeListener;
    @Nullable
    private TutorialView.TutorialViewCallbacks tutorialCallbacks;
    private boolean swipeEnabled = true;
    private boolean tutorialMode;
    private boolean opened;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startTranslation;

    public QuickActionView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        actionsContainer = new LinearLayout(context);
        actionsContainer.setOrientation(LinearLayout.HORIZONTAL);
        actionsContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        // Hidden while the content rests at zero; notifyOffset shows it as soon as the content
        // moves.
        actionsContainer.setVisibility(INVISIBLE);
        // Added first so the content view, added afterwards, draws on top of it.
        addView(actionsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setContentView(View contentView) {
        // Replacing removes only the old content; the actions row stays.
        if (this.contentView != null) {
            removeView(this.contentView);
        }
        this.contentView = contentView;
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getContentView() {
        return contentView;
    }

    public ViewGroup getActionsContainer() {
        return actionsContainer;
    }

    public void setSwipeListener(@Nullable SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void bindActions(@Nullable QuickActionsBinding binding) {
        actionsContainer.removeAllViews();
        if (binding != null) {
            binding.bind(actionsContainer);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animate) {
        moveContent(-actionsContainer.getWidth(), animate);
        // The offset is reported on every call, but the listener hears onOpened only on a change
        // of state, so repeated opens are silent.
        if (!opened) {
            opened = true;
            if (swipeListener != null) {
                swipeListener.onOpened(this);
            }
        }
    }

    public void close(boolean animate) {
        moveContent(0, animate);
        if (opened) {
            opened = false;
            if (swipeListener != null) {
                swipeListener.onClosed(this);
            }
        }
    }

    private void moveContent(float translation, boolean animate) {
        if (contentView == null) {
            return;
        }
        if (animate) {
            // The final offset is reported at once rather than per frame while the 150 ms
            // animation runs.
            contentView.animate().translationX(translation).setDuration(150).start();
        } else {
            // Cancelling first stops a running animation from overwriting the position just set.
            contentView.animate().cancel();
            contentView.setTranslationX(translation);
        }
        notifyOffset((int) translation);
    }

    private void notifyOffset(int offset) {
        actionsContainer.setVisibility(offset != 0 ? VISIBLE : INVISIBLE);
        if (swipeListener != null) {
            swipeListener.onOffsetChanged(this, offset);
        }
    }

    private boolean isSwipeAllowed() {
        // Inside a MailList, that list can turn swiping off for all its rows.
        return swipeEnabled && contentView != null
                && (!(getParent() instanceof MailList) || ((MailList) getParent()).isSwipeAllowed());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isSwipeAllowed()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is recorded here too, because when a child takes the down event
                // onTouchEvent never sees it.
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = contentView.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Claims only horizontal moves beyond the slop: with an 8 px slop, dx 12 and dy 5
                // starts a drag, while dx 12 and dy 20 is left to the list's vertical scroll.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    // Keeps the list from taking the gesture over for scrolling while the row is
                    // being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSwipeAllowed()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Reached when no child consumed the down; returning true keeps the rest of the
                // gesture coming here.
                startTranslation = contentView.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float translation = startTranslation + ev.getX() - downX;
                // Clamped between fully open and closed: with 168 px of actions and a start of
                // -168, a drag of -40 stays at -168, and a drag of +100 gives -68.
                translation = Math.max(-actionsContainer.getWidth(), Math.min(0, translation));
                if (translation != contentView.getTranslationX()) {
                    contentView.setTranslationX(translation);
                    notifyOffset((int) translation);
                }
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half the actions' width the row opens: with 168 px of actions,
                    // releasing at -90 opens and at -80 closes.
                    if (-contentView.getTranslationX() > actionsContainer.getWidth() / 2f) {
                        open(true);
                    } else {
                        close(true);
                    }
                    return true;
                }
                // A tap with no drag falls through to FrameLayout's own handling, so clicks on the
                // row still work.
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setTutorialCallbacks(@Nullable TutorialView.TutorialViewCallbacks tutorialCallbacks) {
        this.tutorialCallbacks = tutorialCallbacks;
    }

    @Nullable
    public TutorialView.TutorialViewCallbacks getTutorialCallbacks() {
        return tutorialCallbacks;
    }

    public boolean hasPulsar() {
        for (int i = 0; i < getChildCount(); i++) {
            // Only direct children are checked.
            if (getChildAt(i) instanceof PulsarCircleView) {
                return true;
            }
        }
        return false;
    }

    public boolean isInTutorialMode() {
        return tutorialMode;
    }

    public void setTutorialMode(boolean tutorialMode) {
        this.tutorialMode = tutorialMode;
    }

    /**
     * Slides the content left by the tutorial design's distance so the actions peek out.
     */
    public void startTutorial() {
        setTutorialMode(true);
        if (contentView != null) {
            // This bypasses notifyOffset, so the listener sees no offset and opened stays false
            // during the tutorial.
            actionsContainer.setVisibility(VISIBLE);
            contentView.animate().translationX(-TutorialDesignType.MIDDLE_SWIPE_WITH_BACKGROUND
                    .getTranslateToLeft(getContext())).setDuration(TutorialDesignType.MIDDLE_SWIPE_WITH_BACKGROUND
                    .getAnimQuickActionViewScrollDuration()).start();
        }
    }

    public void stopTutorial() {
        // Snaps the content back; because opened stayed false during the tutorial, no onClosed
        // fires.
        close(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window in tutorial mode, for example when the row scrolls away, dismisses
        // the tutorial.
        if (tutorialMode && tutorialCallbacks != null) {
            tutorialCallbacks.dismissTutorial();
        }
    }
}
