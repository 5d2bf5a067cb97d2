/*
 * Edit-mode controller for a list handled as plain messages. Each selected key is resolved through
 * the adapter to a message and a mail item, and the resulting message ids, folder ids and
 * newsletter flag go into a mails editor factory. A skip-confirmation flag set by the caller
 * travels in the operation context. The move-complete dialog factory is optional and is forwarded
 * to the parent. Undo text, the edit menu and toolbar ids are supplied here.
 */
package ru.pelraro.ui.fragments.mailbox;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.dialogs.MoveCompleteDialogAbstractFactory;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;

public abstract class MailsEditOperationController extends EditModeController {

    /**
     * Read each time a factory is built, so it must be set before the operation starts.
     */
    private boolean skipConfirmation;

    protected MailsEditOperationController(MailsAbstractFragment fragment, MoveCompleteDialogAbstractFactory moveDialogCompleteFactory) {
        super(fragment, moveDialogCompleteFactory);
    }


    protected MailsEditOperationController(MailsAbstractFragment fragment) {
        super(fragment);
    }

    public void setSkipConfirmation(boolean skipConfirmation) {
        this.skipConfirmation = skipConfirmation;
    }

    @Override
    protected EditorFactory createEditorFactory(String[] selection) {
        List<MailBoxFolder> folders = getFragment().getSelectedFolders();
        return new EditorFactory.MailsEditorFactory(collectMessageIds(selection), folders, new EditOperationContextImpl(collectFolderIds(selection), containsNewsletter(selection), skipConfirmation));
    }

    private String[] collectMessageIds(String[] inputIds) {
        // The output keeps input order: position i holds the message id for inputIds[i].
        String[] ids = new String[inputIds.length];
        for (int i = 0 ; i < inputIds.length ; i++) {
            MailMessage item = getFragment().getMailsAdapter().findFirst(MailMessage.class, inputIds[i]);
            ids[i] = item.getId();
        }
        return ids;
    }

    private long[] collectFolderIds(String[] inputIds) {
        long[] ids = new long[inputIds.length];
        for (int i = 0 ; i < inputIds.length ; i++) {
            MailItem item = getFragment().getMailsAdapter().findFirst(MailItem.class, inputIds[i]);
            // Folder ids line up index for index with the message ids from collectMessageIds.
            ids[i] = item.getFolderId();
        }
        return ids;
    }

    private boolean containsNewsletter(String[] inputKeys) {
        BaseMailMessagesAdapter<?, ?> adapter = getFragment().getMailsAdapter();
        for (String key : inputKeys) {
            MailItem item = adapter.findFirst(MailItem.class, key);
            // Keys with no mail item are passed over, and the first newsletter ends the scan.
            if (item != null && item.isNewsletter()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected UndoStringProvider createUndoStringProvider(int messagesCount) {
        // Undo text depends on the number of affected messages.
        return new MailsUndoStringProvider(messagesCount);
    }

    @Override
    protected int getEditMenuRes() {
        return R.menu.mails_edit_mode;
    }

    @Override
    protected int getSubUnflagId() {
        return R.id.toolbar_sub_action_unflag;
    }

    @Override
    protected int getSubFlagId() {
        return R.id.toolbar_sub_action_flag;
    }

    @Override
    protected int getSubUnreadId() {
        return R.id.toolbar_sub_action_unread;
    }

    @Override
    protected int getSubReadId() {
        return R.id.toolbar_sub_action_read;
    }

    @Override
    protected int getUnflagId() {
        return R.id.toolbar_action_unflag;
    }

    @Override
    protected int getFlagId() {
        return R.id.toolbar_action_flag;
    }

    @Override
    protected int getUnreadId() {
        return R.id.toolbar_action_unread;
    }

    @Override
    protected int getReadId() {
        return R.id.toolbar_action_read;
    }

    @Override
    protected int getArchiveId() {
        return R.id.toolbar_action_archive;
    }

    @Override
    protected int getDeleteId() {
        return R.id.toolbar_action_delete;
    }

    @Override
    protected int getUnspamId() {
        return R.id.toolbar_action_unspam;
    }

    @Override
    protected int getSpamId() {
        return R.id.toolbar_action_spam;
    }

    @Override
    protected int getMoveId() {
        return R.id.toolbar_action_move;
    }
}
