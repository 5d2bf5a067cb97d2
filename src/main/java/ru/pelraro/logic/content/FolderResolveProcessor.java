/*
 * Shows a user-facing message when a folder cannot be resolved, using the Context supplied by
 * whichever host is currently attached to this processor.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.util.reporter.DefaultAppReporter;

public class FolderResolveProcessor extends AccessProcessor<FolderResolveProcessor.ContextHost> {
    private static final long serialVersionUID = -2711567871651829727L;

    /**
     * Does nothing if no host is attached or the folder id yields no name. Otherwise it formats
     * the cannot-find-folder string with that name and shows it through the app reporter.
     */
    public void onCannotResolveFolder(long folderId) {
        ContextHost owner = getHost();
        if (owner != null) {
            Context context = owner.getHostContext();
            String folderName = MailBoxFolder.getName(context, folderId);
            if (folderName != null) {
                String message = context.getResources().getString(R.string.cannot_find_folder, folderName);
                DefaultAppReporter.from(context).createBuilder().setMessage(message).build().show();
            }
        }
    }

    /**
     * Lets the processor reach a Context without holding one itself. The host is fetched again
     * through getHost on each call.
     */
    public interface ContextHost {

        Context getHostContext();
    }
}
