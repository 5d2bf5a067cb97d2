/*
 * Reports that one photo file was replaced by another file.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos;

import java.io.File;

public interface PhotoCopyCallback {
    void onPhotoReplaced(File from, File to);
}
