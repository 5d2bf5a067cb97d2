/*
 * One way to get a picture; each implementation starts an activity from the fragment under its own
 * request code.
 */
package ru.pelraro.ui.fragments.settings;

import android.support.v4.app.Fragment;

/**
 * Opens one source of a picture for the fragment; the picture comes back to its activity result.
 */
public interface GetPhotoAction {
    void getPhoto(Fragment fragment, GetPhotoListener listener);
}
