/*
 * Base for controllers that animate views between two independent boolean states, shown and
 * expanded, by means of animator factories. Factories in the show set follow shown, and those in
 * the hide set follow expanded. applyState builds one AnimatorSet from every factory that produces
 * an animator and plays them together, after cancelling whatever set was running. Requests made
 * while the anchor has no height are only remembered, and applyStateOnNextDraw replays the
 * remembered state with zero duration before the next draw. ScrollTracker and ConditionGroup turn
 * scroll deltas into setExpanded calls, gated by a set of conditions.
 */
package ru.pelraro.uikit.slide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SlideController {

    /**
     * The int argument is a duration scale: 0 when applyState is forced, otherwise slideDistance.
     */
    public interface AnimatorFactory {
        Animator createShowAnimator(int animDuration);

        Animator createHideAnimator(int animDuration);
    }

    public interface Condition {
        boolean isSatisfied();
    }

    public interface ConditionHost {

        void addCondition(Condition condition);

        void setExpanded(boolean expand);

        boolean allConditionsMet();

        void removeCondition(Condition condition);
    }

    /**
     * Conditions are kept in a HashSet, so adding the same one twice has no effect. With no
     * conditions, allConditionsMet returns true. setExpanded is left to subclasses.
     */
    public static abstract class ConditionGroup implements ConditionHost {

        private Set<Condition> conditions = new HashSet<>();

        @Override
        public void addCondition(Condition condition) {
            conditions.add(condition);
        }

        @Override
        public void removeCondition(Condition condition) {
            conditions.remove(condition);
        }

        protected Set<Condition> getConditions() {
            return conditions;
        }

        @Override
        public boolean allConditionsMet() {
            for (Condition condition : getConditions()) {
                if (!condition.isSatisfied()) {
                    return false;
                }
            }
            return true;
        }
    }

    public static class ScrollTracker {

        private final ConditionHost callback;
        private final int touchSlop;
        private int accumulatedDelta = 0;

        public ScrollTracker(Context context, ConditionHost callback) {
            this.callback = callback;
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
        }

        public void onScrollDelta(int dy) {
            // While any condition fails, the host is forced expanded and the accumulated delta is
            // left untouched.
            if (!callback.allConditionsMet()) {
                callback.setExpanded(true);
                return;
            }

            // A reversal restarts the sum from the new delta. A zero delta or a zero sum never
            // counts as a reversal.
            if (isDirectionChanged(dy)) {
                accumulatedDelta = dy;
            } else {
                accumulatedDelta += dy;
            }

            // Example with a slop of 8: deltas of +5 then +5 sum to 10 and collapse. A following
            // -3 restarts the sum at -3 with no change, and a further -6 reaches -9 and expands.
            // Once past the slop, setExpanded is called again on every further delta in the same
            // direction.
            if (accumulatedDelta > touchSlop) {
                callback.setExpanded(false);
            } else if (accumulatedDelta < -touchSlop) {
                callback.setExpanded(true);
            }
        }

        private boolean isDirectionChanged(int dy) {
            return accumulatedDelta > 0 && dy < 0 || accumulatedDelta < 0 && dy > 0;
        }
    }

    /**
     * Sentinel compared by identity; a factory returns it to contribute no animator.
     */
    public static final Animator NO_ANIMATOR = new ObjectAnimator();
    private final int slideDistance;
    private final View anchorView;
    private Set<AnimatorFactory> showFactories = new HashSet<>();
    private Set<AnimatorFactory> hideFactories = new HashSet<>();

    /**
     * shown and expanded hold the state last applied through animation. lastShown and lastExpanded
     * hold the latest request, and the two pairs differ when the anchor could not animate.
     */
    private boolean shown = true;
    private boolean lastShown = shown;
    private boolean expanded = true;
    private boolean lastExpanded = expanded;

    protected SlideController(View anchorView, int slideDistance) {
        this.anchorView = anchorView;
        this.slideDistance = slideDistance;
    }

    private AnimatorSet currentAnimator;

    protected void cancelCurrentAnimator() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
    }

    public void applyStateOnNextDraw() {
        final View rootView = anchorView.getRootView();
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself, so the replay runs once. forceAnimation is set, so
                // the duration is 0 and the views jump to the remembered state. Returning true
                // lets the draw proceed.
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                applyState(lastShown, lastExpanded, true);
                return true;
            }
        });
    }

    public final void addShowFactory(AnimatorFactory factory) {
        showFactories.add(factory);
    }

    public final void addHideFactory(AnimatorFactory factory) {
        hideFactories.add(factory);
    }

    /**
     * Removes the factory from both sets, whichever one it was added to.
     */
    public final void removeFactory(AnimatorFactory factory) {
        showFactories.remove(factory);
        hideFactories.remove(factory);
    }

    public void setState(boolean shown, boolean expanded) {
        applyState(shown, expanded, false);
    }

    private void applyState(boolean shown, boolean expanded, boolean forceAnimation) {
        final boolean same = this.shown == shown && this.expanded == expanded;
        // forceAnimation rebuilds the animators even when the requested state equals the current
        // one.
        final boolean needApplyState = !same || forceAnimation;
        final boolean isCanAnimate = canAnimate();
        // When animation is not possible, the current state stays as it was, but lastShown and
        // lastExpanded below still record the request.
        if (isCanAnimate && needApplyState) {
            this.shown = shown;
            this.expanded = expanded;
            // The running set is cancelled first, so the old set stops before the new one starts
            // on the same views.
            cancelCurrentAnimator();
            currentAnimator = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();

            int duration = forceAnimation ? 0 : slideDistance;
            if (shouldAnimateShow()) {
                for (AnimatorFactory factory : showFactories) {
                    Animator animator = shown ? factory.createShowAnimator(duration) : factory.createHideAnimator(duration);
                    if (animator != NO_ANIMATOR) {
                        animators.add(animator);
                    }
                }
            }
            if (shouldAnimateHide()) {
                for (AnimatorFactory factory : hideFactories) {
                    Animator animator = expanded ? factory.createShowAnimator(duration) : factory.createHideAnimator(duration);
                    if (animator != NO_ANIMATOR) {
                        animators.add(animator);
                    }
                }
            }

            // With no animators, the new empty set is kept as currentAnimator but never started.
            if (animators.size() > 0) {
                currentAnimator.playTogether(animators.toArray(new Animator[animators.size()]));
                currentAnimator.start();
            }
        }
        lastShown = shown;
        lastExpanded = expanded;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public abstract int getTargetHeight();

    protected boolean canAnimate() {
        return anchorView.getHeight() != 0;
    }

    protected abstract boolean shouldAnimateShow();

    protected abstract boolean shouldAnimateHide();

    // Duration is proportional to the distance still left to travel
    public static ObjectAnimator createSlideAnimator(View v, float offset, float maxOffset, float slideDistance) {
        // Starting from the view's current y lets an interrupted slide continue from where it
        // stopped. A slideDistance of 0 makes the divisor infinite in float arithmetic, so the
        // duration comes out as 0.
        float currentOffset = v.getY();
        int duration = (int) (Math.abs(offset - currentOffset) / (maxOffset / slideDistance));
        // The "y" property animates the view through setY.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(v, "y", currentOffset, offset);
        slideAnimator.setDuration(duration);
        return slideAnimator;
    }
}
