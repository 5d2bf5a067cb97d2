/*
 * Merges a received list of mailbox folders into the local MailBoxFolder table. Before the parent
 * constructor runs, indexFolders passes the list to a FolderListConsumer and then numbers each
 * folder by its list position. createMerger builds a FolderMerger that compares folders by id and
 * is also given the account DAO from MailContentProvider.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.FolderListConsumer;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "MergeFolders")
public class MergeFolders extends MergeChunkToDb<MergeChunkToDb.ChunkParams<MailBoxFolder>, MailBoxFolder, Integer> {
    private static final Log log = Log.getLog(MergeFolders.class);

    public MergeFolders(Context context, ChunkParams<MailBoxFolder> params) {
        super(context, MailBoxFolder.class, indexFolders(context, params));
    }

    /**
     * Static because it runs inside the super(...) call; it changes the folders in place and
     * returns the same params, so folders [Inbox, Sent, Spam] get indexes 0, 1, 2.
     */
    private static ChunkParams<MailBoxFolder> indexFolders(Context context, ChunkParams<MailBoxFolder> params) {
        List<MailBoxFolder> folders = params.getItems();
        FolderListConsumer indexConsumer = new FolderListConsumer();
        indexConsumer.onFolders(folders);
        for (int i = 0; i < folders.size(); i++) {
            MailBoxFolder folder = folders.get(i);
            folder.setIndex(i);
        }
        return params;
    }

    protected static final Comparator<MailBoxFolder> byId = new Comparator<MailBoxFolder>() {
        public int compare(MailBoxFolder lhs, MailBoxFolder rhs) {
            // Orders folders by the difference of their ids cast to int, so ids 3 and 7 compare as
            // -4.
            return (int) (lhs.getId() - rhs.getId());
        }
    };

    @Override
    protected ContentMerger.MergeAdapter<Long, MailBoxFolder> createMerger(Dao<MailBoxFolder, Integer> dao) {
        final Dao<MailboxProfile, String> acntDao = MailContentProvider.getAccountDao(getAppContext());
        return new FolderMerger(this, dao, acntDao, byId);
    }
}
