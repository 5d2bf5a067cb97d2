/*
 * Shows mail messages, thread representations and meta threads in one RecyclerView, picking a view
 * factory for each item by the item's exact class. At registration each factory gets a numeric id.
 * getDelegateType packs that id together with the base class's view type, and createItemHolder
 * unpacks it to find the same factory again. Clicks, long clicks and avatar taps either toggle
 * selection, which updates the state list, the selection listener and the one row, or, outside
 * selection mode, hand the item to the ItemClickListener according to its type. The adapter also
 * builds quick actions for each item and checks access to messages.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EntityVisitor;
import ru.pelraro.logic.content.HashCodeVisitor;
import ru.pelraro.logic.content.HeaderMatchVisitor;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentActionBuilder;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.holder.ClickableMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.SelectionController;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;
import ru.pelraro.ui.fragments.adapter.holder.renderer.ItemRenderer;
import ru.pelraro.ui.fragments.adapter.factory.MailMessageViewFactory;
import ru.pelraro.ui.fragments.adapter.factory.MetaThreadViewFactory;
import ru.pelraro.ui.fragments.adapter.factory.ThreadViewFactory;
import ru.pelraro.ui.fragments.adapter.factory.ViewFactory;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadSelectionListener;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsBinding;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.sound.SoundPresets;
import ru.pelraro.util.sound.SoundService;

@LogConfig(logTag = "CommonMailListAdapter")
public class CommonMailListAdapter extends BaseMailMessagesAdapter<VisitableEntity<?>, MailItemViewHolder>
        implements SelectionController<VisitableEntity<?>>, MetaThreadSelectionListener {

    private static final Log LOG = Log.getLog(CommonMailListAdapter.class);

    /**
     * Maps an item's exact runtime class to its factory entry. Filled once in registerViewTypes.
     */
    private final Map<Class<?>, ViewTypeEntry> viewTypeEntries = new HashMap<>();
    /**
     * Reverse lookup from an entry id to the same entry, used when a holder is created from a
     * packed view type.
     */
    private final SparseArray<ViewTypeEntry> viewTypeEntriesById = new SparseArray<>();
    /**
     * Supplies the value returned by getItemId for each entity.
     */
    private final EntityVisitor<Long> idVisitor = new HashCodeVisitor();

    private final ru.pelraro.ui.fragments.adapter.ItemClickListener<ClickableMailHolder> clickHandler = new ru.pelraro.ui.fragments.adapter.ItemClickListener<ClickableMailHolder>() {
        @Override
        public void onItemClick(ClickableMailHolder holder) {
            // In selection mode a click toggles the item. holder.selected first records whether
            // anything was already selected, and is re-read after the toggle only if nothing was.
            // It therefore ends true when a selection existed before or after the click. Example:
            // with zero selected, a click that selects one gives false, then true once recomputed.
            if (isSelectionMode()) {
                holder.selected = getStateList().getSelectedCount() > 0;
                selectItem(holder, OnMailItemSelectedListener.SelectionChangedReason.ITEM_CLICK);
                SoundService.fromContext(getContext()).play(SoundPresets.selectSound());
                if (!holder.selected) {
                    holder.selected = getStateList().getSelectedCount() > 0;
                }
            } else {
                // Outside selection mode the click opens the item: a new-message performance trace
                // starts and dispatchItemClick passes the entity on according to its type.
                prepareForItemAction();
                PerformanceMonitor.from(getContext()).getNewMessageTrace().start();
                dispatchItemClick(holder.item);
            }
        }
    };

    private final ru.pelraro.ui.fragments.adapter.ItemClickListener<ClickableMailHolder> longClickHandler = new ru.pelraro.ui.fragments.adapter.ItemClickListener<ClickableMailHolder>() {
        @Override
        public void onItemClick(ClickableMailHolder holder) {
            // A long click toggles selection whether or not selection mode is on, and then sets
            // holder.selected to true regardless of the toggle's outcome.
            prepareForItemAction();
            selectItem(holder, OnMailItemSelectedListener.SelectionChangedReason.LONG_ITEM_CLICK);
            SoundService.fromContext(getContext()).play(SoundPresets.selectSound());
            holder.selected = true;
        }
    };

    /**
     * Avatar taps and long presses route through onViewSelectionClick, which reads the item from
     * the view's tag rather than from a holder.
     */
    private final View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewSelectionClick(v, OnMailItemSelectedListener.SelectionChangedReason.AVATAR_CLICK);
        }
    };
    private final View.OnLongClickListener viewLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onViewSelectionClick(v, OnMailItemSelectedListener.SelectionChangedReason.LONG_ITEM_CLICK);
            // Returning true consumes the long press, so Android does not also deliver a normal
            // click.
            return true;
        }
    };

    /**
     * Read once in the constructor, so a later settings change does not alter quick actions built
     * by this adapter instance.
     */
    private final boolean archiveEnabled;
    private final ContentActionBuilder accessChecker;
    private final MetaThreadActionListener metaThreadListener;

    @Nullable
    private ItemClickListener itemListener;

    public CommonMailListAdapter(Context context,
                                 OnMailItemSelectedListener selectionListener,
                                 MetaThreadActionListener metaThreadListener) {
        super(context, selectionListener);
        final CommonDataManager dataManager = CommonDataManager.getInstance(context);
        archiveEnabled = dataManager.isSettingsEnabled();
        accessChecker = new ContentActionBuilder<>(context, dataManager);
        // Assigned before registerViewTypes because MetaThreadViewFactory receives this listener.
        // The click listener fields are already set at this point, since field initializers run
        // before the constructor body.
        this.metaThreadListener = metaThreadListener;
        registerViewTypes();
    }

    private void registerViewTypes() {
        // Each create call takes the next id from a static counter. The three entries are then
        // stored under both their class and their id.
        final ViewTypeEntry mailEntry = ViewTypeEntry.create(
                new MailMessageViewFactory(getContext(), this, null,
                        avatarClickListener, viewLongClickListener,
                        clickHandler,
                        longClickHandler));
        final ViewTypeEntry mailThreadEntry = ViewTypeEntry.create(
                new ThreadViewFactory(getContext(), this,
                        avatarClickListener, viewLongClickListener,
                        clickHandler,
                        longClickHandler));
        final ViewTypeEntry metaThreadEntry = ViewTypeEntry.create(
                new MetaThreadViewFactory(getContext(), this, metaThreadListener, this));
        viewTypeEntries.put(MailMessage.class, mailEntry);
        viewTypeEntries.put(MailThreadRepresentation.class, mailThreadEntry);
        viewTypeEntries.put(MetaThread.class, metaThreadEntry);
        viewTypeEntriesById.put(mailEntry.getId(), mailEntry);
        viewTypeEntriesById.put(mailThreadEntry.getId(), mailThreadEntry);
        viewTypeEntriesById.put(metaThreadEntry.getId(), metaThreadEntry);
    }

    public void setListener(@Nullable ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Does nothing when no listener is set, or when the entity is of any other type.
     */
    private void dispatchItemClick(VisitableEntity<?> entity) {
        if (itemListener != null) {
            if (entity instanceof MailMessage) {
                itemListener.onMailMessageClick((MailMessage) entity);
            } else if (entity instanceof MailThreadRepresentation) {
                itemListener.onThreadRepresentationClick((MailThreadRepresentation) entity);
            } else if (entity instanceof MetaThread) {
                itemListener.onMetaThreadClick((MetaThread) entity);
            }
        }
    }

    /**
     * The four create*Delegate overrides pick the renderer variant (plain, avatars, snippets,
     * snippets with avatars) from the factory registered for the item's class.
     */
    @Override
    protected ItemRenderer createAvatarDelegate(int position) {
        return getDelegate(position).createAvatarsItem();
    }

    @Override
    protected ItemRenderer createDefaultDelegate(int position) {
        return getDelegate(position).createItem();
    }

    @Override
    protected ItemRenderer createAvatarSnippetDelegate(int position) {
        return getDelegate(position).createSnippetsAvatarsItem();
    }

    @Override
    protected ItemRenderer createSnippetDelegate(int position) {
        return getDelegate(position).createSnippetsItem();
    }

    private ViewFactory getDelegate(int position) {
        return getViewTypeEntry(position).getFactory();
    }

    private ViewTypeEntry getViewTypeEntry(int position) {
        // Matches the exact class only, so an item whose class is a subclass of a registered type
        // is not found and throws.
        final Class<?> clazz = getItem(position).getClass();
        final ViewTypeEntry entry = viewTypeEntries.get(clazz);
        if (entry == null) {
            throw new RuntimeException("Cannot find view type factory for class " + clazz);
        }
        return entry;
    }

    @Override
    protected boolean isItemAccessible(VisitableEntity<?> item) {
        // Only MailMessage items go through the access check; every other entity is reported
        // accessible.
        if (item instanceof MailMessage) {
            return checkAccess((MailItem<?>) item);
        }
        return true;
    }

    private boolean checkAccess(MailItem<?> item) {
        try {
            // Runs only the pending-access check for the item's folder and skips the authorized
            // and PIN checks. Any AccessibilityException means the item is inaccessible.
            accessChecker
                    .withPendingAccessCheck(item.getFolderId())
                    .withoutAuthorizedAccessCheck()
                    .withoutPinAccessCheck()
                    .performChecks();
        } catch (final AccessibilityException e) {
            return false;
        }
        return true;
    }


    @Override
    protected int getDelegateType(int position) {
        final Class<?> clazz = getItem(position).getClass();
        final ViewTypeEntry entry = viewTypeEntries.get(clazz);
        if (entry == null) {
            throw new RuntimeException("Cannot find view type factory for class " + clazz);
        }
        // Packs the factory id with the base view type. Example: entry id 2 and getViewType() of 1
        // give 2 * 4 + 1 = 9.
        return entry.getId() * 4 + getViewType();
    }

    @Override
    protected MailItemViewHolder createItemHolder(final ViewGroup parent, final int viewType) {
        // Reverses getDelegateType: (9 - 1) / 4 = 2. This relies on getViewType() returning the
        // same value as when the type was computed; otherwise the decoded id, and so the entry
        // found, would differ.
        final int id = (viewType - getViewType()) / 4;
        return viewTypeEntriesById.get(id).getFactory().createViewHolder(parent);
    }

    @Override
    protected BaseMailMessagesAdapter.MailItemFilter<VisitableEntity<?>> createHeaderFilter(HeaderInfo headerInfo) {
        return new ItemFilter(headerInfo);
    }

    @Override
    public QuickActionsBinding createQuickActions(int position, QuickActionsListener actionsListener) {
        // MailItem entities get message actions and meta threads get delete and read actions; any
        // other entity gets an empty action list.
        VisitableEntity<?> entity = getItem(position);
        if (entity instanceof MailItem) {
            return new QuickActionsItem(buildQuickActions((MailItem<?>) entity), actionsListener);
        } else if (entity instanceof MetaThread) {
            return new QuickActionsItem(buildMetaThreadActions((MetaThread) entity), actionsListener);
        }
        return new QuickActionsItem(Collections.emptyList(), actionsListener);
    }

    private void selectItem(ClickableMailHolder<MailItemViewHolder, ?> holder, OnMailItemSelectedListener.SelectionChangedReason reason) {
        final int before = getSelectedCount();
        // Toggles the item: it is selected when its id is not yet selected in the state list, and
        // deselected otherwise.
        select2(holder.item, !getStateList().isSelected(holder.item.getId().toString()), false, reason);
        final int after = getSelectedCount();
        final boolean autoNotify = true;
        // The selection listener receives the counts from before and after the toggle, and then
        // only the clicked row is redrawn.
        getSelectionListener().onSelectionChanged(before, after, reason, autoNotify);
        this.notifyItemChanged(holder.getAdapterPosition());
    }

    @SuppressWarnings("unchecked")
    private void onViewSelectionClick(View v, OnMailItemSelectedListener.SelectionChangedReason reason) {
        // Expects the clicked view to carry the entity as its plain tag. Under R.id.mail_list it
        // must also hold another view, whose own R.id.mail_list tag is the row's Integer adapter
        // position; a missing tag there throws.
        final VisitableEntity<?> item = (VisitableEntity<?>) v.getTag();
        final int before = getStateList().getSelectedCount();
        select2(item, !getStateList().isSelected(item.getId().toString()), false, reason);
        final int after = getStateList().getSelectedCount();
        // playing sound
        SoundService.fromContext(getContext()).play(SoundPresets.selectSound());
        getSelectionListener().onSelectionChanged(before, after, reason, true);
        int adapterPosition = (Integer) ((View) v.getTag(R.id.mail_list)).getTag(R.id.mail_list);

        this.notifyItemChanged(adapterPosition);
    }

    @Override
    public boolean isMarked(String id) {
        // True only when the state list holds no entry at all for this id.
        return getStateList().get(id) == null;
    }

    @Override
    public void notifySelectionChanged(VisitableEntity<?> entity, boolean selected, boolean skipHeaders,
                                OnMailItemSelectedListener.SelectionChangedReason reason) {
        selectItem(entity, selected, skipHeaders, false, reason);
    }

    @Override
    public boolean isPinned(String id) {
        // Here an id counts as pinned exactly when the state list reports it as selected.
        return getStateList().isSelected(id);
    }

    @Override
    public boolean isCurrent(VisitableEntity<?> entity) {
        return getHeaderFilter().accepts(entity);
    }

    @Override
    public boolean isSelectionMode() {
        return super.isSelectionMode();
    }

    @Override
    protected boolean isSelectable(final VisitableEntity<?> entity) {
        return entity instanceof MailItem;
    }

    @Override
    public long getItemId(int position) {
        final VisitableEntity<?> item = getItem(position);
        // The id comes from visiting the entity with HashCodeVisitor, so each entity type supplies
        // its value through its own acceptVisitor.
        return item.acceptVisitor(idVisitor);
    }

    private List<QuickAction> buildQuickActions(MailItem<?> mailMessage) {
        final List<QuickAction> list = new ArrayList<>();
        // A null item yields an empty action list.
        if (mailMessage == null) {
            return list;
        }
        final String id = mailMessage.getId().toString();
        assert id != null;
        // A message counts as outgoing when its folder is the outbox or its send date is positive.
        final boolean isOutgoing = MailBoxFolder.isOutbox(mailMessage.getFolderId()) || mailMessage.getSendDate() > 0L;
        // The first action is archive for incoming mail when archiving is enabled; otherwise it is
        // the folder action with the delete icon.
        if (archiveEnabled && !isOutgoing) {
            list.add(new QuickAction(R.drawable.ic_action_archive_contrast, getMailbox().getArchiveClickListener(id)));
        } else {
            list.add(new QuickAction(R.drawable.ic_action_delete_contrast, getMailbox().getFolderActionClickListener(id)));
        }
        // The spam action is offered only for incoming mail outside the special folders. Folder
        // 950 shows the unspam icon, but both icons use the same secondary click listener.
        if (!isSpecialFolder(mailMessage) && !isOutgoing) {
            if (mailMessage.getFolderId() == 950L) {
                list.add(new QuickAction(R.drawable.ic_action_unspam_contrast, getMailbox().getSecondaryClickListener(id)));
            } else {
                list.add(new QuickAction(R.drawable.ic_action_spam_contrast, getMailbox().getSecondaryClickListener(id)));
            }
        }
        if (!isOutgoing) {
            list.add(new QuickAction(R.drawable.ic_action_move_contrast, getMailbox().getActionSelectionClickListener(id)));
        }
        // Flag and read actions are always added, each chosen to invert the current state.
        // Example: an incoming, unread, unflagged message in an ordinary folder with archiving on
        // yields archive, spam, move, flag set and unread unset. An outgoing message yields
        // delete, flag and read only.
        if (mailMessage.isFlagged()) {
            list.add(new QuickAction(R.drawable.ic_action_flag_contrast, getMailbox().getMarkClickListener(MarkOperation.FLAG_UNSET, id)));
        } else {
            list.add(new QuickAction(R.drawable.ic_action_flag_contrast, getMailbox().getMarkClickListener(MarkOperation.FLAG_SET, id)));
        }
        if (mailMessage.isUnread()) {
            list.add(new QuickAction(R.drawable.ic_action_read_contrast, getMailbox().getMarkClickListener(MarkOperation.UNREAD_UNSET, id)));
        } else {
            list.add(new QuickAction(R.drawable.ic_action_read_contrast, getMailbox().getMarkClickListener(MarkOperation.UNREAD_SET, id)));
        }
        return list;
    }

    private List<QuickAction> buildMetaThreadActions(@NonNull final MetaThread thread) {
        final List<QuickAction> list = new ArrayList<>();
        // Delete is always offered; mark-read appears only while the thread is unread.
        list.add(createDeleteAction(thread));
        if (thread.isUnread()) {
            list.add(createReadAction(thread));
        }
        return list;
    }

    private QuickAction createDeleteAction(@NonNull final MetaThread thread) {
        return new QuickAction(R.drawable.ic_action_delete_contrast, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null metaThreadListener the button does nothing.
                if (metaThreadListener != null) {
                    metaThreadListener.onThreadDeleted(thread);
                }
            }
        });
    }

    private QuickAction createReadAction(@NonNull final MetaThread thread) {
        return new QuickAction(R.drawable.ic_action_read_contrast, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (metaThreadListener != null) {
                    metaThreadListener.onThreadRead(thread);
                }
            }
        });
    }

    // folders in which no spam action is offered
    private boolean isSpecialFolder(MailItem<?> msg) {
        long folderId = msg.getFolderId();
        return folderId == 500000L || folderId == 500001L || MailBoxFolder.isOutbox(folderId);
    }

    @Override
    public void setThreadSelected(@NonNull final MetaThread thread, boolean selected,
                                  OnMailItemSelectedListener.SelectionChangedReason reason) {
        // Meta thread selection changes always pass skipHeaders as true.
        notifySelectionChanged(thread, selected, true, reason);
    }

    /**
     * Header filter that hands matching to a HeaderMatchVisitor, built once for the given
     * HeaderInfo, so each entity type decides for itself whether it matches.
     */
    private static class ItemFilter implements BaseMailMessagesAdapter.MailItemFilter<VisitableEntity<?>> {

        private final HeaderMatchVisitor visitor;

        ItemFilter(@NonNull HeaderInfo headerInfo) {
            this.visitor = new HeaderMatchVisitor(headerInfo);
        }

        @Override
        public boolean accepts(VisitableEntity<?> source) {
            return source.acceptVisitor(visitor);
        }
    }

    private static class ViewTypeEntry {

        /**
         * Shared by all adapter instances and never reset, so ids keep growing across instances.
         * Each adapter still finds its own entries, because both lookup maps belong to the
         * instance.
         */
        private static int nextId = 0;

        static ViewTypeEntry create(@NonNull ViewFactory factory) {
            return new ViewTypeEntry(nextId++, factory);
        }

        private final int id;
        @NonNull
        private final ViewFactory factory;

        private ViewTypeEntry(int id, @NonNull ViewFactory factory) {
            this.id = id;
            this.factory = factory;
        }

        int getId() {
            return id;
        }

        ViewFactory getFactory() {
            return factory;
        }
    }

    /**
     * Outside selection mode, dispatchItemClick calls exactly one of these, chosen by the clicked
     * entity's type.
     */
    public interface ItemClickListener {

        void onMailMessageClick(@NonNull MailMessage mailMessage);

        void onThreadRepresentationClick(@NonNull MailThreadRepresentation thread);

        void onMetaThreadClick(@NonNull MetaThread thread);
    }
}
