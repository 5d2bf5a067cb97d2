/*
 * A relative layout that paints a styled drawable over its own content and adds an "invalid"
 * drawable state when flagged. It switches between scale-in and scale-out animations when its
 * selected state changes. It can also report a baseline taken from a chosen child inside its
 * second child. Style attributes supply the drawable and the baseline child index, the index can
 * also be set in code, and the custom baseline is used only after the first layout pass.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.my.mail.R;

import ru.pelraro.mailapp.ViewIds;

public class BubbleView extends RelativeLayout {

	private int baselineChildIndex = -1;
	private Drawable background;
	private boolean invalid;

	private Animation scaleInAnimation;
	private Animation scaleOutAnimation;

	public BubbleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readStyleAttributes(attrs);
		loadAnimations(context);
	}

	public BubbleView(Context context) {
		this(context, null);
	}

	public BubbleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void readStyleAttributes(AttributeSet attrs) {
		TypedArray drawables = getContext().obtainStyledAttributes(attrs, ViewIds.Styleable.BubbleView, 0, 0);
        TypedArray props = getContext().obtainStyledAttributes(attrs, ViewIds.Styleable.BaselineChild);
		try {
			background = drawables.getDrawable(0);
			// When the baseline attribute is missing the index stays -1, which keeps getBaseline
			// on the default path.
			baselineChildIndex = props.getInteger(0, -1);
		} finally {
			drawables.recycle();
            props.recycle();
		}    
	}    
	
	@Override
	public void draw(Canvas canvas) {
		// The drawable is painted after super.draw, so it lies over the children rather than
		// behind them.
		super.draw(canvas);
		background.setBounds(0, 0, getWidth(), getHeight());
		background.draw(canvas);
	}

	public void setInvalid(boolean invalid) {
		// The drawable state is rebuilt only when the flag actually changes.
		if (this.invalid != invalid) {
			this.invalid = invalid;
			refreshDrawableState();
		}
	}
	
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so that mergeDrawableStates has room for the invalid
		// attribute. The merged state is also pushed to the drawable field, which is not the
		// view's own background and would not receive state changes otherwise.
		final int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (invalid) {
			mergeDrawableStates(state, new int[]{R.attr.invalid});
		}
		if (background != null) {
			background.setState(state);	
		}
		return state;    
	}

	public void updateAnimation() {
		applyAnimation();
	}
	
	protected void applyAnimation() {
		setAnimation(getCurrentAnimation());
	}

	public Animation getCurrentAnimation() {
		return isSelected() ? scaleOutAnimation : scaleInAnimation;
	}
	
	@Override
	public void setSelected(boolean selected) {
		boolean oldVal = isSelected();
		// This runs before super.setSelected, so isSelected still returns the old value. A change
		// from unselected to selected therefore sets the scale-in animation, and a change from
		// selected to unselected sets scale-out.
		if (oldVal != selected) {
			updateAnimation();
		}
		super.setSelected(selected);
	}

	private void loadAnimations(Context context) {
		scaleInAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
		scaleOutAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_out);
	}

	/**
	 * Set by the first onLayout and never cleared. Before that, child positions are not known, so
	 * the default baseline is returned.
	 */
	private boolean laidOut = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        laidOut = true;
    }

    @Override
	public int getBaseline() {
		// Only indices above zero take the custom path, and the index counts from one: index 2
		// reads child 1 of the LinearLayout at position 1. The result adds the layout's top and
		// top margin, the field's top and top margin, and the field's own baseline. Child 1 must
		// be a LinearLayout whose children use margin layout params.
		if (baselineChildIndex > 0 && laidOut) {
			LinearLayout linear = (LinearLayout)this.getChildAt(1);
			MarginLayoutParams lparams = (MarginLayoutParams) linear.getLayoutParams();
			View invalidField = linear.getChildAt(baselineChildIndex - 1);
			MarginLayoutParams fieldParams = (MarginLayoutParams)invalidField.getLayoutParams();
			return linear.getTop() + lparams.topMargin + invalidField.getTop() + invalidField.getBaseline() + fieldParams.topMargin;
		}
		return super.getBaseline();
		
	}
	
	public void setBaselineChildIndex(int i) {
		baselineChildIndex = i;
	}
}
