/*
 * A toolbar for mass operations on selected items that shows either a title text or one action
 * button, plus an overflow menu of further actions, and slides itself in or out along the vertical
 * axis. Callers fill it through an ActionsBuilder from startActions(), color it with applyStyle,
 * and move it with show() and hide(), which drive a StateMachine. The state machine calls a
 * VisibilityAnimator, whose end actions report back to the state machine and to a callback that
 * forwards onHidden to the ToolBarListener. onLayout re-applies the resting position for the
 * settled states and rebinds the overflow click on every pass.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import com.my.mail.R;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.config.translation.TextViewUtils;
import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.ViewIds;
import ru.pelraro.ui.fragments.view.massoperations.MassOperationAction;
import ru.pelraro.ui.fragments.view.massoperations.MassOperationsSelection;
import ru.pelraro.util.CaptchaCodeFiller;

public class MassOperationsToolBar extends Toolbar {

    private TextView unreadText;
    private TextView mainButton;
    /**
     * Which way the bar slides when hidden; DOWN unless readAttributes replaces it from the XML
     * attribute at index 0 of the MassOperationsToolBar styleable.
     */
    private HideDirection hideDirection = HideDirection.DOWN;
    /**
     * Receives the user's actions; may be null, and every call site checks for that, so with no
     * listener the clicks do nothing beyond opening the overflow menu.
     */
    @Nullable
    private ToolBarListener listener;
    /**
     * Shared by the state machine and the onHidden forwarder from registerCallbacks; it is
     * initialized before stateMachine because the StateMachine constructor registers itself on it.
     */
    private final VisibilityAnimator visibilityAnimator = new VisibilityAnimator();
    private final StateMachine stateMachine = new StateMachine(visibilityAnimator);
    /**
     * Set on the first child of the ActionMenuView by bindOverflowClick; it opens the overflow
     * menu itself and then tells the listener, in place of that child's own click handling.
     */
    private View.OnClickListener overflowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showOverflowMenu();
            if (listener != null) {
                listener.onOverflowClick();
            }
        }
    };

    /**
     * Code-created instances skip readAttributes, so they keep hideDirection DOWN.
     */
    public MassOperationsToolBar(Context context) {
        super(context);
        init();
    }

    public MassOperationsToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
        init();
    }

    public MassOperationsToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
        init();
    }

    /**
     * Reads the direction as an ordinal, 0 for UP and 1 for DOWN by declaration order; when attrs
     * is present but the attribute is not set, getInt returns its default 0, giving UP rather than
     * the field's DOWN.
     */
    private void readAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray arr = getContext().getTheme().obtainStyledAttributes(attrs, ViewIds.Styleable.MassOperationsToolBar, defStyleAttr, 0);
            hideDirection = HideDirection.fromOrdinal(arr.getInt(0, 0));
            // The TypedArray must be recycled after use; the value has already been copied into
            // hideDirection.
            arr.recycle();
        }
    }

    /**
     * Runs after readAttributes in the two attribute constructors, so hideDirection is settled
     * before any animation or layout reads it.
     */
    private void init() {
        setNavigationIcon(null);
        inflateContainer();
        registerCallbacks();
        mutateBackground();
    }

    /**
     * Mutating gives this toolbar its own drawable state, so the color changes made in
     * applyBackgroundColor do not reach other views sharing the same background drawable.
     */
    private void mutateBackground() {
        if (getBackground() != null) {
            setBackground(getBackground().mutate());
        }
    }

    /**
     * Only onHidden reaches the listener; the end of a slide in is not reported.
     */
    private void registerCallbacks() {
        visibilityAnimator.addCallback(new VisibilityCallback() {
            @Override
            public void onShown() {

            }

            @Override
            public void onHidden() {
                // Reports onHidden to the listener when the animator finishes hiding; show() and
                // hide() are swapped, so the public names and the visible motion run opposite ways.
                if (listener != null) {
                    listener.onHidden();
                }
            }
        });
    }

    /**
     * Inflated with a null parent, so the root's layout params from XML are dropped; explicit
     * WRAP_CONTENT width and MATCH_PARENT height are set before addView, and the two text views
     * are cached for applyStyle and ActionsBuilder.
     */
    private void inflateContainer() {
        ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.meta_thread_toolbar_main_container, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(layoutParams);
        unreadText = (TextView) container.findViewById(R.id.unread_text);
        mainButton = (TextView) container.findViewById(R.id.main_button);
        addView(container);
    }

    /**
     * Takes up to four nullable colors from the selection: first for the background (white if
     * null), second for the main button text (ignored while disabled, which uses
     * contrast_primary_disabled), third for the unread title text, fourth for the overflow icon
     * tint; every other null falls back to a color resource.
     */
    public void applyStyle(MassOperationsSelection selection) {
        final Configuration.MutableIntegers colors = selection.getColors();
        if (colors.getFirst() != null) {
            applyBackgroundColor(colors.getFirst());
        } else {
            applyBackgroundColor(Color.WHITE);
        }
        if (selection.isDisabled()) {
            mainButton.setTextColor(ContextCompat.getColor(getContext(), R.color.contrast_primary_disabled));
        } else {
            if (colors.getSecond() != null) {
                mainButton.setTextColor(colors.getSecond());
            } else {
                mainButton.setTextColor(ContextCompat.getColor(getContext(), R.color.contrast_primary));
            }
        }
        if (colors.getThird() != null) {
            unreadText.setTextColor(colors.getThird());
        } else {
            unreadText.setTextColor(ContextCompat.getColor(getContext(), R.color.meta_thread_toolbar_unread_text));
        }
        // The overflow icon is mutated before tinting so the tint stays on this toolbar's copy;
        // with no overflow icon nothing is tinted.
        Drawable overflowIcon = getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon = overflowIcon.mutate();
            if (colors.getFourth() != null) {
                overflowIcon.setTint(colors.getFourth());
            } else {
                overflowIcon.setTint(ContextCompat.getColor(getContext(), R.color.contrast_primary));
            }
        }
    }

    /**
     * A LayerDrawable background keeps its other layers and only recolors the layer with id
     * background, cast to GradientDrawable; any other background is replaced by a plain color. If
     * that layer is absent nothing changes and no tag is passed on.
     */
    private void applyBackgroundColor(@ColorInt int color) {
        final Drawable backgroundDrawable = getBackground();
        if (backgroundDrawable instanceof LayerDrawable) {
            GradientDrawable back = (GradientDrawable) (((LayerDrawable) backgroundDrawable)).findDrawableByLayerId(R.id.background);
            if (back != null) {
                // Passes this view, the toolbar_background_color_tag key and the color to
                // CaptchaCodeFiller.putViewTag; only the layer path does this.
                new CaptchaCodeFiller().putViewTag(this, R.id.toolbar_background_color_tag, color);
                back.setColor(color);
            }
        } else {
            setBackgroundColor(color);
        }
    }

    public void setListener(@Nullable ToolBarListener listener) {
        this.listener = listener;
    }

    /**
     * Ends in the state machine's animateHide, which acts only from SHOWN or SHOWING, so from
     * HIDDEN or HIDING this call changes nothing.
     */
    public void show() {
        stateMachine.animateHide();
    }

    /**
     * Ends in animateShow: from HIDDEN it starts the slide in, during HIDING it queues one, during
     * SHOWING it drops any pending request, and from SHOWN it does nothing.
     */
    public void hide() {
        stateMachine.animateShow();
    }

    /**
     * Clears every menu item before handing out a builder, so each call rebuilds the overflow menu
     * from scratch; the title and button area is not reset and keeps its last content until a
     * builder method changes it.
     */
    public ActionsBuilder startActions() {
        getMenu().clear();
        return new ActionsBuilder();
    }

    /**
     * Re-applies the resting translation on every layout while HIDDEN or SHOWN, because the hide
     * offset is the view height, which can differ between layouts; HIDING and SHOWING are left to
     * the running animation, and the layout editor skips all of this.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!isInEditMode()) {
            StateMachine.State state = stateMachine.getState();
            if (state == StateMachine.State.HIDDEN) {
                visibilityAnimator.hideImmediately();
            } else if (state == StateMachine.State.SHOWN) {
                visibilityAnimator.showImmediately();
            }
            // Runs on every layout, so whatever child is first in the ActionMenuView at that
            // moment gets the overflow handler.
            bindOverflowClick();
        }
    }

    /**
     * Only the first ActionMenuView child is examined, and only its first child gets the handler;
     * an empty menu view gets nothing bound.
     */
    private void bindOverflowClick() {
        ActionMenuView actionMenuView;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ActionMenuView) {
                actionMenuView = (ActionMenuView) getChildAt(i);
                if (actionMenuView.getChildCount() > 0) {
                    actionMenuView.getChildAt(0).setOnClickListener(overflowClickListener);
                }
                break;
            }
        }
    }

    /**
     * Gives the Y offset that moves the bar out of view: UP returns minus the view height and DOWN
     * plus it, so a 56 px tall bar gets -56 or 56.
     */
    public enum HideDirection {
        UP {
            @Override
            float getHideDy(@NonNull View view) {
                return -view.getHeight();
            }
        },
        DOWN {
            @Override
            float getHideDy(@NonNull View view) {
                return view.getHeight();
            }
        };

        /**
         * Maps an attribute int to a constant by declaration order; any value other than 0 or 1
         * throws ArrayIndexOutOfBoundsException.
         */
        static HideDirection fromOrdinal(int val) {
            return HideDirection.values()[val];
        }

        abstract float getHideDy(@NonNull View view);
    }

    /**
     * Tracks two settled and two animating states and keeps at most one follow-up request in
     * pendingState while an animation runs; the animator's end callbacks, onShown and onHidden,
     * settle the state and then replay the queued request.
     */
    private static class StateMachine implements VisibilityCallback {

        enum State {HIDDEN, HIDING, SHOWN, SHOWING}

        /**
         * Starts HIDDEN, although the view is not moved out of sight until the first onLayout
         * calls hideImmediately.
         */
        private State state = State.HIDDEN;
        // State to move to once the running animation ends
        @Nullable
        private State pendingState = null;
        private final VisibilityAnimator animator;

        StateMachine(@NonNull VisibilityAnimator animator) {
            this.animator = animator;
            animator.addCallback(this);
        }

        /**
         * Jumps straight to the visible position when HIDDEN; during HIDING it only records a
         * pending value, and SHOWN or SHOWING are left as they are.
         */
        void show() {
            if (state == State.HIDDEN) {
                animator.showImmediately();
                state = State.SHOWN;
            } else if (state == State.HIDING) {
                pendingState = State.HIDDEN;
            }
        }

        /**
         * Jumps straight to the hidden position when SHOWN; during SHOWING it queues HIDDEN, which
         * onShown turns into an immediate hide once the slide in ends.
         */
        void hide() {
            if (state == State.SHOWN) {
                animator.hideImmediately();
                state = State.HIDDEN;
            } else if (state == State.SHOWING) {
                pendingState = State.HIDDEN;
            }
        }

        /**
         * Example: animateHide then animateShow within 250 ms leaves state HIDING with SHOWING
         * pending; onHidden then sets HIDDEN and calls this again, which sets SHOWING and starts a
         * second 250 ms slide, ending with the bar visible.
         */
        void animateShow() {
            if (state == State.HIDDEN) {
                state = State.SHOWING;
                animator.animateShow();
            } else if (state == State.HIDING) {
                pendingState = State.SHOWING;
            } else if (state == State.SHOWING) {
                // A hide asked for during this slide in gives way to this newer show.
                pendingState = null;
            }
        }

        /**
         * From SHOWN starts the slide out; during SHOWING queues HIDING for onShown to replay;
         * HIDING and HIDDEN are left unchanged.
         */
        void animateHide() {
            if (state == State.SHOWN) {
                state = State.HIDING;
                animator.animateHide();
            } else if (state == State.SHOWING) {
                pendingState = State.HIDING;
            }
        }

        /**
         * Called from the animator's end action after a slide in; the state is set first so the
         * replayed hide or animateHide finds SHOWN and acts, and pendingState is cleared last.
         */
        @Override
        public void onShown() {
            state = State.SHOWN;
            if (pendingState == State.HIDDEN) {
                hide();
            } else if (pendingState == State.HIDING) {
                animateHide();
            }
            pendingState = null;
        }

        @Override
        public void onHidden() {
            state = State.HIDDEN;
            if (pendingState == State.SHOWN) {
                show();
            } else if (pendingState == State.SHOWING) {
                animateShow();
            }
            pendingState = null;
        }

        State getState() {
            return state;
        }
    }

    /**
     * Moves the enclosing toolbar between translationY 0 and the HideDirection offset, over 250 ms
     * when animated. Each animated move first snaps to the opposite end, so the slide always
     * covers the full distance, and the end runnables notify every registered callback.
     */
    private class VisibilityAnimator {

        @Nullable
        private ViewPropertyAnimator animator;
        /**
         * Holds the state machine and the toolbar's onHidden forwarder; a HashSet defines no order
         * in which they are notified.
         */
        private final Set<VisibilityCallback> callbacks = new HashSet<>();
        private final Runnable shownRunnable = new Runnable() {
            @Override
            public void run() {
                notifyShown();
            }
        };

        /**
         * Sets INVISIBLE only after the slide out has finished, so the bar stays drawn while it
         * moves.
         */
        private final Runnable hiddenRunnable = new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
                notifyHidden();
            }
        };

        void addCallback(@NonNull VisibilityCallback callback) {
            callbacks.add(callback);
        }

        /**
         * Snaps to the hidden offset first, cancelling any running animation, then makes the view
         * visible and slides translationY back to 0.
         */
        void animateShow() {
            hideImmediately();
            setVisibility(VISIBLE);
            // The animator is kept so a later immediate call can cancel it; a cancelled
            // ViewPropertyAnimator does not run its end action, so no callback fires for it.
            animator = animate().translationY(0f).withEndAction(shownRunnable).setDuration(250);
            animator.start();
        }

        void showImmediately() {
            cancelAnimation();
            setVisibility(VISIBLE);
            setTranslationY(0);
        }

        /**
         * Snaps to translationY 0 first, so translationYBy moves by exactly one hide offset, for
         * example from 0 to 56 for a 56 px bar hiding DOWN.
         */
        void animateHide() {
            showImmediately();
            setVisibility(VISIBLE);
            animator = animate().translationYBy(hideDirection.getHideDy(MassOperationsToolBar.this))
                    .withEndAction(hiddenRunnable).setDuration(250);
            animator.start();
        }

        /**
         * Used by animateShow as its starting point and by onLayout while HIDDEN; it changes no
         * state and sends no callback.
         */
        void hideImmediately() {
            cancelAnimation();
            setVisibility(INVISIBLE);
            final float translation = hideDirection.getHideDy(MassOperationsToolBar.this);
            setTranslationY(translation);
        }

        private void cancelAnimation() {
            if (animator != null) {
                animator.cancel();
            }
        }

        private void notifyShown() {
            for (VisibilityCallback cb : callbacks) {
                cb.onShown();
            }
        }

        private void notifyHidden() {
            for (VisibilityCallback cb : callbacks) {
                cb.onHidden();
            }
        }
    }

    private interface VisibilityCallback {
        void onShown();

        void onHidden();
    }

    /**
     * The toolbar itself calls only onOverflowClick and onHidden; the other methods are not called
     * here, and the listener is only passed to MassOperationAction.execute.
     */
    public interface ToolBarListener {
        void onEdit();

        void onMarkAllRead();

        void onMove();

        void onSpam();

        void onRemove();

        void onArchive();

        void onMarkRead();

        void onOverflowClick();

        void onHidden();
    }

    /**
     * Fills the bar in one chain: setTitle and the two button methods exclude each other, the last
     * one called decides whether the unread text or the main button is visible, and addMenuItem
     * appends to the menu that startActions cleared.
     */
    public class ActionsBuilder {
        public ActionsBuilder setTitle(@NonNull String title) {
            unreadText.setText(title);
            unreadText.setVisibility(VISIBLE);
            mainButton.setVisibility(GONE);
            return this;
        }

        /**
         * Enables the button and binds a new click handler that holds this action.
         */
        public ActionsBuilder setButton(MassOperationAction action) {
            unreadText.setVisibility(GONE);
            mainButton.setVisibility(VISIBLE);
            mainButton.setEnabled(true);
            TextViewUtils.setTextFromResource(mainButton, action.getTitleRes());
            mainButton.setOnClickListener(new ButtonClickListener(action));
            return this;
        }

        /**
         * Disables the view and also removes its click handler; applyStyle grays the text only
         * when the selection itself reports disabled.
         */
        public ActionsBuilder setDisabledButton(MassOperationAction action) {
            unreadText.setVisibility(GONE);
            mainButton.setVisibility(VISIBLE);
            mainButton.setEnabled(false);
            TextViewUtils.setTextFromResource(mainButton, action.getTitleRes());
            mainButton.setOnClickListener(null);
            return this;
        }

        /**
         * Reads the listener at click time, so a listener set after the builder ran still gets the
         * action; with none set the click is ignored.
         */
        private class ButtonClickListener implements View.OnClickListener {

            private final MassOperationAction action;

            public ButtonClickListener(MassOperationAction action) {
                this.action = action;
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    action.execute(listener);
                }
            }
        }

        /**
         * Items appear in the order added, each bound to its own action.
         */
        public ActionsBuilder addMenuItem(MassOperationAction action, boolean enabled) {
            MenuItem item = getMenu().add(action.getTitleRes());
            item.setOnMenuItemClickListener(new MenuItemClickListener(action));
            item.setEnabled(!enabled);
            return this;
        }

        private class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

            private final MassOperationAction action;

            public MenuItemClickListener(MassOperationAction action) {
                this.action = action;
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (listener != null) {
                    action.execute(listener);
                }
                return true;
            }
        }
    }
}
