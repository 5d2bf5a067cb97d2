/*
 * Once attached to a window, the view makes a tap dismiss through the callbacks and starts an
 * endless back-and-forth slide of its marker child; detaching cancels the slide. The design type
 * sets the slide's distance and duration, and whether the view dims what lies under it. Distance
 * and duration are read at attach time, so the design must be set before attaching for the slide
 * to use it.
 */
package ru.pelraro.ui.fragments.view.quickactions;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.my.mail.R;

import ru.pelraro.ui.fragments.tutorial.TutorialDesignType;
import ru.pelraro.ui.fragments.tutorial.TutorialView;

/**
 * Hint laid over a list row that shows the row can be swiped: a marker moves to the left by the
 * design's distance and back, over and over; a tap dismisses the tutorial.
 */
public class QuickActionsTutorialView extends FrameLayout {

    private TutorialDesignType designType = TutorialDesignType.MIDDLE_SWIPE_WITH_BACKGROUND;
    @Nullable
    private TutorialView.TutorialViewCallbacks callbacks;
    @Nullable
    private ObjectAnimator animator;

    public QuickActionsTutorialView(Context context) {
        super(context);
    }

    public QuickActionsTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflated with no parent, so the layout's root must be this class or the cast fails.
     */
    public static QuickActionsTutorialView inflate(LayoutInflater inflater) {
        return (QuickActionsTutorialView) inflater.inflate(R.layout.quick_actions_tutorial, null);
    }

    public TutorialDesignType getDesignType() {
        return designType;
    }

    public void setDesignType(TutorialDesignType designType) {
        this.designType = designType;
        // A color of 0 leaves the view transparent over the row.
        setBackgroundColor(designType.isWithoutBackground() ? 0 : 0x33000000);
    }

    public void setCallbacks(@Nullable TutorialView.TutorialViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callbacks set, a tap does nothing.
                if (callbacks != null) {
                    callbacks.dismissTutorial();
                }
            }
        });
        View marker = findViewById(R.id.tutorial_swipe_marker);
        // Without a marker in the layout, the view only dims and dismisses.
        if (marker != null) {
            // A negative translation moves left; with REVERSE, each cycle goes out to the full
            // distance and back to 0.
            animator = ObjectAnimator.ofFloat(marker, View.TRANSLATION_X, 0, -designType.getTranslateToLeft(getContext()));
            animator.setDuration(designType.getAnimQuickActionViewScrollDuration());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
        }
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            // Cleared so that a second cancel, such as onDetachedFromWindow after a manual one,
            // does nothing.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An INFINITE animator keeps running after detach unless it is cancelled.
        cancelAnimation();
        super.onDetachedFromWindow();
    }
}
