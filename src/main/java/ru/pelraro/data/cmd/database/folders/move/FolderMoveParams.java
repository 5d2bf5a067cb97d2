/*
 * Holds the inputs of a folder move: the account, the target folder id, and one FolderInfo per
 * moved item. Two factories build it from either meta threads or mailbox folders through a small
 * adapter hierarchy. Each adapter maps item i to a folder id, a timestamp and a last message id.
 * The shared build loop turns those into FolderInfo entries in list order.
 */
package ru.pelraro.data.cmd.database.folders.move;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.database.folders.FolderInfo;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;

public class FolderMoveParams {

    private final String account;
    private final long folderId;
    private final List<FolderInfo> folders;

    public FolderMoveParams(String account, long folderId, List<FolderInfo> folders) {
        this.account = account;
        this.folderId = folderId;
        this.folders = folders;
    }

    public static FolderMoveParams ofMetaThreads(List<MetaThread> metaThreads, long toFolderId) {
        // The account comes from the first item only, and an empty list yields an empty account
        // with no folders.
        final String account = !metaThreads.isEmpty() ? metaThreads.get(0).getAccount() : "";
        return build(new MetaThreadSource(metaThreads, account, toFolderId));
    }

    public static FolderMoveParams ofFolders(List<MailBoxFolder> folders, long toFolderId) {
        final String account = !folders.isEmpty() ? folders.get(0).getAccountName() : "";
        return build(new MailBoxFolderSource(folders, account, toFolderId));
    }

    /**
     * Produces one FolderInfo per source item, in list order, so the folder list has the same size
     * and order as the input.
     */
    private static <T> FolderMoveParams build(ItemSource<T> source) {
        final List<FolderInfo> folders = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            folders.add(new FolderInfo(source.folderIdAt(i), source.timestampAt(i), source.lastMessageIdAt(i)));
        }
        final String account = source.getAccount();
        final long folderId = source.getFolderId();
        return new FolderMoveParams(account, folderId, folders);
    }

    public String getAccount() {
        return account;
    }

    public long getFolderId() {
        return folderId;
    }

    public List<FolderInfo> getFolders() {
        return folders;
    }

    /**
     * Gives uniform indexed access to the three fields each FolderInfo needs, so build works for
     * either entity type.
     */
    private static abstract class ItemSource<T> {

        final List<T> items;
        private final String account;
        private final long folderId;

        ItemSource(List<T> items, String account, long folderId) {
            // Wraps the caller's list in a read-only view, so the sources cannot change it through
            // items.
            this.items = Collections.unmodifiableList(items);
            this.account = account;
            this.folderId = folderId;
        }

        int size() {
            return items.size();
        }

        abstract long folderIdAt(int index);

        abstract long timestampAt(int index);

        abstract String lastMessageIdAt(int index);

        String getAccount() {
            return account;
        }

        long getFolderId() {
            return folderId;
        }
    }

    private static class MailBoxFolderSource extends ItemSource<MailBoxFolder> {

        MailBoxFolderSource(List<MailBoxFolder> items, String account, long folderId) {
            super(items, account, folderId);
        }

        @Override
        long folderIdAt(int index) {
            // For a mailbox folder, the folder's own id and server modification time are used.
            return items.get(index).getId();
        }

        @Override
        long timestampAt(int index) {
            return items.get(index).getServerLastModified();
        }

        @Override
        String lastMessageIdAt(int index) {
            return items.get(index).getServerLastMessageId();
        }
    }

    private static class MetaThreadSource extends ItemSource<MetaThread> {

        MetaThreadSource(List<MetaThread> items, String account, long folderId) {
            super(items, account, folderId);
        }

        @Override
        long folderIdAt(int index) {
            // For a meta thread, its folder id and date are used.
            return items.get(index).getFolderId();
        }

        @Override
        long timestampAt(int index) {
            return items.get(index).getDate();
        }

        @Override
        String lastMessageIdAt(int index) {
            return items.get(index).getServerLastMessageId();
        }
    }
}
