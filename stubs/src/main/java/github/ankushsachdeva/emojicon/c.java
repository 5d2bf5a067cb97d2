// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: the image loader the keyboard and the edit text use for stickers: a(..) loads into a
// view and reports the bitmap through c.a, a(path) reads the disk cache, b(path) the memory cache.
package github.ankushsachdeva.emojicon;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public interface c {
    void a(int width, int height, String imageName, ImageView imageView, a onImageLoadFinished);

    BitmapDrawable a(String imagePath);

    BitmapDrawable b(String imagePath);

    interface a {
        void a(Bitmap bitmap);
    }
}
