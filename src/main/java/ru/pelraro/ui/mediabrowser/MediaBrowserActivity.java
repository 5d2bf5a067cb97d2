/*
 * Opens the media gallery screen. It takes its data source from the default image loader found
 * through Locator and its fragment from MediaBrowserFragment. It closes itself at once when
 * external storage write permission isn't granted. Its own animations are applied on entry and on
 * pause.
 */
package ru.pelraro.ui.mediabrowser;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.filemanager.GalleryActivity;
import ru.pelraro.filemanager.GalleryDataSource;
import ru.pelraro.filemanager.GalleryMediaFragment;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.utils.Locator;

public class MediaBrowserActivity extends GalleryActivity {
    @Override
    protected GalleryDataSource createDataSource() {
        return Locator.from(this).locate(ImageLoaderRepository.class).getDefaultLoader().getGalleryDataSource();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default enter transition of this launch with the app's open and exit
        // animations.
        overridePendingTransition(R.anim.activity_open_in, R.anim.activity_exit_in);
        // The check runs on every creation, including re-creation from saved state; finish() still
        // lets onCreate return normally.
        if (!Permission.WRITE_EXTERNAL_STORAGE.isGranted(this)) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the animations used for the transition that follows the pause.
        overridePendingTransition(R.anim.activity_open_out, R.anim.activity_exit_out);
    }

    @Override
    protected GalleryMediaFragment createFragment() {
        return new MediaBrowserFragment();
    }
}
