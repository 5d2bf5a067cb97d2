/*
 * Prepares a fresh JPEG file in the cache's photos folder, gives its path to the listener, then
 * asks a camera app to write the shot there through a FileProvider content URI. The path must
 * reach the listener before the camera starts, because the result is later read from that file.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.log.Log;

/**
 * Takes a shot with the camera app into a new file of the app's cache; the file is named to the
 * listener first. Answers TAKE_PHOTO.
 */
public class GetPhotoFromCamera implements GetPhotoAction {

    private static final Log LOG = Log.getLog(GetPhotoFromCamera.class);
    /**
     * Must match the authority of the FileProvider declared for the app, or getUriForFile throws.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.my.mail.fileprovider";

    private final boolean frontCamera;

    public GetPhotoFromCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    @Override
    public void getPhoto(Fragment fragment, GetPhotoListener listener) {
        File dir = new File(fragment.getActivity().getCacheDir(), "photos");
        // A failed mkdirs is only logged; createTempFile below then fails and the call ends there.
        if (!dir.exists() && !dir.mkdirs()) {
            LOG.w("Cannot create " + dir);
        }
        File photo;
        try {
            // createTempFile puts a unique part between prefix and suffix, so earlier shots in the
            // folder are not overwritten; on failure no camera is started and the listener is not
            // told.
            photo = File.createTempFile("photo_", ".jpg", dir);
        } catch (IOException e) {
            LOG.e("Cannot create a photo file", e);
            return;
        }
        listener.setPhotoFilePath(photo.getAbsolutePath());
        // The camera app writes through this content URI instead of a file path, since it cannot
        // reach the app's cache directory itself.
        Uri output = FileProvider.getUriForFile(fragment.getActivity(), FILE_PROVIDER_AUTHORITY, photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grant flags let the receiving camera app write to and read the URI for this request.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The facing extras are added only for frontCamera; otherwise the intent leaves the lens
        // to the camera app.
        if (frontCamera) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }
        fragment.startActivityForResult(intent, RequestCode.TAKE_PHOTO.id());
    }
}
