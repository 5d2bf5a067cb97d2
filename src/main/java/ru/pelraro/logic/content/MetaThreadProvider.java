/*
 * Access to meta threads: lookup of one thread by id and account, which may find nothing,
 * asynchronous loading of all threads and deletion of mail items, and a content builder scoped to
 * a given list of threads.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.mailbox.cmd.CommandResultFuture;

public interface MetaThreadProvider {
    @Nullable
    MetaThread findThread(@NonNull String threadId, long accountId);

    @NonNull
    CommandResultFuture<List<MetaThread>> getThreads();

    @NonNull
    <T extends MailItem<?>> CommandResultFuture<Object> deleteItems(@NonNull List<T> items);

    @NonNull
    ContentBuilder<? extends ContentBuilder<?>> applyToThreads(@NonNull List<MetaThread> threads);
}
