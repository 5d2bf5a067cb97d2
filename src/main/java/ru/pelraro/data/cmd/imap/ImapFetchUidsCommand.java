/*
 * Base group for commands that act on messages given as UID strings. The constructor parses each
 * string into a folder and a numeric UID, and groups the numbers by folder for subclasses. With no
 * UIDs, the group is emptied and finishes at once with OK.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CommandStatus;

class ImapFetchUidsCommand extends ImapCommandGroup {

    private final String[] uidStrings;
    private Map<String, List<Long>> uidsByFolder;

    public ImapFetchUidsCommand(Context context, MailboxContext account, String[] uids) {
        super(context, MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
        this.uidStrings = uids;
        // Parsing happens only here, so the folder map is filled before any queued command runs.
        if (uidStrings.length > 0) {
            uidsByFolder = new HashMap<String, List<Long>>();
            ImapValuesConverter converter = new ImapValuesConverter();
            for (String uid : uidStrings) {
                final FullUid from = converter.parseUid(uid);
                // Example: UIDs in folders A, B, A give A→[u1, u3] and B→[u2], keeping input order
                // within each folder.
                List<Long> fromFolder = uidsByFolder.get(from.getFolder());
                if (fromFolder == null) {
                    fromFolder = new ArrayList<Long>();
                    uidsByFolder.put(from.getFolder(), fromFolder);
                }
                fromFolder.add(from.getUid());
            }
        } else {
            // Empty input drops every queued command and sets OK. The folder map is left null in
            // that case.
            removeAllCommands();
            setResult(new CommandStatus.OK());
        }
    }

    protected String[] getUidStrings() {
        // Returns a copy, so callers cannot change the stored array.
        return Arrays.copyOf(uidStrings, uidStrings.length);
    }

    protected Map<String, List<Long>> getUidsByFolder() {
        // Returns the live map itself, which is null when no UIDs were given.
        return uidsByFolder;
    }

    protected long[] toPrimitiveArray(List<Long> longs) {
        // Unboxes in list order. A null element in the list would throw when it is unboxed.
        long[] ids = new long[longs.size()];
        for (int i = 0; i < longs.size(); i++) {
            ids[i] = longs.get(i);
        }
        return ids;
    }

}
