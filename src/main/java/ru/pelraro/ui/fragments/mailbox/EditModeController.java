/*
 * Turns edit-mode toolbar items and list quick actions into mail operations. Each path first turns
 * mail ids or meta-threads into an EditorFactory. It then posts a MarkMessageEvent through the
 * fragment's access provider, builds a dialog command (spam, no spam, to or from trash), or adds a
 * move or archive dialog to the fragment manager. Every operation ends by clearing the selection
 * in both adapters and stopping edit mode, so callers need no cleanup. onCreateOptionsMenu
 * inflates the subclass's menu, onPrepareOptionsMenu trims it against the current selection and
 * folder, and onOptionsItemSelected dispatches the taps.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.content.impl.DialogResultCommand;
import ru.pelraro.logic.content.impl.MarkNoSpamOperation;
import ru.pelraro.logic.content.impl.MarkSpamOperation;
import ru.pelraro.logic.content.impl.MoveFromTrashDialogCommand;
import ru.pelraro.logic.content.impl.MoveToTrashDialogCommand;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.dialogs.ActionResultDialog;
import ru.pelraro.ui.dialogs.BaseListDialog;
import ru.pelraro.ui.dialogs.DefaultMoveCompleteDialogFactory;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.MoveCompleteDialog;
import ru.pelraro.ui.dialogs.MoveCompleteDialogAbstractFactory;
import ru.pelraro.ui.dialogs.UndoListenerFabric;
import ru.pelraro.ui.dialogs.UndoListenerListMessagesFabric;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs the operations of the edit-mode toolbar of a mail list (read, flag, spam, archive, move,
 * delete) on the selected items, and the quick actions on single meta-threads. Subclasses say how
 * a selection becomes an EditorFactory and which menu and item ids the toolbar uses.
 */
@LogConfig(logLevel = Level.D, logTag = "EditModeController")
public abstract class EditModeController {

    private static final Log LOG = Log.getLog(EditModeController.class);

    /**
     * These folder ids are compared with fragment.getFolderId() to choose between the trash,
     * archive and spam variants of an action.
     */
    private static final long TRASH_FOLDER_ID = 500002L;
    private static final long ARCHIVE_FOLDER_ID = 500009L;
    private static final long SPAM_FOLDER_ID = 950L;

    /**
     * Source of the adapters, selection, folder id, access provider and fragment manager that
     * every operation uses.
     */
    private final MailsAbstractFragment fragment;
    @Nullable
    private final MoveCompleteDialogAbstractFactory moveDialogFactory;
    /**
     * Only stored and reported; none of the operations in this class read it.
     */
    private boolean searchMode;

    /**
     * Told when the list enters or leaves selection, so item views can show their check boxes.
     */
    public interface EditModeListener {
        void updateSelectionState(boolean selectionState, boolean notify);
    }

    protected EditModeController(MailsAbstractFragment fragment) {
        this(fragment, null);
    }

    protected EditModeController(MailsAbstractFragment fragment, @Nullable MoveCompleteDialogAbstractFactory moveDialogFactory) {
        this.fragment = fragment;
        this.moveDialogFactory = moveDialogFactory;
    }

    protected MailsAbstractFragment getFragment() {
        return fragment;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public boolean isEditing() {
        // Edit mode is owned by the fragment; this controller keeps no flag of its own.
        return fragment.isEditMode();
    }

    /**
     * Analytics are logged against the host activity; an AnalyticsContext stands in while the
     * fragment is not added, and subclasses skip logging then.
     */
    protected Context getContext() {
        return fragment.isAdded() ? fragment.getActivity() : new AnalyticsContext();
    }

    protected int getSelectedItemsCount() {
        return fragment.getMailsAdapter().getSelectedCount();
    }

    protected String isMetaThreadFolder() {
        return fragment.isMetaThreadFolder();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first replaces the normal list menu instead of adding to it.
        menu.clear();
        inflater.inflate(getEditMenuRes(), menu);
    }

    /**
     * Offers only the operations that change something in the selection: read when something is
     * unread, flag when something is unflagged, unspam in the spam folder and spam elsewhere.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        // Example: with 3 selected, 1 unread and 3 unflagged, both read and unread show, flag
        // shows, and unflag hides because 3 < 3 is false.
        int selected = getSelectedItemsCount();
        int unread = fragment.countUnread();
        int unflagged = fragment.countUnflagged();
        long folderId = fragment.getFolderId();
        setVisible(menu, getReadId(), unread > 0);
        setVisible(menu, getUnreadId(), unread < selected);
        setVisible(menu, getFlagId(), unflagged > 0);
        setVisible(menu, getUnflagId(), unflagged < selected);
        setVisible(menu, getSubReadId(), unread > 0);
        setVisible(menu, getSubUnreadId(), unread < selected);
        setVisible(menu, getSubFlagId(), unflagged > 0);
        setVisible(menu, getSubUnflagId(), unflagged < selected);
        // Spam and unspam are exclusive by folder; archive hides only inside the archive folder
        // itself.
        setVisible(menu, getSpamId(), folderId != SPAM_FOLDER_ID);
        setVisible(menu, getUnspamId(), folderId == SPAM_FOLDER_ID);
        setVisible(menu, getArchiveId(), folderId != ARCHIVE_FOLDER_ID);
    }

    private static void setVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        // A subclass menu may lack some of these ids; missing ones are skipped rather than
        // failing.
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Returns true when the item was one of the edit-mode operations.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.toolbar_action_select_all) {
            toggleSelectAll();
        } else if (id == getReadId() || id == getSubReadId()) {
            // Read maps to UNREAD_UNSET and unread to UNREAD_SET; each main item and its sub item
            // run the same operation on the current selection.
            executeOperation(MarkOperation.UNREAD_UNSET, createEditorFactory(fragment.getSelectedIds()));
        } else if (id == getUnreadId() || id == getSubUnreadId()) {
            executeOperation(MarkOperation.UNREAD_SET, createEditorFactory(fragment.getSelectedIds()));
        } else if (id == getFlagId() || id == getSubFlagId()) {
            executeOperation(MarkOperation.FLAG_SET, createEditorFactory(fragment.getSelectedIds()));
        } else if (id == getUnflagId() || id == getSubUnflagId()) {
            executeOperation(MarkOperation.FLAG_UNSET, createEditorFactory(fragment.getSelectedIds()));
        } else if (id == getSpamId()) {
            markSpam();
        } else if (id == getUnspamId()) {
            markNotSpam();
        } else if (id == getArchiveId()) {
            archive();
        } else if (id == getMoveId()) {
            move();
        } else if (id == getDeleteId()) {
            // In the trash folder, delete goes through MoveFromTrash; in any other folder it moves
            // to the bin.
            if (fragment.getFolderId() == TRASH_FOLDER_ID) {
                delete();
            } else {
                moveToBin();
            }
        } else {
            // Unhandled ids return false so that the caller can process them.
            return false;
        }
        return true;
    }

    private void toggleSelectAll() {
        // Acts as a toggle: when all items are selected, unselecting also leaves edit mode;
        // otherwise the edit state is refreshed for the new count.
        if (fragment.getMailsAdapter().isAllSelected()) {
            fragment.getMailsAdapter().unselectAll();
            fragment.stopEditMode(null, true);
        } else {
            fragment.getMailsAdapter().selectAll();
            fragment.refreshEditState();
        }
    }

    /**
     * Quick action of a meta-thread: marks it as the operation says.
     */
    public void mark(MarkOperation markOperation, List<MetaThread> metaThreads) {
        // The meta-thread factory carries only the threads, with no mail ids or folders.
        executeOperation(markOperation, createMetaThreadsFactory(metaThreads));
    }

    /**
     * Quick action of a meta-thread: moves it to the bin.
     */
    public void delete(List<MetaThread> metaThreads) {
        // The undo text counts the threads, not the letters inside them.
        moveToBin(createMetaThreadsFactory(metaThreads), metaThreads.size());
    }

    /**
     * Quick action "select": enters edit mode with this item selected.
     */
    @SuppressWarnings("unchecked")
    public void openActions(String mailId) {
        BaseMailMessagesAdapter adapter = fragment.getMailsAdapter();
        // Searched by id among adapter items of any entity type; an id that matches nothing does
        // nothing.
        Object item = adapter.findFirst(VisitableEntity.class, mailId);
        if (item != null) {
            adapter.select2((VisitableEntity<?>) item, true, true, OnMailItemSelectedListener.SelectionChangedReason.LONG_ITEM_CLICK);
        }
    }

    /**
     * Quick action of list items: marks them as the operation says.
     */
    public void mark(MarkOperation markOperation, String[] mailIds) {
        executeOperation(markOperation, createEditorFactory(mailIds));
    }

    /**
     * Quick action: flags an unflagged letter and unflags a flagged one.
     */
    public void flag(String mailId) {
        // The toggle is decided from the item's current flag; an id not found as a MailItem does
        // nothing.
        MailItem<?> item = fragment.getMailsAdapter().findFirst(MailItem.class, mailId);
        if (item != null) {
            mark(item.isFlagged() ? MarkOperation.FLAG_UNSET : MarkOperation.FLAG_SET, new String[]{mailId});
        }
    }

    /**
     * Quick action: marks an unread letter read and a read one unread.
     */
    public void markRead(String mailId) {
        MailItem<?> item = fragment.getMailsAdapter().findFirst(MailItem.class, mailId);
        if (item != null) {
            mark(item.isUnread() ? MarkOperation.UNREAD_UNSET : MarkOperation.UNREAD_SET, new String[]{mailId});
        }
    }

    /**
     * Quick action: deletes the letter together with the other ids given (in the bin, for good).
     */
    public void delete(List<String> otherIds, String mailId) {
        // The ArrayList copy leaves the caller's list unchanged, and mailId goes last. Example:
        // otherIds [a, b] with mailId c give the selection [a, b, c].
        List<String> ids = new ArrayList<>(otherIds);
        ids.add(mailId);
        EditorFactory factory = createEditorFactory(ids.toArray(new String[0]));
        if (fragment.getFolderId() == TRASH_FOLDER_ID) {
            // Unlike a move to the bin, this path goes through runDialogCommand, which drops the
            // undo listener whenever shouldShowUndo is false.
            runDialogCommand(new MoveFromTrashDialogCommand.MoveFromTrashFactory(), factory, getUndoListener(-1L),
                    RequestCode.REMOVE_FROM_TRASH_DIALOG);
        } else {
            // The count passed is the factory's own count and is used only for the undo text.
            moveToBin(factory, factory.getCount());
        }
    }

    /**
     * Quick action: archives the letter.
     */
    public void archive(String mailId) {
        archive(createEditorFactory(new String[]{mailId}));
    }

    /**
     * Quick action: marks the letter as spam, or in the spam folder as no spam.
     */
    public void moveToSpam(String mailId) {
        EditorFactory factory = createEditorFactory(new String[]{mailId});
        // Inside the spam folder the action unmarks spam; elsewhere it marks spam with an undo
        // that targets the spam folder.
        if (fragment.getFolderId() == SPAM_FOLDER_ID) {
            runDialogCommand(new MarkNoSpamOperation.MarkNoSpamFactory(), factory, getUndoListeners().getNotSpamListener(),
                    RequestCode.NO_SPAM_DIALOG);
        } else {
            runDialogCommand(new MarkSpamOperation.MarkSpamFactory(), factory, getUndoListeners().getForFolder(SPAM_FOLDER_ID),
                    RequestCode.SPAM_DIALOG);
        }
    }

    private EditorFactory createMetaThreadsFactory(List<MetaThread> metaThreads) {
        // Empty mail ids, an empty second list and no folders, so the meta-threads alone define
        // the target.
        return new EditorFactory.CommonEditorFactory(new EditOperationContextImpl(), Collections.<String>emptyList(),
                Collections.<String>emptyList(), metaThreads, Collections.<MailBoxFolder>emptyList());
    }

    void executeOperation(MarkOperation markOperation, EditorFactory factory) {
        LOG.d("executeOperation " + markOperation + " on " + factory.getCount());
        // Edit mode is finished right after the event is posted, before any result arrives.
        fragment.getAccessProvider().execute(new MailViewFragment.MarkMessageEvent(fragment, markOperation, factory));
        finishEditMode();
    }

    protected void markSpam() {
        EditorFactory factory = createEditorFactory(fragment.getSelectedIds());
        runDialogCommand(new MarkSpamOperation.MarkSpamFactory(), factory, getUndoListeners().getForFolder(SPAM_FOLDER_ID),
                RequestCode.SPAM_DIALOG);
    }

    protected void markNotSpam() {
        EditorFactory factory = createEditorFactory(fragment.getSelectedIds());
        runDialogCommand(new MarkNoSpamOperation.MarkNoSpamFactory(), factory, getUndoListeners().getNotSpamListener(),
                RequestCode.NO_SPAM_DIALOG);
    }

    protected void archive() {
        archive(createEditorFactory(fragment.getSelectedIds()));
    }

    private void archive(EditorFactory factory) {
        // The archive folder is the target, and the undo listener is the archive one, or null when
        // undo is off.
        ActionResultDialog dialog = MoveCompleteDialog.newInstance(ARCHIVE_FOLDER_ID, factory,
                createUndoStringProvider(factory.getCount()), getUndoListener(ARCHIVE_FOLDER_ID));
        // The action code depends on the entity type of the factory's items.
        dialog.setActionCode(EntityAction.ARCHIVE.getCode(factory.getEntity()).id());
        // commitAllowingStateLoss lets the dialog be added even after the activity saved its
        // state, where commit would throw; the dialog may then be lost on restore.
        fragment.getFragmentManager().beginTransaction().add(dialog, "MoveCompleteDialog").commitAllowingStateLoss();
        finishEditMode();
    }

    protected void move() {
        EditorFactory factory = createEditorFactory(fragment.getSelectedIds());
        // The current folder is passed to the folder picker together with a second fixed folder
        // id.
        BaseListDialog moveDialog = BaseListDialog.newInstance(R.string.action_move_to_folder, factory,
                getUndoListeners(), createUndoStringProvider(factory.getCount()), getMoveDialogFactory(),
                fragment.getFolderId(), 500014L);
        moveDialog.setRequestCode(RequestCode.MOVE_DIALOG);
        fragment.getFragmentManager().beginTransaction().add(moveDialog, "FOLDER_SELECTION_DIALOG")
                .commitAllowingStateLoss();
        finishEditMode();
    }

    protected void moveToBin() {
        EditorFactory factory = createEditorFactory(fragment.getSelectedIds());
        moveToBin(factory, factory.getCount());
    }

    private void moveToBin(EditorFactory factory, int count) {
        // Same chain as runDialogCommand, except that the count comes from the caller and the undo
        // listener comes from getUndoListener, which already checks shouldShowUndo;
        // build().refresh() starts the command.
        new MoveToTrashDialogCommand.MoveToTrashFactory()
                .setEditorFactory(factory)
                .setUndoProvider(createUndoStringProvider(count))
                .setUndoListener(getUndoListener(TRASH_FOLDER_ID))
                .setMoveDialogFactory(getMoveDialogFactory())
                .setTarget(fragment, RequestCode.REMOVE_DIALOG)
                .setRequestCode(RequestCode.REMOVE_DIALOG)
                .setFragmentManager(fragment.getFragmentManager())
                .build()
                .refresh();
        finishEditMode();
    }

    /**
     * In the bin a delete removes the messages for good.
     */
    protected void delete() {
        EditorFactory factory = createEditorFactory(fragment.getSelectedIds());
        runDialogCommand(new MoveFromTrashDialogCommand.MoveFromTrashFactory(), factory, getUndoListener(-1L),
                RequestCode.REMOVE_FROM_TRASH_DIALOG);
    }

    private void runDialogCommand(DialogResultCommand.Builder<?> builder, EditorFactory factory,
                                  UndoPreparedListener undoListener, RequestCode requestCode) {
        // The undo provider gets the factory's count; the listener is dropped when shouldShowUndo
        // is false, so the dialog then offers no undo.
        builder.setEditorFactory(factory)
                .setUndoProvider(createUndoStringProvider(factory.getCount()))
                .setUndoListener(shouldShowUndo() ? undoListener : null)
                .setMoveDialogFactory(getMoveDialogFactory())
                .setTarget(fragment, requestCode)
                .setRequestCode(requestCode)
                .setFragmentManager(fragment.getFragmentManager())
                .build()
                .refresh();
        finishEditMode();
    }

    @Nullable
    private UndoPreparedListener getUndoListener(long folderId) {
        // Each call creates a new UndoListenerListMessagesFabric through getUndoListeners.
        return shouldShowUndo() ? getUndoListeners().getForFolder(folderId) : null;
    }

    private UndoListenerFabric getUndoListeners() {
        return new UndoListenerListMessagesFabric();
    }

    private MoveCompleteDialogAbstractFactory getMoveDialogFactory() {
        return moveDialogFactory != null ? moveDialogFactory : new DefaultMoveCompleteDialogFactory();
    }

    /**
     * An operation on the selection ends edit mode: the selection is dropped from both adapters.
     */
    private void finishEditMode() {
        // Both adapters are cleared, since the selection may sit in the mail list or in the
        // meta-thread list.
        fragment.getMailsAdapter().unselectAll();
        fragment.getItemsController().getMetaThreadsAdapter().unselectAll();
        fragment.stopEditMode(null, true);
    }

    /**
     * Turns the selected ids into the factory that every operation uses; it is called once per
     * operation.
     */
    protected abstract EditorFactory createEditorFactory(String[] selection);

    /**
     * Receives the number of messages the undo text should name.
     */
    protected abstract UndoStringProvider createUndoStringProvider(int messagesCount);

    /**
     * Checked each time a dialog command or undo listener is built, not once at construction.
     */
    protected abstract boolean shouldShowUndo();

    /**
     * The menu inflated in onCreateOptionsMenu; each id getter below must return an item in it, or
     * an id absent from it, which setVisible skips.
     */
    protected abstract int getEditMenuRes();

    /**
     * Each sub id runs the same operation as its main id in onOptionsItemSelected.
     */
    protected abstract int getSubUnflagId();

    protected abstract int getSubFlagId();

    protected abstract int getSubUnreadId();

    protected abstract int getSubReadId();

    protected abstract int getUnflagId();

    protected abstract int getFlagId();

    protected abstract int getUnreadId();

    protected abstract int getReadId();

    protected abstract int getArchiveId();

    protected abstract int getDeleteId();

    protected abstract int getUnspamId();

    protected abstract int getSpamId();

    protected abstract int getMoveId();
}
