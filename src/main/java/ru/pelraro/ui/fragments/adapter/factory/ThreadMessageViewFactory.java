/*
 * Produces the renderers and the holder for conversation rows, where each row is one message
 * rather than a thread. The four renderers differ in layout and base class but follow one pattern.
 * The base renderer fills the row, and sender details come from the message's parsed From value.
 * This factory then adds a snippet where needed, plus a folder label that appears only for
 * messages outside the folder being viewed. A locked row gets a fixed protected-folder text in its
 * snippet view and no label. Folder lookups go through a shared data manager together with the
 * given data source.
 */
package ru.pelraro.ui.fragments.adapter.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.holder.ClickableMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.ImageMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.SelectionController;
import ru.pelraro.ui.fragments.adapter.holder.SnippetMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.SubjectMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.SnippetFolderViewHolder;
import ru.pelraro.ui.fragments.adapter.holder.renderer.AvatarItemRenderer;
import ru.pelraro.ui.fragments.adapter.holder.renderer.ItemRenderer;
import ru.pelraro.ui.fragments.adapter.holder.renderer.MailItemListAdapter;
import ru.pelraro.ui.fragments.adapter.holder.renderer.SnippetAvatarRenderer;
import ru.pelraro.ui.fragments.adapter.holder.renderer.SnippetMailItemAdapter;

/**
 * Builds the four list-row renderers for single messages in a thread; each binds the sender from
 * the parsed From header, adds a folder label, and leaves bindSubject empty so nothing is written
 * to the subject view.
 */
public class ThreadMessageViewFactory implements ViewFactory {

    /**
     * Used for the placeholder string and for folder display names, and also passed to each
     * renderer.
     */
    private final Context context;
    /**
     * Passed unchanged to every renderer as its SelectionController.
     */
    private final SelectionController dataHolder;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    /**
     * The two ItemClickListener fields are passed unchanged to every renderer, so all four row
     * styles share the same item click handling.
     */
    private final ItemClickListener<ClickableMailHolder> primaryCache;
    private final ItemClickListener<ClickableMailHolder> secondaryCache;
    /**
     * Shared by every bindFolder call, both to look up folders and to read the current folder id.
     */
    private final CommonDataManager dataManager;
    /**
     * Used only as the first argument of getFolder in bindFolder.
     */
    private final AccessCallBackHolder dataSource;

    public ThreadMessageViewFactory(Context context, SelectionController dataHolder, AccessCallBackHolder dataSource, View.OnClickListener clickListener, View.OnLongClickListener longClickListener,
                                  ItemClickListener<ClickableMailHolder> cacheClickListener, ItemClickListener<ClickableMailHolder> mgetClickListener) {
        // The two item click listeners are stored in parameter order, the first as primaryCache
        // and the second as secondaryCache, matching the thread factory.
        this.context = context;
        this.dataHolder = dataHolder;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.primaryCache = cacheClickListener;
        this.secondaryCache = mgetClickListener;
        this.dataSource = dataSource;
        // Resolved once here, so folder lookups in bindFolder reuse this instance for every row.
        dataManager = CommonDataManager.getInstance(context);
    }

    @Override
    public ItemRenderer createAvatarsItem() {
        // Avatar row: the base class binds the row, then the snippet and folder label are written
        // over it; the snippet is set by hand because this base class does not bind it.
        return new AvatarItemRenderer<SnippetFolderViewHolder, MailMessage>(context, dataHolder,
                clickListener, longClickListener, primaryCache, secondaryCache) {
            @Override
            public int getLayoutId() {
                // Each style has its own layout, but createViewHolder builds the same
                // SnippetFolderViewHolder for all four, so every layout must suit that holder.
                return R.layout.thread_mail_list_item_avatars;
            }

            // The snippet is set before the folder label, and both run after super so these values
            // are not overwritten by the base binding.
            public void bindItem(View view, ImageMailHolder<SnippetFolderViewHolder, MailMessage> item,
                                 MailMessage itemData, int position) {
                super.bindItem(view, item, itemData, position);
                bindSnippet(item, itemData);
                bindFolder(item, itemData);
            }

            // A locked row shows a fixed placeholder in the snippet view instead of message text,
            // and always hides the folder label so no folder name is shown.
            @Override
            public void bindLocked(final View rootView, ImageMailHolder<SnippetFolderViewHolder, MailMessage> viewHolder,
                                   MailMessage data, int position) {
                super.bindLocked(rootView, viewHolder, data, position);
                // Both calls run after super, so they are the last writes to the snippet and
                // folder views in a locked bind.
                showProtectedFolder(viewHolder);
                hideFolderLabel(viewHolder);
            }

            // Left empty on purpose in all four renderers, so any text already in the subject view
            // of a reused holder stays as it is.
            @Override
            public void bindSubject(ClickableMailHolder<SnippetFolderViewHolder, MailMessage> itemHolder, MailMessage itemData) {
            }

            @Override
            protected String getSenderName(MailMessage item) {
                // Every sender getter reads getParsedFrom() without a null check, so each message
                // must carry a parsed From value.
                return item.getParsedFrom().getName();
            }

            @Override
            protected String getSenderEmail(MailMessage item) {
                // Name, address, address list and concise text all come from the same parsed From
                // value, so every row is labelled by its sender.
                return item.getParsedFrom().getEmail();
            }

            @Override
            protected List<String> getEmails(MailMessage item) {
                return item.getParsedFrom().getEmails();
            }

            @Override
            protected String getConciseAddress(MailMessage item) {
                // getContext comes from the base renderer; the concise text is built on each call
                // and is not cached here.
                return item.getParsedFrom().getAddrsConcise(getContext());
            }
        };
    }

    @Override
    public ItemRenderer createItem() {
        // Plain row: binds the same way as the avatar row, with the snippet set by hand and then
        // the folder label.
        return new MailItemListAdapter<SnippetFolderViewHolder, MailMessage>(context, dataHolder,
                clickListener, longClickListener, primaryCache, secondaryCache) {
            @Override
            public int getLayoutId() {
                return R.layout.thread_mail_list_item;
            }

            // The plain row follows the avatar row step for step: base binding, then the snippet,
            // then the folder label.
            public void bindItem(View view, ClickableMailHolder<SnippetFolderViewHolder, MailMessage> viewHolder,
                                  MailMessage data, int position) {
                super.bindItem(view, viewHolder, data, position);
                bindSnippet(viewHolder, data);
                // The cast matches the declared parameter type; it does not change which holder is
                // used.
                bindFolder(viewHolder, data);
            }

            @Override
            public void bindLocked(View view, ClickableMailHolder<SnippetFolderViewHolder, MailMessage> viewHolder, MailMessage data, int position) {
                // Locked plain rows get the same placeholder and hidden label as locked avatar
                // rows.
                super.bindLocked(view, viewHolder, data, position);
                showProtectedFolder(viewHolder);
                hideFolderLabel(viewHolder);
            }

            @Override
            public void bindSubject(ClickableMailHolder<SnippetFolderViewHolder, MailMessage> itemHolder, MailMessage itemData) {
            }

            @Override
            protected String getSenderName(MailMessage item) {
                return item.getParsedFrom().getName();
            }

            @Override
            protected String getSenderEmail(MailMessage item) {
                return item.getParsedFrom().getEmail();
            }

            @Override
            protected List<String> getEmails(MailMessage item) {
                return item.getParsedFrom().getEmails();
            }

            @Override
            protected String getConciseAddress(MailMessage item) {
                return item.getParsedFrom().getAddrsConcise(getContext());
            }
        };
    }

    @Override
    public ItemRenderer createSnippetsAvatarsItem() {
        // The snippet-avatar base class binds the snippet itself, so this renderer adds only the
        // folder label.
        return new SnippetAvatarRenderer<SnippetFolderViewHolder, MailMessage>(context,
                dataHolder, clickListener, longClickListener, primaryCache, secondaryCache) {
            @Override
            public int getLayoutId() {
                return R.layout.thread_mail_list_item_snippets_avatars;
            }

            @Override
            public void bindItem(View view, SnippetMailHolder<SnippetFolderViewHolder, MailMessage> itemHolder, MailMessage itemData, int position) {
                super.bindItem(view, itemHolder, itemData, position);
                bindFolder(itemHolder, itemData);
            }

            @Override
            public void bindLocked(View view, SnippetMailHolder<SnippetFolderViewHolder, MailMessage> viewHolder, MailMessage data, int position) {
                // Writes the placeholder into snippetView after the base locked binding has run,
                // then hides the label.
                super.bindLocked(view, viewHolder, data, position);
                showProtectedFolder(viewHolder);
                hideFolderLabel(viewHolder);
            }

            @Override
            public void bindSubject(ClickableMailHolder<SnippetFolderViewHolder, MailMessage> itemHolder, MailMessage itemData) {
            }

            @Override
            protected String getSenderName(MailMessage item) {
                return item.getParsedFrom().getName();
            }

            @Override
            protected String getSenderEmail(MailMessage item) {
                return item.getParsedFrom().getEmail();
            }

            @Override
            protected List<String> getEmails(MailMessage item) {
                return item.getParsedFrom().getEmails();
            }

            @Override
            protected String getConciseAddress(MailMessage item) {
                return item.getParsedFrom().getAddrsConcise(getContext());
            }
        };
    }

    @Override
    public ItemRenderer createSnippetsItem() {
        // In this style the extra binding runs from bindSnippet and bindProtectedSnippet, not from
        // bindItem, so the folder label follows the snippet binding.
        return new SnippetMailItemAdapter<SnippetFolderViewHolder, MailMessage>(context, dataHolder,
                clickListener, longClickListener, primaryCache, secondaryCache) {
            @Override
            public int getLayoutId() {
                return R.layout.thread_mail_list_item_snippets;
            }

            @Override
            public void bindItem(View view, SubjectMailHolder<SnippetFolderViewHolder, MailMessage> itemHolder,
                                       MailMessage itemData, int position) {
                // Only the folder label is added here; no bindSnippet call appears in this
                // renderer, so the snippet view shows whatever the base class binds.
                super.bindItem(view, itemHolder, itemData, position);
                bindFolder(itemHolder, itemData);
            }

            @Override
            public void bindLocked(final View rootView, SubjectMailHolder<SnippetFolderViewHolder, MailMessage> holder,
                                                MailMessage data, int position) {
                // Locked rows in this style end the same way as in the other three: placeholder
                // text, then a hidden label.
                super.bindLocked(rootView, holder, data, position);
                showProtectedFolder(holder);
                hideFolderLabel(holder);
            }

            @Override
            public void bindSubject(ClickableMailHolder<SnippetFolderViewHolder, MailMessage> itemHolder, MailMessage itemData) {
            }

            @Override
            protected String getSenderName(MailMessage item) {
                return item.getParsedFrom().getName();
            }

            @Override
            protected String getSenderEmail(MailMessage item) {
                return item.getParsedFrom().getEmail();
            }

            @Override
            protected List<String> getEmails(MailMessage item) {
                return item.getParsedFrom().getEmails();
            }

            @Override
            protected String getConciseAddress(MailMessage item) {
                return item.getParsedFrom().getAddrsConcise(getContext());
            }
        };
    }

    @Override
    public MailItemViewHolder createViewHolder(ViewGroup parent) {
        // Every renderer from this factory is typed on SnippetFolderViewHolder, so the holder
        // built here must stay that type or the snippetView and folderView lookups fail.
        return new SnippetFolderViewHolder(parent);
    }

    /**
     * Rows are reused, so the label is hidden on every locked bind; otherwise a folder name from
     * an earlier row could remain.
     */
    private void hideFolderLabel(ClickableMailHolder<SnippetFolderViewHolder, MailMessage> holder) {
        holder.itemHolder.folderView.setVisibility(View.GONE);
    }

    private void showProtectedFolder(ClickableMailHolder<SnippetFolderViewHolder, MailMessage> holder) {
        // Every locked message gets the same fixed string, which replaces whatever snippet the
        // reused row showed.
        holder.itemHolder.snippetView.setText(context.getString(R.string.message_in_protected_folder));
    }

    /**
     * Sets the snippet text of the message, with no fallback of its own when the snippet is empty.
     */
    private void bindSnippet(ClickableMailHolder<SnippetFolderViewHolder, MailMessage> holder, MailMessage itemData) {
        // A null snippet is passed straight to setText, and TextView shows it as empty text.
        holder.itemHolder.snippetView.setText(itemData.getSnippet());
    }

    /**
     * Shows the folder name only when the message is outside the current folder, the folder is
     * found, and its name is not empty; in every other case the label is set to GONE, so a reused
     * row never keeps a stale label.
     */
    private void bindFolder(ClickableMailHolder<SnippetFolderViewHolder, MailMessage> holder, MailMessage itemData) {
        // May return null for an unknown folder id; the check below handles that.
        MailBoxFolder folder = dataManager.getFolder(dataSource, itemData.getFolderId());
        // The name is tested with getName() but shown with getName(context), so the text on screen
        // can differ from the value that was checked.
        if (itemData.getFolderId() != dataManager.getCurrentFolderId() && folder != null && !TextUtils.isEmpty(folder.getName())) {
            // Example: a message in folder 5, viewed while folder 0 is current, whose folder is
            // found with a non-empty name, shows the label; the same message viewed with folder 5
            // current hides it.
            holder.itemHolder.folderView.setVisibility(View.VISIBLE);
            holder.itemHolder.folderView.setText(folder.getName(context));
        } else {
            // One branch covers three cases: the message is in the current folder, the folder is
            // not found, or the folder name is empty.
            holder.itemHolder.folderView.setVisibility(View.GONE);
        }
    }
}
