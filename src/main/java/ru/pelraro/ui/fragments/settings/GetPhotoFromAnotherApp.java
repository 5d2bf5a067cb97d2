/*
 * Starts a chooser over apps that can hand out an openable image, with the fragment as the result
 * target.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/**
 * Lets another app pick the picture. Answers FILE_FROM_ANOTHER_APP with the picked content.
 */
public class GetPhotoFromAnotherApp implements GetPhotoAction {

    @Override
    public void getPhoto(Fragment fragment, GetPhotoListener listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // CATEGORY_OPENABLE limits the offers to content that can be opened as a stream; the
        // chooser is given no title.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(Intent.createChooser(intent, null), RequestCode.FILE_FROM_ANOTHER_APP.id());
    }
}
