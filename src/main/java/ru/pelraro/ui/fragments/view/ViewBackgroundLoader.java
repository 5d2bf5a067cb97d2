/*
 * Receives a bitmap drawable through MailResources.DrawableListener and fades it in behind the
 * accounts and settings container. The view is held weakly, so a pending callback does not keep it
 * alive.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.my.mail.R;

import java.lang.ref.WeakReference;

import ru.pelraro.MailApplication;
import ru.pelraro.data.cache.MailResources;
import ru.pelraro.ui.ExpandedDrawerLayout;

public class ViewBackgroundLoader implements MailResources.DrawableListener {

    private final WeakReference<View> viewRef;

    public ViewBackgroundLoader(View view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void onDrawableReady(BitmapDrawable drawable) {
        View view = viewRef.get();
        // With the view gone or a null drawable nothing happens, and the listener stays
        // registered.
        if (view != null && drawable != null) {
            Context context = view.getContext();
            ScaledBitmapDrawable backgroundDrawable = ScaledBitmapDrawable.create(context, drawable.getBitmap());
            ColorDrawable transitionSecond = new ColorDrawable(ContextCompat.getColor(context, R.color.main_background_color));
            // The fade runs 500 ms from the main background color layer to the scaled bitmap
            // layer.
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{transitionSecond, backgroundDrawable});
            View container = view.findViewById(R.id.accounts_and_settings_container);
            container.setBackgroundDrawable(transitionDrawable);
            transitionDrawable.startTransition(500);
            view.invalidate();
            // Scale becomes the bitmap's longer side divided by the larger of container height and
            // drawer width; then the listener removes itself, so it runs once.
            backgroundDrawable.scaleTo(context.getResources().getDimensionPixelSize(R.dimen.accounts_container_height), ExpandedDrawerLayout.getDrawerWidth(context));
            ((MailApplication) context.getApplicationContext()).getResources().removeListener(R.drawable.picture_background, this);
        }
    }
}
