/*
 * Colors drawables and text from a pair of configured colors. The first value is the primary
 * color, and the second is the secondary color, which is used for both drawables and text.
 * Instance methods return the same tinter so calls can be chained, while the static helpers work
 * on any drawable.
 */
package ru.pelraro.ui.fragments.adapter.metathreads;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.widget.TextView;

import ru.pelraro.config.Configuration;

public class DrawableTinter {

	public static DrawableTinter create(@NonNull Configuration.IntPair colors) {
		return new DrawableTinter(colors);
	}

	private final Configuration.IntPair colors;

	private DrawableTinter(@NonNull Configuration.IntPair colors) {
		this.colors = colors;
	}

	public DrawableTinter tintWithPrimary(@NonNull Drawable target) {
		applyTint(target, colors.getFirst());
		return this;
	}

	public DrawableTinter tintWithSecondary(@NonNull Drawable target) {
		applyTint(target, colors.getSecond());
		return this;
	}

	DrawableTinter applyTextColor(@NonNull TextView target) {
		target.setTextColor(colors.getSecond());
		return this;
	}

	public static void clearTint(@NonNull Drawable drawable) {
		drawable.setTintList(null);
	}

	/**
	 * A GradientDrawable has its fill color replaced through setColor. Any other drawable is
	 * tinted with SRC_IN, which keeps its alpha shape and paints it wholly in the given color.
	 */
	public static void applyTint(@NonNull Drawable drawable, int color) {
		if (drawable instanceof GradientDrawable) {
			GradientDrawable gradientDrawable = (GradientDrawable) drawable;
			gradientDrawable.setColor(color);
		} else {
			drawable.setTintMode(PorterDuff.Mode.SRC_IN);
			drawable.setTint(color);
		}
	}

}
