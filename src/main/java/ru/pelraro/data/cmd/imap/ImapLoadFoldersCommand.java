/*
 * Reads an account's whole IMAP folder tree into a flat list of MailBoxFolder entities, then logs
 * an analytics event when well-known folders are missing. loadFolders first reserves fixed ids,
 * then collectFolders walks depth-first from the store's default folder. Each folder is appended
 * before its subfolders, with an index equal to its list position, and nested folders also get
 * their parent's id. Ids come from the INBOX name, then the provider mapping, then special-use
 * attributes, and finally the unique-id generator. The account name is the command's params, and
 * onExecute stores the result before onExecutionComplete formats it.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.text.TextUtils;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.Folder;
import javax.mail.MessagingException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ImapLoadFoldersCommand")
class ImapLoadFoldersCommand extends ImapCommand {
    private static final Log LOG3 = Log.getLog(ImapLoadFoldersCommand.class);

    /**
     * Per-command generator, so reserved and generated ids apply only to this one listing.
     */
    private final UniqueIdGenerator idResolver = new UniqueIdGenerator();
    private final Context context;
    private final ProviderInfo idSource;
    private final RequestStrategy strategy;

    /**
     * SKIP_COUNTERS leaves the message and unread counts unset, avoiding a count request per
     * folder.
     */
    public enum RequestStrategy {DEFAULT, SKIP_COUNTERS}

    @Override
    protected Object executeWithStore(IMAPStore store)
            throws MessagingException, IOException, CancelledException {
        return loadFolders(store);
    }

    public ImapLoadFoldersCommand(Context context, ProviderInfo idSource,
                                  String accountName, IMAPStore aStore, RequestStrategy strategy) {
        super(accountName, aStore);
        this.context = context;
        this.idSource = idSource;
        this.strategy = strategy;
    }

    public ImapLoadFoldersCommand(Context context, ProviderInfo idSource,
                                  String accountName, IMAPStore aStore) {
        this(context, idSource, accountName, aStore, RequestStrategy.DEFAULT);
    }

    protected List<MailBoxFolder> loadFolders(IMAPStore store)
            throws MessagingException, CancelledException {
        // Must run before any folder is visited, so the fixed values are reserved before the first
        // nextUniqueId call.
        registerKnownIds();
        List<MailBoxFolder> folders = new ArrayList<>();
        IMAPFolder rootFolder = (IMAPFolder) store.getDefaultFolder();
        collectFolders(folders, idSource, rootFolder, null);
        return folders;
    }

    // Reserves the ids of the well-known folders in the id generator
    private void registerKnownIds() {
        // These are the same fixed values that resolveFolderId and getSpecialFolderId return, plus
        // 500009L.
        idResolver.reserveIds(
                500009L,
                500002L,
                0L,
                500000L,
                500001L,
                950L
        );
    }

    private void collectFolders(List<MailBoxFolder> aList, ProviderInfo idSource,
                                IMAPFolder aFolder, MailBoxFolder aParent)
            throws MessagingException, CancelledException {
        throwIfCancelled();
        Folder[] folders = aFolder.list();
        for (Folder folder : folders) {
            IMAPFolder fld = (IMAPFolder) folder;
            throwIfCancelled();
            // A MessagingException skips this folder but not its siblings; the entity is added to
            // the list before its subfolders are read.
            try {
                MailBoxFolder folderEntity = createMailBoxFolder(idSource, fld);
                // Preorder indexing: for root children A and B, where A contains C, the indexes
                // are A=0, C=1, B=2.
                folderEntity.setIndex(aList.size());
                aList.add(folderEntity);
                loadSubfolders(aList, idSource, fld, folderEntity);
                if (aParent != null) {
                    folderEntity.setSubFolder(true);
                    folderEntity.setParentId(aParent.getId());
                }
            } catch (MessagingException e) {
                LOG3.w("Cannot read folder '" + fld.getFullName() + "'. Skipping.");
            }
        }
    }

    private boolean hasNoChildren(IMAPFolder aFolder) throws MessagingException {
        String[] attributes = aFolder.getAttributes();
        for (String attr : attributes) {
            // \HasNoChildren is the IMAP LIST attribute a server sends when a mailbox has no child
            // mailboxes.
            if ("\\HasNoChildren".equals(attr)) {
                return true;
            }
        }
        return false;
    }

    private MailBoxFolder createMailBoxFolder(ProviderInfo idSource, IMAPFolder folder) throws MessagingException {
        MailBoxFolder folderEntity = new MailBoxFolder();
        folderEntity.setName(folder.getName());
        String fullName = folder.getFullName();
        // Falls back to the short name when the server gives no full name.
        if (TextUtils.isEmpty(fullName)) {
            fullName = folderEntity.getName();
        }
        folderEntity.setFullName(fullName);
        // The params of this command are the account name string.
        folderEntity.setAccountName((String) getParams());
        folderEntity.setId(resolveFolderId(idSource, folder));
        folderEntity.setAccessType(0);
        if (strategy != RequestStrategy.SKIP_COUNTERS) {
            // Folders that cannot hold messages get zero counts rather than a request that would
            // fail.
            if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0) {
                folderEntity.setMessagesCount(folder.getMessageCount());
                folderEntity.setUnreadMessagesCount(folder.getUnreadMessageCount());
            } else {
                folderEntity.setMessagesCount(0);
                folderEntity.setUnreadMessagesCount(0);
            }
        }
        return folderEntity;
    }

    private void loadSubfolders(List<MailBoxFolder> aList, ProviderInfo idSource, IMAPFolder aFolder,
                                MailBoxFolder aParent) throws MessagingException, CancelledException {
        // Recurses only if the folder can hold folders and the server did not flag it as
        // childless, which saves a LIST call on leaves.
        if ((aFolder.getType() & Folder.HOLDS_FOLDERS) != 0
                && !hasNoChildren(aFolder)) {
            collectFolders(aList, idSource, aFolder, aParent);
        }
    }

    // Tries the provider mapping, then the special-use attributes, then generates a new id
    private long resolveFolderId(ProviderInfo idSource, IMAPFolder folder) throws MessagingException {
        // INBOX is matched by name, ignoring case, before any other source, so it always gets id
        // 0.
        if ("INBOX".equalsIgnoreCase(folder.getName())) {
            return 0L;
        }
        long id;
        if (idSource != null) {
            id = idSource.getFolderId(folder.getFullName());
        } else {
            // -1 means no mapping is known, and each later step runs only while the id is still
            // -1.
            id = -1L;
        }
        if (id == -1L) {
            id = getSpecialFolderId(folder);
        }
        if (id == -1L) {
            // Example: a folder named "Archive" with no provider mapping and no special-use
            // attribute gets a generated id.
            id = idResolver.nextUniqueId(folder.getName());
        }
        return id;
    }

    private long getSpecialFolderId(IMAPFolder aFolder) throws MessagingException {
        String[] attributes = aFolder.getAttributes();
        for (String attr : attributes) {
            // IMAP special-use attributes; the first matching attribute wins, and unknown ones are
            // ignored.
            switch (attr) {
                case "\\Inbox":
                    return 0L;

                case "\\Sent":
                    return 500000L;
                case "\\Trash":
                    return 500002L;
                case "\\Drafts":
                    return 500001L;
                case "\\Spam":
                    return 950L;

            }
        }
        return -1L;
    }

    public String getDomain() {
        return ((String) getParams()).split("@")[1];
    }

    public Context getContext() {
        return context;
    }

    /**
     * The result is set before the analytics read it.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected CommandStatus onExecute(CommandContext commandContext) {
        // onExecutionComplete reads getResult, so setResult must come before it.
        CommandStatus status = super.onExecute(commandContext);
        setResult(status);
        onExecutionComplete();
        return status;
    }

    @Analytics
    protected void onExecutionComplete() {
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("domain", String.valueOf(getDomain()));
        final MissingFoldersAnalytics missingFoldersAnalytics = new MissingFoldersAnalytics();
        // format sets the hasMissing flag as a side effect, so areAllFoldersFound is only
        // meaningful after this call.
        params.put("folder", String.valueOf(((Formatter) missingFoldersAnalytics).format(getResult())));
        final boolean noErrors = missingFoldersAnalytics.areAllFoldersFound();
        final boolean isDeliverable = !(context instanceof AnalyticsContext);
        // The event is logged only when some required id is missing and the context is not an
        // AnalyticsContext.
        if (noErrors || !isDeliverable) {
            return;
        }
        AnalyticsLoggers.getAnalytics(context).logEvent("IMAPmatchingError_Error", params);
    }

    public static class MissingFoldersAnalytics implements Formatter<CommandStatus<? extends List<MailBoxFolder>>> {
        private boolean hasMissing;

        @Override
        public String format(CommandStatus<? extends List<MailBoxFolder>> result) {
            // Only an OK status is checked; any other status yields null and counts as nothing
            // missing.
            if (result instanceof CommandStatus.OK) {
                final Set<Long> missing = findMissingIds(result.getData());
                hasMissing = !missing.isEmpty();
                return TextUtils.join(",", missing);
            } else {
                hasMissing = false;
                return null;
            }
        }

        private Set<Long> findMissingIds(List<MailBoxFolder> data) {
            // An insertion-ordered set keeps the joined output stable: if only 0 and 500002 were
            // found, the result is "950,500000,500001".
            final Set<Long> requiredIds = new LinkedHashSet<>(Arrays.asList(0L,
                    950L
                    , 500000L
                    , 500001L
                    , 500002L));
            for (MailBoxFolder folder : data) {
                // Each loaded folder removes its id from the required set; what is left is the
                // missing ids.
                requiredIds.remove(folder.getId());
            }
            return requiredIds;
        }

        public boolean areAllFoldersFound() {
            return !hasMissing;
        }
    }
}
