/*
 * Builds folder merges that also return the folders that changed, and routes their results back to
 * the owning command. It recognizes an exception-free MergeFoldersGetChanged response, removes the
 * owner's current container from the changed list and passes the rest to the owner.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFoldersGetChanged;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.Command;

public class MergeFoldersHelper<T extends Identifier<String>> {

    private final Context context;
    private final String account;
    private final CheckNewInAllFoldersCommand<T> owner;

    public MergeFoldersHelper(Context context, String account, CheckNewInAllFoldersCommand<T> owner) {
        this.context = context;
        this.account = account;
        this.owner = owner;
    }

    public MergeChunkToDb<? extends MergeChunkToDb.ChunkParams<MailBoxFolder>, ?, Integer> createFolderMergeCommand(List<MailBoxFolder> folders) {
        return new MergeFoldersGetChanged(context, new MergeChunkToDb.ChunkParams<>(folders, account));
    }

    @SuppressWarnings("unchecked")
    public <V> void handleCommandResult(Command<?, V> command, V mergeResult) {
        // Every command result passes through here. Anything other than an exception-free
        // MergeFoldersGetChanged response is ignored.
        if (isFolderMergeResult(command, mergeResult)) {
            List<MailBoxFolder> changed = ((AsyncDbHandler.CommonResponse) mergeResult).getList();
            // The changed list is filtered in place using equals, so the current folder is dropped
            // before the owner sees it. A null container removes nothing.
            removeFolder(changed, owner.getContainerItem());
            owner.addChangedFolders((Collection) changed);
        }
    }

    private <V> boolean isFolderMergeResult(Command<?, V> command, V mergeResult) {
        return command instanceof MergeFoldersGetChanged && mergeResult != null && !((AsyncDbHandler.CommonResponse) mergeResult).hasException();
    }

    private void removeFolder(List<MailBoxFolder> changed, final MailBoxFolder excluded) {
        // CollectionUtils.filter keeps only the elements for which evaluate returns true.
        CollectionUtils.filter(changed, new Predicate<MailBoxFolder>() {
            @Override
            public boolean evaluate(MailBoxFolder folder) {
                return !folder.equals(excluded);
            }
        });
    }

}
