/*
 * Binds one mail list row from a mail item. bindItem fills a recycled holder with the sender or
 * recipient text, date, subject, selection and checkbox state, status icons and unread styling.
 * bindLocked blanks most of that for protected items. The constructor loads the slide animations
 * and string resources once, so every bind reuses them. Whether an item is outgoing (its folder is
 * sent, drafts or outbox) decides if the To or the From addresses are shown. The holder carries
 * state between binds: the last stored item, its flag state and a one-shot selected flag, which
 * bindFlagged and bindSelectionState read and update.
 */
package ru.pelraro.ui.fragments.adapter.holder.renderer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.my.mail.R;

import java.util.Date;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.holder.ClickableMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.SelectionController;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.DrawableTinter;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.AddressUtils;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "MailViewType")
public abstract class AbstractMailItemAdapter<T extends MailItemViewHolder, V extends MailItem<?>, H extends ClickableMailHolder<T, V>> extends ItemRenderer<H, T, V> {
    private static final Log log = Log.getLog(MailViewFragment.class);
    private final Context context;
    private final SelectionController<V> selector;
    private final ImageLoaderRepository imageLoader;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    /**
     * The same Animation instances are attached to every flag icon that animates; pickAnimation
     * chooses between them.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private String metaDataSuperKey;
    private String metaDataMessageKey;

    public AbstractMailItemAdapter(Context context, SelectionController<V> selector, View.OnClickListener clickListener,
                                   View.OnLongClickListener longClickListener) {
        this.context = context;
        this.selector = selector;
        // The image loader is looked up once through Locator and exposed to subclasses by
        // getImageLoader.
        this.imageLoader = Locator.from(getContext()).locate(ImageLoaderRepository.class);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;

        slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vertical_slide_in_anim);
        slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vertical_slide_out_anim);

        metaDataSuperKey = getContext().getResources().getString(R.string.test_meta_data_json_key_super);
        metaDataMessageKey = getContext().getResources().getString(R.string.test_meta_data_json_key_message);
    }

    protected Context getContext() {
        return context;
    }

    protected SelectionController<V> getSelector() {
        return selector;
    }

    protected ImageLoaderRepository getImageLoader() {
        return imageLoader;
    }

    @Override
    public void initHolder(H holder, View convertView) {
        // The holder itself handles taps and long taps on the row content, while checkbox taps go
        // to the listeners given to the constructor, wired in bindSelectionState.
        holder.contentView.setOnLongClickListener(holder);
        holder.contentView.setOnClickListener(holder);
    }

    @Override
    public void bindItem(View view, H holder, V item, int position) {
        // Order matters here. bindFlagged must run before storeItem, because isFlaggedChanged
        // compares the new item with the one still stored in the holder. bindSelection runs after
        // bindSelectionState so it can raise the content highlight that bindSelectionState set
        // from the pinned state.
        tagPosition(view, holder.getAdapterPosition());
        bindSender(holder, item);
        bindDate(holder, item);
        bindSelectionState(view, holder, item);
        bindSubject(holder, item);
        bindSelection(holder, item);
        setVisibilityFlag(holder.itemHolder.attachIcon, item.hasAttach());
        setVisibilityFlag(holder.itemHolder.forwardIcon, item.isForwarded());
        setVisibilityFlag(holder.itemHolder.replyIcon, item.isReplied());
        bindRemindIcon(holder.itemHolder.reminderIcon, item.hasReminder());
        bindTransactionIcon(holder, item);
        bindFlagged(holder, item);
        storeItem(holder, item);
        bindPriority(holder, item);
        bindUnread(holder, item);
    }

    private void bindRemindIcon(ImageView remindIcon, MailItem.RemindState remindState) {
        // When the feature rule is off, the icon is hidden and no drawable is built.
        if (!CommonDataManager.getInstance(getContext()).isFeatureEnabled(FeatureRule.CONTEXT_T, getContext())) {
            remindIcon.setVisibility(View.GONE);
            return;
        }
        Drawable remindButton = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_reminder_list, null);
        if (remindButton != null) {
            // The drawable is mutated so the tint does not leak into other drawables sharing its
            // state. If creation returned null, the view keeps whatever its previous bind left.
            remindButton = remindButton.mutate();
            // NO_REMIND hides the icon. WILL_REMIND and WAS_REMINDED show it with a distinct tag
            // and the active or the disabled color.
            switch (remindState) {
                case NO_REMIND:
                    remindIcon.setVisibility(View.GONE);
                    break;
                case WILL_REMIND:
                    remindIcon.setTag("remind_enabled");
                    tintIcon(remindIcon, remindButton, R.color.active_reminder_icon);
                    break;
                case WAS_REMINDED:
                    remindIcon.setTag("remind_disabled");
                    tintIcon(remindIcon, remindButton, R.color.disabled_reminder_icon);
                    break;
            }
        }
    }

    private void tintIcon(ImageView remindIcon, Drawable remindButton, @ColorRes int colorResId) {
        remindIcon.setVisibility(View.VISIBLE);
        DrawableTinter.applyTint(remindButton, ContextCompat.getColor(getContext(), colorResId));
        remindIcon.setImageDrawable(remindButton);
    }

    private void bindTransactionIcon(H holder, V item) {
        // Restricted categories hide the icon. Otherwise it is shown only when the category has
        // TransactionInfo; with null info the view keeps its previous visibility and image.
        if (MailItemTransactionCategory.getVisibilityRestrictedCategories().contains(item.getTransactionCategory())) {
            holder.itemHolder.transactionIcon.setVisibility(View.GONE);
        } else {
            MailItemTransactionCategory.TransactionInfo transactionInfo = item.getTransactionCategory().getTransactionInfo();
            if (transactionInfo != null) {
                holder.itemHolder.transactionIcon.setVisibility(View.VISIBLE);
                Drawable drawable = getContext().getDrawable(transactionInfo.getIconResId());
                if (drawable != null) {
                    drawable.setTint(ContextCompat.getColor(getContext(), transactionInfo.getColorResId()));
                }
                holder.itemHolder.transactionIcon.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void bindLocked(View view, H holder, V item, int position) {
        // Locked rows show an access-denied sender and hide the status icons and subject. They
        // still get the date, stored item and selection binding, so they can be selected like
        // normal rows.
        tagPosition(holder.itemView, holder.getAdapterPosition());
        holder.itemHolder.senderView.setText(getContext().getString(R.string.access_denied));
        holder.itemHolder.senderView.setUnread(false);
        holder.itemHolder.unreadIcon.setVisibility(View.GONE);
        holder.itemHolder.attachIcon.setVisibility(View.GONE);
        holder.itemHolder.forwardIcon.setVisibility(View.GONE);
        holder.itemHolder.replyIcon.setVisibility(View.GONE);
        holder.itemHolder.importantIcon.setVisibility(View.GONE);
        holder.itemHolder.flagIcon.setVisibility(View.GONE);
        if (holder.itemHolder.subjectView != null) {
            holder.itemHolder.subjectView.setVisibility(View.GONE);
        }
        bindDate(holder, item);
        storeItem(holder, item);
        bindSelectionState(holder.itemView, holder, item);
        bindSelection(holder, item);
    }

    void tagPosition(View view, int position) {
        // The position is stored under the mail_list id key, leaving the default tag free for
        // other uses.
        view.setTag(R.id.mail_list, position);
    }

    void bindDate(H holder, V item) {
        String viewDate = formatDate(getContext(), item);
        // setText is skipped when the shown date is already equal, which avoids redundant updates
        // on recycled rows.
        if (!holder.itemHolder.dateView.getText().toString().equals(viewDate)) {
            holder.itemHolder.dateView.setText(viewDate);
        }
    }

    public void bindSender(H holder, V item) {
        // Horizontal scrolling keeps the address text on a single line instead of wrapping.
        holder.itemHolder.senderView.setHorizontallyScrolling(true);
        final String senderText = AddressUtils.formatAddresses(getConciseAddress(item));
        if (!holder.itemHolder.senderView.getText().toString().equals(senderText)) {
            holder.itemHolder.senderView.setText(senderText);
        }
    }

    protected String getConciseAddress(V item) {
        // For an item in the Sent folder this returns the recipients; for an inbox item it returns
        // the senders.
        return isOutgoing(item) ? item.getParsedTo().getAddrsConcise(getContext()) : item.getParsedFrom().getAddrsConcise(getContext());
    }

    void bindUnread(H holder, V item) {
        holder.itemHolder.senderView.setUnread(item.isUnread());
        holder.itemHolder.unreadIcon.setVisibility(item.isUnread() ? View.VISIBLE : View.GONE);
    }

    void bindFlagged(H holder, V item) {
        // animate is true only when the holder is rebound with an equal item whose flag differs
        // from holder.checked. For example, flagging the message in this row slides the icon in,
        // while a recycled holder showing another item updates without animation.
        boolean animate = isFlaggedChanged(item, holder);
        animateVisibility(holder.itemHolder.flagIcon, item.isFlagged(), animate);
        // Recording the flag state gives the next bind something to compare against.
        holder.checked = item.isFlagged();
    }

    void storeItem(H holder, V item) {
        holder.item = item;
    }

    void setVisibilityFlag(View view, boolean isVisible) {
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    void animateVisibility(View view, boolean isVisible, boolean animate) {
        // The animation is attached before the visibility change so the change plays it. Passing
        // null clears any animation left from an earlier bind.
        applyAnimation(view, isVisible, animate);
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void applyAnimation(View view, boolean isVisible, boolean animate) {
        Animation slide = pickAnimation(isVisible);
        view.setAnimation(animate ? slide : null);
    }

    private boolean isFlaggedChanged(V item, ClickableMailHolder holder) {
        // The XOR is true when exactly one of the new and the stored flag states is set.
        return item.equals(holder.getItem()) && (item.isFlagged() ^ holder.checked);
    }

    private Animation pickAnimation(boolean isVisible) {
        return isVisible ? slideInAnimation : slideOutAnimation;
    }

    void bindPriority(H holder, V item) {
        final boolean isImportantIconVisible = item.getPriority().isIconVisible();
        setVisibilityFlag(holder.itemHolder.importantIcon, isImportantIconVisible);
        // The image is set only when the icon is visible; a hidden icon keeps its old image.
        if (isImportantIconVisible) {
            holder.itemHolder.importantIcon.setImageResource(item.getPriority().getIconImageResId());
        }
    }

    public void bindSelection(H holder, V item) {
        // Highlights the current item only while no checkboxes are marked. It never clears the
        // highlight; that was already set from the pinned state in bindSelectionState.
        if (selector.isCurrent(item) && selector.getSelectedCount() == 0) {
            holder.contentView.setSelected(true);
        }
    }

    void bindSelectionState(View view, H holder, V item) {
        boolean checked = holder.selected;
        // In select-all mode, a marked item is reported to the selector with both flags true and
        // reason UNKNOWN.
        if (selector.isAllSelected() && selector.isMarked(item.getId().toString())) {
            selector.notifySelectionChanged(item, true, true, OnMailItemSelectedListener.SelectionChangedReason.UNKNOWN);
            checked = false;
        }
        //bind checkbox
        holder.itemHolder.checkboxView.setTag(item);
        holder.itemHolder.checkboxView.setOnClickListener(clickListener);
        holder.itemHolder.checkboxView.setOnLongClickListener(longClickListener);
        //store mail list view
        holder.itemHolder.checkboxView.setTag(R.id.mail_list, view);

        bindCheckState(view, holder, item, checked);
        // selected works as a one-shot flag: it is cleared after every bind.
        holder.selected = false;
        holder.contentView.setSelected(selector.isPinned(item.getId().toString()));

    }

    void bindCheckState(View view, H holder, V item, boolean checked) {
        // The checkbox reflects only whether the item's id is pinned in the selector.
        holder.itemHolder.checkbox.setChecked(selector.isPinned(item.getId().toString()));
    }


    public void bindSubject(ClickableMailHolder<T, V> holder, V item) {
        holder.itemHolder.subjectView.setHorizontallyScrolling(true);
        holder.itemHolder.subjectView.setVisibility(View.VISIBLE);
        // TextUtils.isEmpty covers both null and empty subjects, which show the placeholder text.
        if (TextUtils.isEmpty(item.getSubject())) {
            holder.itemHolder.subjectView.setText(context.getString(R.string.mailbox_mailmessage_empty_subject));
        } else {
            final String text = item.getSubject();
            holder.itemHolder.subjectView.setText(text);
        }
        holder.itemHolder.subjectView.setUnread(item.isUnread());
    }


    String formatDate(Context context, V item) {
        // Outbox items show their send date, or an empty string when the send date is 0 or less.
        // Items in other folders use their regular date.
        if (MailBoxFolder.isOutbox(item.getFolderId())) {
            return item.getSendDate() > 0 ? getStringCache().formatDate(context, new Date(item.getSendDate())) : "";
        } else {
            return getStringCache().formatDate(context, item.getDate());
        }
    }

    protected List<String> getEmails(V item) {
        return isOutgoing(item) ? item.getParsedTo().getEmails() : item.getParsedFrom().getEmails();
    }

    protected boolean isOutgoing(V item) {
        final long folderId = item.getFolderId();
        // Sent, drafts and outbox count as outgoing, so the helpers below read the To field for
        // them and the From field otherwise.
        return MailBoxFolder.isSent(folderId) || MailBoxFolder.isDraft(folderId) || MailBoxFolder.isOutbox(folderId);
    }

    protected String getSenderName(V item) {
        return isOutgoing(item) ?
                item.getParsedTo().getName() :
                item.getParsedFrom().getName();
    }

    protected String getSenderEmail(V item) {
        return isOutgoing(item) ?
                item.getParsedTo().getEmail() :
                item.getParsedFrom().getEmail();
    }
}
