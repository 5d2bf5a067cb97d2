/*
 * Completes a save-all-attachments event by telling the user where the files were saved. The path
 * is formatted into a string resource and shown through the app reporter; the map of saved files
 * is not used.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.my.mail.R;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.util.reporter.DefaultAppReporter;

public class SaveAllAttachesEvent<T extends MailboxBaseFragment> extends AbstractSaveAttachesEvent<T> {

    private static final long serialVersionUID = -5454682494355732133L;

    public SaveAllAttachesEvent(T fragment, Collection<AttachInformation> attaches, String intentAction,
                                String openId, String saveId) {
        super(fragment, attaches, intentAction, openId, saveId);
    }

    @Override
    public void onSuccessComplete(@NonNull T context, String path, Map<String, File> files) {
        showSavedMessage(path, context);
    }

    /**
     * Formats the folder path into all_attaches_saved and reports it through the application
     * context rather than the fragment's activity context.
     */
    private void showSavedMessage(String savePath, T context) {
        final Resources res=context.getResources();
        final String text= String.format(res.getString(R.string.all_attaches_saved),savePath);
        DefaultAppReporter.from(context.getContext().getApplicationContext())
                .createBuilder().withMessage(text).show3();
    }
}
