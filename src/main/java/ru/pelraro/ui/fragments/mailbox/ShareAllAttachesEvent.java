/*
 * Shares saved attachments once the save step succeeds. All the resulting files go into one
 * ACTION_SEND_MULTIPLE intent, shown through the system chooser. Map keys are ignored, and each
 * file is turned into a content URI by MailFileProvider.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.share.MailFileProvider;

public class ShareAllAttachesEvent<T extends MailboxBaseFragment> extends AbstractSaveAttachesEvent<T> {
    private static final long serialVersionUID = -3220271636547347643L;

    public ShareAllAttachesEvent(T progressTarget, Collection<AttachInformation> attaches, String messageFolderName, String messageId) {
        super(progressTarget, attaches, messageFolderName, messageId);
    }

    @Override
    public void onSuccessComplete(@NonNull T target, String context, Map<String, File> result) {
        shareFiles(result, target);
    }

    private void shareFiles(Map<String, File> result, T target) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // The wildcard type lets files of different kinds go in the same share.
        sendIntent.setType("*/*");

        List<Uri> list = new ArrayList<Uri>();
        for (Entry<String, File> entry : result.entrySet()) {
            File value = entry.getValue();
            list.add(MailFileProvider.getUri(getAppContext(), value));
        }
        // The cast holds because list is created as an ArrayList, which is the type this extra
        // takes.
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ((ArrayList<? extends Parcelable>) list));
        // An empty result still launches the chooser, with an empty stream list.
        target.startActivity(Intent.createChooser(sendIntent, ""));
    }

}
