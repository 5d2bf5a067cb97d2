/*
 * Edit-mode controller for a mail list that can mix messages, threads and meta threads. For a
 * selection of item ids it queries the list adapter for each kind, gathers the folder ids and
 * whether any item is a newsletter, and builds a common editor factory that the parent controller
 * uses to run the operation. Each bulk action first logs an analytics event with the action name,
 * the selection count and the meta-thread flag, then delegates to the parent. It also supplies the
 * menu and toolbar ids and always enables undo.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.impl.CounterFormatter;

public class MailsEditModeController extends EditModeController {

    protected MailsEditModeController(MailsAbstractFragment fragment) {
        super(fragment);
    }

    @Override
    protected EditorFactory createEditorFactory(String[] selection) {
        // The selected ids are matched against the adapter once per kind: meta threads, message
        // ids, thread ids, and all mail items for the operation context.
        List<String> inputIds = Arrays.asList(selection);
        List<MetaThread> metaThreads = getFragment().getMailsAdapter().collectItems(MetaThread.class, inputIds);
        List<String> messages = getFragment().getMailsAdapter().collectIds(MailMessage.class, inputIds);
        List<String> threadIds = collectThreadIds(inputIds);
        List<MailBoxFolder> folders = getFragment().getSelectedFolders();
        // The operation context gets the folder id of every selected mail item and whether any of
        // them is a newsletter.
        return new EditorFactory.CommonEditorFactory(new EditOperationContextImpl(collectItemFolderIds(inputIds), containsNewsletter(inputIds)), messages, threadIds, metaThreads, folders);
    }

    private List<String> collectThreadIds(List<String> inputIds) {
        List<String> threadsIds = new ArrayList<String>();
        for (MailThreadRepresentation threadRepresentation : getFragment().getMailsAdapter().collectItems(MailThreadRepresentation.class, inputIds)) {
            // Stores the id of the wrapped mail thread, not the representation's own key.
            threadsIds.add(threadRepresentation.getMailThread().getId());
        }
        return threadsIds;
    }

    private long[] collectItemFolderIds(List<String> inputIds) {
        List<Long> ids = new ArrayList<Long>();
        for (MailItem item : getFragment().getMailsAdapter().collectItems(MailItem.class, inputIds)) {
            ids.add(item.getFolderId());
        }

        // Unboxes the ids into a primitive array, keeping the order the adapter returned them in.
        long[] folderIds = new long[ids.size()];
        for (int i = 0 ; i < ids.size() ; i++) {
            folderIds[i] = ids.get(i);
        }

        return folderIds;
    }

    private boolean containsNewsletter(List<String> inputIds) {
        boolean newsletter = false;
        for (MailItem item : getFragment().getMailsAdapter().collectItems(MailItem.class, inputIds)) {
            // Stops at the first newsletter. An empty selection yields false.
            newsletter = item.isNewsletter();
            if (newsletter) {
                break;
            }
        }
        return newsletter;
    }

    @Override
    @Analytics
    protected void markNotSpam() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("MarkNotSpam"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        CounterFormatter counterFormatter = new CounterFormatter();
        // CountBucket holds the count as grouped by CounterFormatter. When the formatter reports
        // the count as limited, the event is not logged, and it is also skipped when the context
        // is an AnalyticsContext.
        params.put("CountBucket", String.valueOf(counterFormatter.format(getSelectedItemsCount())));
        final boolean limited = counterFormatter.isLimited();
        if (!(context instanceof AnalyticsContext) && !limited) {
            AnalyticsLoggers.getLogger(context).logEvent("CommonList_Action", params);
        }
        // The operation runs after the logging step, whether or not the event was sent.
        super.markNotSpam();
    }

    @Override
    @Analytics
    protected void markSpam() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // Same logging scheme as markNotSpam, under the MarkSpam action name.
        params.put("Action", String.valueOf("MarkSpam"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        CounterFormatter counterFormatter = new CounterFormatter();
        params.put("CountBucket", String.valueOf(counterFormatter.format(getSelectedItemsCount())));
        final boolean limited = counterFormatter.isLimited();
        if (!(context instanceof AnalyticsContext) && !limited) {
            AnalyticsLoggers.getLogger(context).logEvent("CommonList_Action", params);
        }
        super.markSpam();
    }

    @Override
    @Analytics
    protected void archive() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // Same logging scheme, under the Archive action name.
        params.put("Action", String.valueOf("Archive"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        CounterFormatter counterFormatter = new CounterFormatter();
        params.put("CountBucket", String.valueOf(counterFormatter.format(getSelectedItemsCount())));
        final boolean limited = counterFormatter.isLimited();
        if (!(context instanceof AnalyticsContext) && !limited) {
            AnalyticsLoggers.getLogger(context).logEvent("CommonList_Action", params);
        }
        super.archive();
    }

    @Override
    @Analytics
    void executeOperation(MarkOperation markOperation, EditorFactory factory) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();

        // Mark operations are logged without a CountBucket or a limit check. Their count comes
        // from the editor factory, not from the current selection.
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        params.put("Action", String.valueOf(markOperation.getNameForLogger()));
        params.put("Count", String.valueOf(factory.getCount()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("CommonList_Action", params);
        }
        super.executeOperation(markOperation, factory);
    }

    @Override
    @Analytics
    protected void move() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // Same logging scheme, under the Move action name.
        params.put("Action", String.valueOf("Move"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        CounterFormatter counterFormatter = new CounterFormatter();
        params.put("CountBucket", String.valueOf(counterFormatter.format(getSelectedItemsCount())));
        final boolean limited = counterFormatter.isLimited();
        if (!(context instanceof AnalyticsContext) && !limited) {
            AnalyticsLoggers.getLogger(context).logEvent("CommonList_Action", params);
        }
        super.move();
    }

    @Override
    @Analytics
    protected void moveToBin() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // Same logging scheme, under the MoveToBin action name.
        params.put("Action", String.valueOf("MoveToBin"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        CounterFormatter counterFormatter = new CounterFormatter();
        params.put("CountBucket", String.valueOf(counterFormatter.format(getSelectedItemsCount())));
        final boolean limited = counterFormatter.isLimited();
        if (!(context instanceof AnalyticsContext) && !limited) {
            AnalyticsLoggers.getLogger(context).logEvent("CommonList_Action", params);
        }
        super.moveToBin();
    }

    @Override
    @Analytics
    protected void delete() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // Same logging scheme, under the Delete action name.
        params.put("Action", String.valueOf("Delete"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        CounterFormatter counterFormatter = new CounterFormatter();
        params.put("CountBucket", String.valueOf(counterFormatter.format(getSelectedItemsCount())));
        final boolean limited = counterFormatter.isLimited();
        if (!(context instanceof AnalyticsContext) && !limited) {
            AnalyticsLoggers.getLogger(context).logEvent("CommonList_Action", params);
        }
        super.delete();
    }

    @Override
    protected UndoStringProvider createUndoStringProvider(int messagesCount) {
        // Undo texts are built from the number of affected messages.
        return new MailsUndoStringProvider(messagesCount);
    }

    @Override
    protected boolean shouldShowUndo() {
        // Undo is offered for every operation run by this controller.
        return true;
    }

    @Override
    protected int getEditMenuRes() {
        // This and the ids below map the parent's abstract actions to this list's menu and toolbar
        // resources.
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
