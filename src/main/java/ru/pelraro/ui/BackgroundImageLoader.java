/*
 * Built through create with an optional ImageView and a colour resource; load then fills the view
 * with a center-cropped ColorDrawable of that colour. A null view makes load do nothing, so
 * callers whose layout lacks the view need no check of their own.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

/**
 * Fills the full-screen picture behind the account, PIN and tutorial screens. The app ships no
 * picture of its own here, so the view gets the screen's background colour.
 */
public class BackgroundImageLoader {

    private final Context context;
    @Nullable
    private final ImageView imageView;
    @ColorRes
    private final int placeholderColor;

    private BackgroundImageLoader(Context context, @Nullable ImageView imageView, @ColorRes int placeholderColor) {
        this.context = context;
        this.imageView = imageView;
        this.placeholderColor = placeholderColor;
    }

    /**
     * Only forwards to the private constructor; the colour resource is resolved each time load
     * runs, not here.
     */
    public static BackgroundImageLoader create(Context context, @Nullable ImageView imageView, @ColorRes int placeholderColor) {
        return new BackgroundImageLoader(context, imageView, placeholderColor);
    }

    public void load() {
        if (imageView != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageDrawable(new android.graphics.drawable.ColorDrawable(ContextCompat.getColor(context, placeholderColor)));
        }
    }
}
