/*
 * Opens the app's own media browser for a single selection; the chosen path comes back in the
 * fragment's activity result under FILE_FROM_GALLERY_BROWSER.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.mediabrowser.MediaBrowserActivity;

/**
 * Picks one picture from the device's media. Answers FILE_FROM_GALLERY_BROWSER with the path in
 * "EXT_FILE_SET".
 */
public class GetPhotoFromGallery implements GetPhotoAction {

    @Override
    public void getPhoto(Fragment fragment, GetPhotoListener listener) {
        Intent intent = new Intent(fragment.getActivity(), MediaBrowserActivity.class);
        // Asks the browser for exactly one selection, as an avatar needs one picture.
        intent.putExtra("EXT_SELECTION_COUNT", 1);
        fragment.startActivityForResult(intent, RequestCode.FILE_FROM_GALLERY_BROWSER.id());
    }
}
