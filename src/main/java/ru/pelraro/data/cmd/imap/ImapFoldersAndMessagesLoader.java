/*
 * Loads one container folder and a page of its messages over IMAP, producing the folder list and
 * the sorted messages as one result. When the store is ready, the folder is found either by a
 * database lookup or by loading the full folder list from the server; a manual request for the
 * root page at offset 0 always takes the server path. Once a folder is known, a message load is
 * queued, and its reply refreshes that folder in the list before the result is set. The folders
 * field carries state between these stages, and each failed stage aborts the group with an error.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.LoadFolderDirect;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.server.ExpiringCollections;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.TaggedValue;

class ImapFoldersAndMessagesLoader extends ImapCommandGroup {

    private final RequestInitiator initiator;
    private final LoadMailsParams<Long> params;

    /**
     * Null until a folder load completes; then holds either the single folder found in the
     * database or the whole server list, and is updated in place when messages arrive.
     */
    private List<MailBoxFolder> folders;

    public ImapFoldersAndMessagesLoader(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        super(context, MailboxUtils.getLogin(params.getMailboxContext()), MailboxUtils.toServerApi(params.getMailboxContext()));
        this.params = params;
        this.initiator = initiator;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        // With a folder list already held, the folder lookup is skipped and messages for the
        // container are loaded straight away.
        if (folders != null) {
            loadMessages(findContainerFolder());
        } else {
            if (!isManualRootRequest()) {
                loadFolderDirect();
            } else {
                loadFolders();
            }
        }
    }

    private void loadFolderDirect() {
        TaggedValue<Long> value = new TaggedValue<>(params.getContainerId(), params.getAccount());

        addCommand(new LoadFolderDirect(getContext(), value));
    }

    private boolean isManualRootRequest() {
        // Example: a MANUAL request for container 0 at offset 0 reloads the folder list from the
        // server; the same container at offset 20, or any other initiator, tries the database
        // first.
        return initiator == RequestInitiator.MANUAL && params.getContainerId() == 0 && params.getOffset() == 0;
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T obj = super.onExecuteCommand(command, context);
        if (command instanceof LoadFolderDirect) {
            AsyncDbHandler.CommonResponse<MailBoxFolder, ?> response =
                    (AsyncDbHandler.CommonResponse<MailBoxFolder, ?>) obj;
            // A folder found gives a one-element list and goes straight to messages; a clean null
            // result falls back to loading folders from the server; an exception or a missing
            // response aborts.
            if (response != null && !response.hasException() && response.getObj() instanceof MailBoxFolder) {
                MailBoxFolder folder = (MailBoxFolder) response.getObj();
                // Arrays.asList gives a fixed-size list; replaceFolder only calls set on it, which
                // such a list allows.
                folders = Arrays.asList(folder);
                loadMessages(folder);
            } else if (response != null && !response.hasException() && response.getObj() == null) {
                loadFolders();
            } else {
                abortWith(new CommandStatus.ERROR<>(response));
            }
        } else if (command instanceof ImapLoadFoldersCommand) {
            if (obj instanceof CommandStatus.OK) {
                CommandStatus.OK<List<MailBoxFolder>> ok = (CommandStatus.OK<List<MailBoxFolder>>) obj;
                folders = new ArrayList<>(ok.getData());
                // A server folder list that lacks the requested container aborts instead of
                // loading messages.
                MailBoxFolder folder = findContainerFolder();
                if (folder != null) {
                    loadMessages(folder);
                } else {
                    abortWith(new CommandStatus.ERROR<>());
                }
            }
        } else if (command instanceof ImapLoadMessagesCommand) {
            if (obj instanceof CommandStatus.OK) {
                CommandStatus.OK<ImapLoadMessagesCommand.Result> ok =
                        (CommandStatus.OK<ImapLoadMessagesCommand.Result>) obj;
                // The messages are sorted in place, and the folder sent back with them replaces
                // its older entry, so the result carries the refreshed folder.
                List<MailMessage> messages = sortMessages(ok.getData().getMessages());
                replaceFolder(ok.getData().getFolder());

                if (messages == null || folders == null) {
                    abortWith(new CommandStatus.ERROR<>());
                } else {
                    setResult(new CommandStatus.OK<ExpiringCollections<MailMessage, MailBoxFolder>>(
                            new FoldersAndMessages(folders, messages)));
                }
            }
        }
        return obj;
    }

    /**
     * Matches by id and swaps the folder in; a folder absent from the list means the list and the
     * message load disagree, and an IllegalStateException is thrown.
     */
    private void replaceFolder(MailBoxFolder folder) {
        int index = -1;
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).getId().equals(folder.getId())) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            throw new IllegalStateException("Cannot find updated folder in previously loaded list");
        }
        folders.set(index, folder);
    }

    private void loadMessages(MailBoxFolder folder) {
        addCommand(new ImapLoadMessagesCommand(new ImapLoadMessagesCommand.Params(folder, Range.create(params.getOffset(), params.getLimit())), getStore()));
    }

    private void loadFolders() {
        addCommand(new ImapLoadFoldersCommand(getContext(), getProvider(), getLogin(), getStore()));
    }

    /**
     * Sorts the given list in place in DateComparator's order and returns that same list.
     */
    private List<MailMessage> sortMessages(List<MailMessage> messages) {
        Collections.sort(messages, new DateComparator());
        return messages;
    }

    @Nullable
    private MailBoxFolder findContainerFolder() {
        MailBoxFolder result = null;
        for (MailBoxFolder folder : folders) {
            if (folder.getId().equals(params.getContainerId())) {
                result = folder;
                break;
            }
        }
        return result;
    }

    /**
     * Both lists are copied, so later changes to the loader's folder list do not reach a result
     * already handed out.
     */
    private static class FoldersAndMessages implements ExpiringCollections<MailMessage, MailBoxFolder> {

        private final List<MailBoxFolder> folders;
        private final List<MailMessage> messages;

        public FoldersAndMessages(List<MailBoxFolder> folders, List<MailMessage> messages) {
            this.folders = new ArrayList<>(folders);
            this.messages = new ArrayList<>(messages);
        }

        @Override
        public Collection<MailMessage> getItems() {
            return messages;
        }

        @Override
        public Collection<MailBoxFolder> getContainers() {
            return folders;
        }

        @Override
        public boolean isCountersUpdateOnly() {
            // True exactly when one folder is carried, as on the database path where only the
            // container itself was loaded.
            return folders.size() == 1;
        }

        @Override
        public long getServerLastModified() {
            // Always 0; this result carries no server modification time.
            return 0;
        }
    }
}
