/*
 * Runs the same folder merge as MergeFolders but answers with the folders that were added or
 * updated. Those folders are collected by overriding two FolderMerger callbacks, and this list
 * takes the place of the parent's response.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.mailbox.cmd.CommandContext;

public class MergeFoldersGetChanged extends MergeFolders {

    /**
     * Filled by the merger callbacks below; nothing here clears it, so it holds every folder
     * changed through this instance.
     */
    private final List<MailBoxFolder> changedFolders = new ArrayList<>();

    public MergeFoldersGetChanged(Context context, MergeChunkToDb.ChunkParams<MailBoxFolder> params) {
        super(context, params);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> executeQuery(CommandContext ctx) {
        // The parent's response is dropped, and only the collected list is returned.
        super.executeQuery(ctx);
        return new AsyncDbHandler.CommonResponse<>(changedFolders);
    }

    @Override
    protected ContentMerger.MergeAdapter<Long, MailBoxFolder> createMerger(Dao<MailBoxFolder, Integer> dao) {
        final Dao<MailboxProfile, String> acntDao = MailContentProvider.getAccountDao(getAppContext());
        return new FolderMerger(this, dao, acntDao, byId) {
            @Override
            public void updateElement(MailBoxFolder oldItem, MailBoxFolder newItem, int newItemPosition) {
                super.updateElement(oldItem, newItem, newItemPosition);
                // The stored instance oldItem is recorded, after the parent has applied the update
                // to it.
                changedFolders.add(oldItem);
            }

            @Override
            public void addElement(MailBoxFolder item, int newItemPosition) {
                super.addElement(item, newItemPosition);
                changedFolders.add(item);
            }
        };
    }
}
