/*
 * Progress dialog for saving several attachments to the cloud. The factories store the attachment
 * list under "ext_attaches" with a plural title matching its size. The result message and snackbar
 * duration depend on whether the number of saved paths equals the number of attachments.
 */
package ru.pelraro.ui.dialogs;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;

public class SaveToCloudMultipleProgress extends SaveToCloudBaseProgress {

    @Override
    protected Collection<Attach> getAttaches() {
        return getSavedAttaches();
    }

    @Override
    protected int getSnackbarDuration(List<String> paths) {
        // Example: 3 attachments and 3 paths give 1500; 2 paths give 2750.
        return paths.size() == getSavedAttaches().size() ? 1500 : 2750;
    }

    public static SaveToCloudBaseProgress newInstance(Resources resources, MailMessageContent message) {
        SaveToCloudBaseProgress progress = new SaveToCloudMultipleProgress();
        // Only ATTACHMENT-disposition items are taken, copied into an ArrayList so they can be
        // stored as one Serializable.
        ArrayList<Attach> attaches = new ArrayList<>(message.getAttachList(Attach.Disposition.ATTACHMENT));
        // The plural form is chosen by the attachment count.
        final Bundle args = createArguments(0, resources.getQuantityString(R.plurals.saving_to_cloud, attaches.size()));
        args.putSerializable("ext_attaches", attaches);
        progress.setArguments(args);
        return progress;
    }

    public static SaveToCloudBaseProgress newInstance(Resources resources, Attach attach) {
        SaveToCloudBaseProgress progress = new SaveToCloudMultipleProgress();
        final String title = resources.getQuantityString(R.plurals.saving_to_cloud, 1);
        ArrayList<Attach> attaches = new ArrayList<>();
        attaches.add(attach);
        Bundle args = createArguments(0, title);
        args.putSerializable("ext_attaches", attaches);
        progress.setArguments(args);
        return progress;
    }

    private List<Attach> getSavedAttaches() {
        return (List<Attach>) getArguments().getSerializable("ext_attaches");
    }

    @Override
    protected String getResultMessage(List<String> paths, String accountName) {
        // Example: 2 paths out of 3 attachments gives the partial message filled with 2, 3 and the
        // account name; 3 of 3 gives the full plural form.
        if (paths.size() == getSavedAttaches().size()) {
            return getResources().getQuantityString(R.plurals.save_to_cloud_completed_full, getSavedAttaches().size(), accountName);
        } else {
            return getString(R.string.save_to_cloud_completed_part, paths.size(), getSavedAttaches().size(), accountName);
        }
    }

    @IdRes
    @Override
    protected int getContainerId() {
        // Uses the window's content view id.
        return android.R.id.content;
    }
}
