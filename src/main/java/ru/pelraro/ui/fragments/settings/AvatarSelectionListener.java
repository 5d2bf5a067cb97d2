/*
 * Adds two optional callbacks to GetPhotoListener; both do nothing by default, so an implementer
 * overrides only the way its picture arrives.
 */
package ru.pelraro.ui.fragments.settings;

/**
 * A screen that takes a picture from the camera, the gallery or another app. The chosen picture
 * arrives as a file or as a content uri; a screen that only takes camera shots reads its file on
 * TAKE_PHOTO and needs neither.
 */
public interface AvatarSelectionListener extends GetPhotoListener {

    default void onFileSelected(String filePath) {
    }

    default void onUriSelected(String uri, long size) {
    }
}
