// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: the image loader the keyboard and the edit text use for stickers: loadImage(..) loads into
// a view and reports the bitmap through OnImageLoadFinished, getDiskDrawable(path) reads the disk cache,
// getCachedBitmap(path) the memory cache.
package github.ankushsachdeva.emojicon;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(int width, int height, String imageName, ImageView imageView, OnImageLoadFinished onImageLoadFinished);

    BitmapDrawable getDiskDrawable(String imagePath);

    BitmapDrawable getCachedBitmap(String imagePath);

    interface OnImageLoadFinished {
        void onLoadFinished(Bitmap bitmap);
    }
}
