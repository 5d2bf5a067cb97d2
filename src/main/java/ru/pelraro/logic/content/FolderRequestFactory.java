/*
 * Contract for turning a non-null list of mailbox folders into a request builder.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

public interface FolderRequestFactory {

    @NonNull
    ContentBuilder<? extends ContentBuilder<?>> createFolderRequest(@NonNull final List<MailBoxFolder> folders);

}
