/*
 * A serializable holder for a draft's attachments. All entries share one list and are sorted by
 * type or class only when asked; there is also a list of money transfers and a list of server
 * attachment ids to delete. Mutators call the change listener after their edits, and
 * addAttachments and removeAttachment also tell the entry listener about each entry. Both
 * listeners are transient, so a deserialized editor has none until they are set again. State
 * snapshots the three lists as copies; the copy constructor copies the lists but shares the
 * listeners.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryLocalFile;
import ru.pelraro.logic.content.MailAttacheEntryRemote;

/**
 * The attachments of a letter being written: files to upload, attachments forwarded from another
 * letter, attachments already on the server, and money transfers; tells its listener about every
 * change and remembers which server attachments the user removed.
 */
public class AttachmentsEditor implements Serializable {

    private static final long serialVersionUID = 2810381254395867392L;

    public interface Listener {
        void onChanged();
    }

    /**
     * Told about each attachment added to or removed from the editor.
     */
    public interface EntryListener {
        void onEntryAdded(MailAttacheEntry entry);

        void onEntryRemoved(MailAttacheEntry entry);
    }

    /**
     * What the editor holds, to be saved with the letter and restored.
     */
    public static class State implements Serializable {
        private static final long serialVersionUID = -3349237617532458339L;

        /**
         * The State constructor fills these with copies, so later edits to the editor do not
         * change a saved state.
         */
        private final ArrayList<MailAttacheEntry> attachments;
        private final ArrayList<AttachMoney> money;
        private final ArrayList<String> removedIds;

        State(List<MailAttacheEntry> attachments, List<AttachMoney> money, List<String> removedIds) {
            this.attachments = new ArrayList<>(attachments);
            this.money = new ArrayList<>(money);
            this.removedIds = new ArrayList<>(removedIds);
        }
    }

    /**
     * Entries of every kind, kept in the order they were added; the getters below filter this list
     * each time they are called.
     */
    private final ArrayList<MailAttacheEntry> attachments = new ArrayList<>();
    private final ArrayList<AttachMoney> money = new ArrayList<>();
    /**
     * Ids with no duplicates, filled only by removeAttachment and applyServerAttachments and never
     * emptied here.
     */
    private final ArrayList<String> removedAttachmentIds = new ArrayList<>();
    @Nullable
    private transient Listener listener;
    @Nullable
    private transient EntryListener entryListener;

    public AttachmentsEditor() {
    }

    /**
     * Restores the lists only; listeners have to be set again.
     */
    public AttachmentsEditor(State state) {
        attachments.addAll(state.attachments);
        money.addAll(state.money);
        removedAttachmentIds.addAll(state.removedIds);
    }

    public AttachmentsEditor(AttachmentsEditor other) {
        attachments.addAll(other.attachments);
        money.addAll(other.money);
        removedAttachmentIds.addAll(other.removedAttachmentIds);
        // The listeners are shared, not copied, so both editors notify the same objects.
        listener = other.listener;
        entryListener = other.entryListener;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void setEntryListener(@Nullable EntryListener entryListener) {
        this.entryListener = entryListener;
    }

    public State getState() {
        // The snapshot copies the lists, so a State stays fixed while the editor keeps changing.
        return new State(attachments, money, removedAttachmentIds);
    }

    public List<MailAttacheEntry> getAttachments() {
        // Returns a copy; changing it does not affect the editor.
        return new ArrayList<>(attachments);
    }

    /**
     * Attachments still to be uploaded: everything except those forwarded from another letter
     * and those already on the server.
     */
    public ArrayList<MailAttacheEntry> getNewAttachments() {
        ArrayList<MailAttacheEntry> result = new ArrayList<>();
        for (MailAttacheEntry entry : attachments) {
            // An entry is new unless its type marks it as forwarded or it is a remote entry; a
            // local file whose type is forward counts as forwarded.
            if (!isForwarded(entry) && !(entry instanceof MailAttacheEntryRemote)) {
                result.add(entry);
            }
        }
        return result;
    }

    public ArrayList<MailAttacheEntry> getForwardedAttachments() {
        ArrayList<MailAttacheEntry> result = new ArrayList<>();
        for (MailAttacheEntry entry : attachments) {
            if (isForwarded(entry)) {
                result.add(entry);
            }
        }
        return result;
    }

    public List<MailAttacheEntry> getLocalAttachments() {
        List<MailAttacheEntry> result = new ArrayList<>();
        for (MailAttacheEntry entry : attachments) {
            if (entry instanceof MailAttacheEntryLocalFile) {
                result.add(entry);
            }
        }
        return result;
    }

    public List<MailAttacheEntry> getRemoteAttachments() {
        List<MailAttacheEntry> result = new ArrayList<>();
        for (MailAttacheEntry entry : attachments) {
            if (entry instanceof MailAttacheEntryRemote) {
                result.add(entry);
            }
        }
        return result;
    }

    public List<MailAttacheEntry> getMessageAttachments() {
        // Returns exactly what getForwardedAttachments returns.
        return getForwardedAttachments();
    }

    public void setRemoteAttachments(List<? extends MailAttacheEntry> remote) {
        // removeAll works by equals, so every entry equal to a current remote one is dropped. The
        // new list is then appended at the end, which moves remote entries behind the rest.
        // Duplicates in the argument are kept, and the entry listener is not told.
        attachments.removeAll(getRemoteAttachments());
        attachments.addAll(remote);
        notifyChanged();
    }

    public void setMessageAttachments(List<? extends MailAttacheEntry> forwarded) {
        // Forwarded entries are found by type, removed by equals and replaced at the end of the
        // list, with no entry-listener calls.
        attachments.removeAll(getForwardedAttachments());
        attachments.addAll(forwarded);
        notifyChanged();
    }

    public void addLocalAttachments(List<? extends MailAttacheEntry> local) {
        // Same path as addAttachments, duplicate check included.
        addAttachments(local);
    }

    public void addAttachments(Collection<? extends MailAttacheEntry> entries) {
        for (MailAttacheEntry entry : entries) {
            // Entries already held (by equals) are skipped, so adding the same file twice keeps
            // one copy. The change listener is still called once even when nothing was added.
            if (!attachments.contains(entry)) {
                attachments.add(entry);
                if (entryListener != null) {
                    entryListener.onEntryAdded(entry);
                }
            }
        }
        notifyChanged();
    }

    /**
     * A removed attachment that was already on the server is remembered, so that it is deleted
     * there when the letter is sent.
     */
    public void removeAttachment(MailAttacheEntry entry) {
        // Only the first equal entry is removed, and nothing is notified when the entry was not
        // there.
        if (attachments.remove(entry)) {
            // Ids are recorded for remote and forwarded entries that have one, each id once; local
            // files leave no id behind.
            if ((entry instanceof MailAttacheEntryRemote || isForwarded(entry)) && entry.getId() != null
                    && !removedAttachmentIds.contains(entry.getId())) {
                removedAttachmentIds.add(entry.getId());
            }
            if (entryListener != null) {
                entryListener.onEntryRemoved(entry);
            }
            notifyChanged();
        }
    }

    /**
     * Puts the scaled-down copies of pictures in the place of the originals with the same name.
     */
    public void replaceWithScaled(List<? extends MailAttacheEntry> scaled) {
        for (MailAttacheEntry scaledEntry : scaled) {
            // Each scaled entry replaces at most the first original with the same non-null display
            // name. For example, originals a.jpg and b.jpg with a scaled b.jpg give a.jpg and the
            // scaled b.jpg in b's old slot. A scaled entry with no match is dropped, and the entry
            // listener is not told.
            for (int i = 0; i < attachments.size(); i++) {
                MailAttacheEntry entry = attachments.get(i);
                if (entry.getDisplayName() != null && entry.getDisplayName().equals(scaledEntry.getDisplayName())) {
                    attachments.set(i, scaledEntry);
                    break;
                }
            }
        }
        notifyChanged();
    }

    public List<String> getRemovedAttachmentIds() {
        return new ArrayList<>(removedAttachmentIds);
    }

    /**
     * The server's attachments of the letter being sent: those the editor no longer holds are to
     * be removed there.
     */
    public void applyServerAttachments(@Nullable List<Attach> serverAttachments) {
        if (serverAttachments == null) {
            return;
        }
        // Ids of the entries still held; entries without an id are left out.
        List<String> keptIds = new ArrayList<>();
        for (MailAttacheEntry entry : attachments) {
            if (entry.getId() != null) {
                keptIds.add(entry.getId());
            }
        }
        for (Attach attach : serverAttachments) {
            String id = attach.getId();
            // A server id is marked for removal when it is neither held nor already listed. For
            // example, server ids 1, 2 and 3, with 1 held and 3 already removed, add only 2. No
            // listener is notified.
            if (id != null && !keptIds.contains(id) && !removedAttachmentIds.contains(id)) {
                removedAttachmentIds.add(id);
            }
        }
    }

    /**
     * isEmpty and hasAttachments look at attachments only; a draft holding just a money transfer
     * is empty here, while hasContent counts the money.
     */
    public boolean isEmpty() {
        return attachments.isEmpty();
    }

    public boolean hasAttachments() {
        return !attachments.isEmpty();
    }

    public boolean hasContent() {
        return !attachments.isEmpty() || !money.isEmpty();
    }

    public List<AttachMoney> getMoney() {
        return new ArrayList<>(money);
    }

    public boolean hasMoney() {
        return !money.isEmpty();
    }

    /**
     * A letter carries at most one money transfer: a new one takes the place of the old.
     */
    public void addMoney(AttachMoney attachMoney) {
        // Clearing first keeps at most one transfer, and the change listener is called every time.
        money.clear();
        money.add(attachMoney);
        notifyChanged();
    }

    public void removeMoney() {
        // The listener is called only when a transfer was actually removed.
        if (!money.isEmpty()) {
            money.clear();
            notifyChanged();
        }
    }

    /**
     * Bytes the attachments will take: a scaled picture counts with its scaled size.
     */
    public long calcSize(List<? extends MailAttacheEntry> entries) {
        long size = 0;
        for (MailAttacheEntry entry : entries) {
            // The scaled size counts only when the scale factor is above 1 and a scaled size is
            // known. For example, size 4000 with factor 2 and scaled size 1000 adds 1000; with
            // factor 1, or with scaled size 0, it adds 4000. The sum covers the given list, not
            // the editor's own.
            size += entry.getScaleFactor() > 1 && entry.getScaledSize() > 0 ? entry.getScaledSize() : entry.getSize();
        }
        return size;
    }

    /**
     * Accepts any list and counts only the elements that implement AttachInformation; all others
     * add nothing.
     */
    public long getTotalSize(List<?> entries) {
        long size = 0;
        for (Object entry : entries) {
            if (entry instanceof AttachInformation) {
                size += ((AttachInformation) entry).getFileSizeInBytes();
            }
        }
        return size;
    }

    /**
     * The same attachments give the same id, whatever their order.
     */
    public long computeId(List<? extends MailAttacheEntry> entries) {
        long id = 0;
        for (MailAttacheEntry entry : entries) {
            // Each int hash code is widened to long before it is added, so the sum depends on the
            // entries' hashCode; different sets of entries can still add up to the same id.
            id += entry.hashCode();
        }
        return id;
    }

    private static boolean isForwarded(MailAttacheEntry entry) {
        // The constant goes first, so a null type gives false instead of throwing.
        return MailAttacheEntry.TYPE_FORWARD.equals(entry.getType());
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AttachmentsEditor that = (AttachmentsEditor) o;
        // Compares the three lists element by element, in order; listeners are ignored.
        return attachments.equals(that.attachments) && money.equals(that.money)
                && removedAttachmentIds.equals(that.removedAttachmentIds);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal editors hash alike.
        int result = attachments.hashCode();
        result = 31 * result + money.hashCode();
        return 31 * result + removedAttachmentIds.hashCode();
    }

    @Override
    public String toString() {
        return "AttachmentsEditor{attachments=" + attachments + ", money=" + money
                + ", removedAttachmentIds=" + removedAttachmentIds + '}';
    }
}
