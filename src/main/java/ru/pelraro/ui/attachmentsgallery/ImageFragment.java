/*
 * Adds a long-press action dialog to the attachment page for pictures. The dialog gets this
 * fragment as its target, and saveAttachTo and saveToCloud are the public entry points for saving
 * the picture.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.SaveToCloudProgressFactory;
import ru.pelraro.ui.dialogs.ImageActionsDialog;

/**
 * A picture of the gallery; a long press offers the picture's actions (save, share, open).
 */
public class ImageFragment extends AttachFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent's page, buttons included, is reused; only the long press is added to its
        // root.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showImageActions();
                // Returning true consumes the long press, so the tap listener that toggles
                // immersive mode does not also fire.
                return true;
            }
        });
        return view;
    }

    private void showImageActions() {
        ImageActionsDialog dialog = new ImageActionsDialog();
        // The dialog is tied to this page through the target fragment; RequestCode.UNKNOWN carries
        // no meaning here.
        dialog.setTargetFragment(this, RequestCode.UNKNOWN.id());
        dialog.show(getFragmentManager(), "image_actions");
    }

    /**
     * Saves the picture into the folder given.
     */
    public void saveAttachTo(File directory) {
        // The directory's absolute path goes into the event as the folder to save into.
        getAccessProvider().execute(new SaveAsAttachEvent(this, directory.getAbsolutePath()));
    }

    /**
     * Saves the picture to the user's cloud.
     */
    public void saveToCloud() {
        // Only an Attach can be saved to the cloud; for any other attachment kind this does
        // nothing.
        if (getAttach() instanceof Attach) {
            SaveToCloudProgressFactory.create(getResources(), (Attach) getAttach())
                    .show(getFragmentManager(), "save_to_cloud_progress");
        }
    }
}
