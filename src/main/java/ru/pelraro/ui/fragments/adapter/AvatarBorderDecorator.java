/*
 * Draws a coloured ring around a FramedImageView. applyBorder turns the view's frame
 * GradientDrawable into a stroke of the configured thickness with a transparent fill, sets it back
 * on the view and records the colour in a view tag.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.my.mail.R;

import ru.pelraro.ui.fragments.view.FramedImageView;

public class AvatarBorderDecorator
{
	private final FramedImageView view;

	private final int borderColor;

	private AvatarBorderDecorator(FramedImageView view, int borderColor)
	{
		this.view = view;
		this.borderColor = borderColor;
	}

	public static AvatarBorderDecorator create(FramedImageView view, int borderColor)
	{
		return new AvatarBorderDecorator(view, borderColor);
	}

	public void applyBorder()
	{
		int color = borderColor;
		// The frame drawable must be a GradientDrawable, otherwise the cast throws
		// ClassCastException.
		GradientDrawable circle = (GradientDrawable) view.getFrameDrawable();
		circle.setStroke(view.getResources().getDimensionPixelSize(R.dimen.ava_border_thickness), color);
		circle.setColor(Color.TRANSPARENT);
		view.setFrameDrawable(circle);
		// The colour, not a boolean, is stored under tag_darken_screen_enabled, so code reading
		// the tag gets the ring colour.
		view.setTag(R.id.tag_darken_screen_enabled, color);
	}
}
