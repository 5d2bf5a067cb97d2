/*
 * Base adapter for mail lists that ties item taps, long presses and avatar taps to one shared
 * selection state, builds each row's swipe quick actions, and hands view creation to a
 * ViewFactory. The four listener fields are built before the constructor body runs, so they are
 * ready when the constructor calls createHolderFactory and passes them to ThreadViewFactory. A tap
 * toggles selection while selection mode is active; otherwise it goes to the listener set through
 * setListener. Every selection change reads the selected count before and after the toggle, passes
 * both to the selection listener, then redraws the row.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.OnMailItemSelectedListener.SelectionChangedReason;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentActionBuilder;
import ru.pelraro.ui.fragments.adapter.holder.ClickableMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.SelectionController;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;
import ru.pelraro.ui.fragments.adapter.holder.renderer.ItemRenderer;
import ru.pelraro.ui.fragments.adapter.factory.ThreadViewFactory;
import ru.pelraro.ui.fragments.adapter.factory.ViewFactory;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsBinding;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.sound.SoundPresets;
import ru.pelraro.util.sound.SoundService;

public abstract class AbstractMailItemsAdapter<V extends MailItem<?>, T extends MailItemViewHolder> extends BaseMailMessagesAdapter implements SelectionController {

    protected final ItemClickListener<ClickableMailHolder> clickListener = new ItemClickListener<ClickableMailHolder>() {
        @Override
        public void onItemClick(ClickableMailHolder e) {
            handleClick(e);
        }

        public void handleClick(final ClickableMailHolder holder) {
            // While selection mode is on, a tap toggles the item's selection instead of opening
            // it.
            if (isSelectionActive()) {
                final int selectedCount = getStateList().getSelectedCount();
                // Together with the recheck below, this leaves selected as true if either the
                // count before or the count after the toggle is above zero. Example: 0 selected
                // before and 1 after gives true.
                holder.selected = selectedCount > 0;
                selectAndNotify(holder, OnMailItemSelectedListener.SelectionChangedReason.ITEM_CLICK);
                SoundService.fromContext(getContext()).play(SoundPresets.selectSound());
                if (!holder.selected) {
                    holder.selected = getStateList().getSelectedCount() > 0;
                }
            } else {
                // Outside selection mode, the tap starts the new-message performance trace and is
                // forwarded. If no listener was set, nothing more happens.
                prepareForItemAction();
                PerformanceMonitor.from(getContext()).getNewMessageTrace().start();
                if (selectionListener != null) {
                    selectionListener.onItemClick(holder);
                }
            }
        }
    };

    protected final ItemClickListener<ClickableMailHolder> longClickListener = new ItemClickListener<ClickableMailHolder>() {
        @Override
        public void onItemClick(ClickableMailHolder e) {
            handleLongClick(e);
        }

        public void handleLongClick(final ClickableMailHolder holder) {
            // A long press toggles selection even when selection mode is off, and always marks the
            // holder selected, whichever way the toggle went.
            prepareForItemAction();
            selectAndNotify(holder, OnMailItemSelectedListener.SelectionChangedReason.LONG_ITEM_CLICK);
            SoundService.fromContext(getContext()).play(SoundPresets.selectSound());
            holder.selected = true;
        }
    };

    protected final View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view's tag must hold the item, and its R.id.mail_list tag must be set as
            // selectFromView expects.
            selectFromView(v, OnMailItemSelectedListener.SelectionChangedReason.AVATAR_CLICK);
        }
    };

    protected final View.OnLongClickListener rowLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            selectFromView(v, OnMailItemSelectedListener.SelectionChangedReason.LONG_ITEM_CLICK);
            // Returning true consumes the long press, so Android does not deliver a click for the
            // same gesture.
            return true;
        }
    };
    private final static Log LOG = Log.getLog(AbstractMailItemsAdapter.class);

    private final CommonDataManager dataManager;
    private final ContentActionBuilder accessChecker;
    /**
     * Read once in the constructor. A later change to the setting is not seen by
     * buildQuickActions.
     */
    private boolean archiveEnabled;
    private ItemClickListener<ClickableMailHolder> selectionListener;
    private final ViewFactory viewHolderFactory;

    @Override
    protected boolean isItemAccessible(VisitableEntity baseEntity) {
        // An entity counts as accessible when its folder passes the checks in isSelectable.
        return isSelectable((V) baseEntity);
    }

    @Override
    public void notifySelectionChanged(VisitableEntity baseEntity, boolean pin, boolean revision, SelectionChangedReason reason) {
        select2((V) baseEntity, pin, revision, reason);
    }

    @Override
    public boolean isCurrent(VisitableEntity baseEntity) {
        return isHeader((V) baseEntity);
    }

    /**
     * dataManager must be set first, because archiveEnabled and accessChecker are built from it.
     */
    protected AbstractMailItemsAdapter(Context context, OnMailItemSelectedListener listener, AccessCallBackHolder callBackHolder) {
        super(context, listener);
        dataManager = CommonDataManager.getInstance(context);
        archiveEnabled = dataManager.isSettingsEnabled();
        accessChecker = new ContentActionBuilder<>(context, dataManager);
        // Overrides of createHolderFactory run before the subclass's own fields are set, so they
        // must not depend on them.
        viewHolderFactory = createHolderFactory(callBackHolder);
    }

    public AbstractMailItemsAdapter(Context context, OnMailItemSelectedListener listener) {
        this(context, listener, null);
    }

    @Override
    public boolean isMarked(String id) {
        return getStateList().get(id) == null;
    }

    public void select2(V item, boolean pin, boolean revision, SelectionChangedReason reason) {
        // Every selection made through this adapter passes false as the fourth argument of
        // selectItem.
        selectItem(item, pin, revision, false, reason);
    }

    @Override
    public boolean isPinned(String id) {
        return getStateList().isSelected(id);
    }

    public boolean isHeader(V item) {
        return getHeaderFilter().accepts(item);
    }

    @Override
    public boolean isSelectionActive() {
        return super.isSelectionActive();
    }

    @Override
    protected ItemRenderer createAvatarDelegate(int viewType) {
        return viewHolderFactory.createAvatarsItem();
    }

    @Override
    protected ItemRenderer createDefaultDelegate(int viewType) {
        return viewHolderFactory.createItem();
    }

    @Override
    protected ItemRenderer createAvatarSnippetDelegate(int viewType) {
        return viewHolderFactory.createSnippetsAvatarsItem();
    }

    @Override
    protected ItemRenderer createSnippetDelegate(int viewType) {
        return viewHolderFactory.createSnippetsItem();
    }

    protected ViewFactory createHolderFactory(AccessCallBackHolder callBackHolder) {
        return new ThreadViewFactory(getContext(), this, avatarClickListener, rowLongClickListener, clickListener, longClickListener);
    }

    @Override
    protected T createItemHolder(ViewGroup parent, int viewType) {
        return (T) viewHolderFactory.createViewHolder(parent);
    }

    @Override
    protected int getDelegateType(int position) {
        // Each position gets the same delegate type, taken from the adapter's current view type.
        return getViewType();
    }

    /**
     * An item is selectable only when the pending-access check for its folder finishes without an
     * AccessibilityException. Other exceptions propagate to the caller.
     */
    protected boolean isSelectable(V entity) {
        try {
            accessChecker.withPendingAccessCheck(entity.getFolderId())
                    .withoutAuthorizedAccessCheck()
                    .withoutPinAccessCheck()
                    .performChecks();
            return true;
        } catch (AccessibilityException exception) {
            return false;
        }
    }

    @Override
    public QuickActionsBinding createQuickActions(int position, QuickActionsListener listener) {
        // When getItem returns null, buildQuickActions returns an empty list, so the binding has
        // no actions.
        return new QuickActionsItem(buildQuickActions((V) getItem(position)), listener);
    }

    public void setListener(ItemClickListener listener) {
        selectionListener = listener;
    }

    public void selectAndNotify(ClickableMailHolder<MailItemViewHolder, V> holder, SelectionChangedReason reason) {
        int selectedCount = getSelectedCount();
        // The pin argument is the negation of the current selected state, which makes this a
        // toggle. The counts on either side give the listener the change, for example 2 to 3.
        select2(holder.item, !getStateList().isSelected(holder.item.getId().toString()), false, reason);
        int selectedNewCount = getSelectedCount();
        getSelectionListener().onSelectionChanged(selectedCount, selectedNewCount, reason, true);
        // Uses the holder's current adapter position so that only this row is rebound.
        notifyItemChanged(holder.getAdapterPosition());
    }

    private void selectFromView(View itemView, OnMailItemSelectedListener.SelectionChangedReason reason) {
        // The item comes from the view's default tag. The view tagged under R.id.mail_list must in
        // turn carry the Integer adapter position under the same key, or the cast below fails.
        final V o = (V) itemView.getTag();
        final int selectedCount = getStateList().getSelectedCount();
        select2(o, !getStateList().isSelected(o.getId().toString()), false, reason);
        final int selectedCount2 = getStateList().getSelectedCount();
        SoundService.fromContext(getContext()).play(SoundPresets.selectSound());
        getSelectionListener().onSelectionChanged(selectedCount, selectedCount2, reason, true);
        notifyItemChanged((Integer) ((View) itemView.getTag(R.id.mail_list)).getTag(R.id.mail_list));
    }

    /**
     * Actions are added in a fixed order: archive or delete, then spam or unspam, then move, then
     * flag, then read. Example: an outbox message gets delete, flag and read; with archive on, a
     * plain message gets all five.
     */
    List<QuickAction> buildQuickActions(V entity) {
        List<QuickAction> quickActions = new ArrayList<>();
        if (entity == null) {
            return quickActions;
        }
        String id = entity.getId().toString();
        assert id != null;
        // Outbox messages, and any item with a positive send date, get delete instead of archive,
        // and lose the spam and move actions.
        boolean needDeleteInsteadOfArchive = MailBoxFolder.isOutbox(entity.getFolderId()) || entity.getSendDate() > 0;
        if (archiveEnabled && !needDeleteInsteadOfArchive) {
            quickActions.add(new QuickAction(R.drawable.ic_action_archive_contrast, getMailbox().getArchiveClickListener(id)));
        } else {
            quickActions.add(new QuickAction(R.drawable.ic_action_delete_contrast, getMailbox().getFolderActionClickListener(id)));
        }
        if (!isSystemFolder(entity) && !needDeleteInsteadOfArchive) {
            // Folder 950 gets the unspam icon and every other folder gets the spam icon. Both use
            // the same secondary click listener.
            if (entity.getFolderId() == 950L) {
                quickActions.add(new QuickAction(R.drawable.ic_action_unspam_contrast, getMailbox().getSecondaryClickListener(id)));
            } else {
                quickActions.add(new QuickAction(R.drawable.ic_action_spam_contrast, getMailbox().getSecondaryClickListener(id)));
            }
        }
        if (!needDeleteInsteadOfArchive) {
            quickActions.add(new QuickAction(R.drawable.ic_action_move_contrast, getMailbox().getActionSelectionClickListener(id)));
        }
        if (entity.isFlagged()) {
            quickActions.add(new QuickAction(R.drawable.ic_action_flag_contrast, getMailbox().getMarkClickListener(
                    MarkOperation.FLAG_UNSET, id)));
        } else {
            quickActions.add(new QuickAction(R.drawable.ic_action_flag_contrast, getMailbox().getMarkClickListener(
                    MarkOperation.FLAG_SET, id)));
        }
        // The mark operation is the inverse of the current state. An unread item is offered
        // UNREAD_UNSET, and a read item UNREAD_SET.
        if (entity.isUnread()) {
            quickActions.add(new QuickAction(R.drawable.ic_action_read_contrast, getMailbox().getMarkClickListener(
                    MarkOperation.UNREAD_UNSET, id)));
        } else {
            quickActions.add(new QuickAction(R.drawable.ic_action_read_contrast, getMailbox().getMarkClickListener(
                    MarkOperation.UNREAD_SET, id)));
        }
        return quickActions;
    }

    private boolean isSystemFolder(V entity) {
        final long folderId = entity.getFolderId();
        // Folders 500000 and 500001 and the outbox count as system folders, and they get no spam
        // or unspam action.
        return folderId == 500000L || folderId == 500001L || MailBoxFolder.isOutbox(folderId);
    }

}
