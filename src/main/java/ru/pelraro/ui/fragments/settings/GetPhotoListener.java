/*
 * Receives the absolute path of the file the camera will write to, so the result can be read from
 * it later.
 */
package ru.pelraro.ui.fragments.settings;

/**
 * Told the file a camera shot will be written to, before the camera opens; the shot itself comes
 * back to the fragment's activity result as TAKE_PHOTO.
 */
public interface GetPhotoListener {
    void setPhotoFilePath(String photoFilePath);
}
