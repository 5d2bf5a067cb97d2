/*
 * Loads account avatars into a view with the cross-fade turned off. The loading image is the
 * view's current bitmap when the same account is rebound and the placeholder otherwise. When the
 * chosen bitmap is null, the base class's loading bitmap is used instead.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.my.mail.R;

import ru.pelraro.imageloader.CrossFadeTarget;

public class AvatarBitmapRequest extends CrossFadeTarget {
    @Nullable
    private final Bitmap avatarBitmap;

    public AvatarBitmapRequest(ImageView view, Bitmap loadingBitmap, Bitmap errorBitmap, @Nullable Bitmap avatarBitmap,
                               boolean shouldShowAvatar) {
        super(view, loadingBitmap, errorBitmap, R.drawable.avatar);
        // Example: with shouldShowAvatar true and a current bitmap, that bitmap stays up while
        // loading. With false, the placeholder bitmap is stored here.
        this.avatarBitmap = shouldShowAvatar ? avatarBitmap : loadingBitmap;
    }

    @Override
    public Bitmap getLoadingBitmap() {
        return avatarBitmap == null ? super.getLoadingBitmap() : avatarBitmap;
    }

    @Override
    protected boolean isCrossFadeEnabled() {
        return false;
    }
}
