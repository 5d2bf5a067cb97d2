/*
 * Single-attachment cloud-save progress dialog. It stores one Attach under "ext_attach" and hands
 * it to the base as a one-element list. It always reports full completion with a fixed duration of
 * 1500. Its container is R.id.snackbar_anchor.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.IdRes;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.Attach;

public class SaveToCloudSingleProgress extends SaveToCloudBaseProgress {

    private static final String SINGLE_ATTACH_EXTRA = "ext_attach";

    @Override
    protected Collection<Attach> getAttaches() {
        // A new list is built on every call from the stored attachment.
        ArrayList<Attach> attaches = new ArrayList<>();
        attaches.add(getSavedAttach());
        return attaches;
    }

    public static SaveToCloudBaseProgress newInstance(Attach attach) {
        SaveToCloudBaseProgress progress = new SaveToCloudSingleProgress();
        final Bundle args = createArguments(0, R.string.saving_to_cloud_one);
        args.putSerializable(SINGLE_ATTACH_EXTRA, attach);
        progress.setArguments(args);
        return progress;
    }

    private Attach getSavedAttach() {
        return (Attach) getArguments().getSerializable(SINGLE_ATTACH_EXTRA);
    }

    @Override
    protected String getResultMessage(List<String> paths, String folderName) {
        // The paths are not inspected; the message always reports full completion.
        return getString(R.string.save_to_cloud_completed_full_one, folderName);
    }

    @Override
    protected int getSnackbarDuration(List<String> paths) {
        return 1500;
    }

    @IdRes
    @Override
    protected int getContainerId() {
        return R.id.snackbar_anchor;
    }

}
