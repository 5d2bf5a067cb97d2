/*
 * Declares operations on a displayed photo: loading from a URL, cancelling, sharing and saving.
 * PhotoPickerListener receives error messages, previews, files and clear requests.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos;

import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;

import java.io.File;

public interface PhotoView {

    void saveToDownloads();

    void cancelLoading();

    void share();

    void onSaveAs();

    void saveTo(File destinationDir);

    void loadImage(String imageUrl);

    interface PhotoPickerListener {

        void showMessage(@StringRes int errorMessageRes);

        void showPreview(Drawable drawable);

        void showFile(File file);

        void clear();

    }
}
