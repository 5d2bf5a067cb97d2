/*
 * Adds a weakly held TextView to the image callback. The text view is hidden once a result with a
 * bitmap arrives and shown again on clear.
 */
package ru.pelraro.imageloader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import ru.pelraro.filemanager.drawable.FileStorage;

public class TextBitmapDownloadedCallback extends BaseBitmapDownloadedCallback {

    private WeakReference<TextView> textView;

    public TextBitmapDownloadedCallback(ImageView imageView, TextView textView) {
        super(imageView);
        this.textView = new WeakReference<>(textView);
    }

    @Override
    public void showResult(FileStorage result) {
        final TextView tv = textView.get();
        // The label is hidden only when a bitmap exists; on failure it stays visible next to the
        // placeholder set by the base class.
        if (result.getBitmap() != null && tv != null) {
            tv.setVisibility(View.GONE);
        }
        super.showResult(result);
    }

    @Override
    public void clear() {
        final TextView tv = this.textView.get();
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
        }

        // Unlike the base class, clear empties the image instead of applying the placeholder,
        // leaving the label visible over a blank view.
        final ImageView imageView = this.imageView.get();
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
