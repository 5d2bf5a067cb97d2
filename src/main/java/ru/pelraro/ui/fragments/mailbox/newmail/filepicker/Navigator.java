/*
 * Lets the picker presenter steer its host: end with no result, with an Intent or with a
 * Serializable, report one file by name and path, and show progress or an empty state.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * Callbacks the presenter uses to drive the hosting screen.
 */
public interface Navigator {
    void onCancel();

    void onResult(@Nullable Intent data);

    void onSerializableResult(Serializable selectedFileInfos);

    void onFileSelected(String name, String path);

    void showProgress();

    void hideProgress();

    void showEmptyState();
}
