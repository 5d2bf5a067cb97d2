/*
 * Builds the four row renderers for a list of single mail messages, one for each mix of avatar and
 * snippet holders, plus the item view holder they share. Each renderer is an anonymous subclass of
 * a stock renderer. Its untyped bind hooks cast the holder and item to concrete types and forward
 * to typed overloads, which run the superclass binding and then call back into the factory for the
 * folder label, sender text and avatar. All renderers share the factory's context, selection
 * controller and listeners, and every folder lookup goes through one data manager fetched in the
 * constructor.
 */
package ru.pelraro.ui.fragments.adapter.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.holder.ClickableMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.ImageMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.SelectionController;
import ru.pelraro.ui.fragments.adapter.holder.SnippetMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.SubjectMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.renderer.AvatarItemRenderer;
import ru.pelraro.ui.fragments.adapter.holder.renderer.ItemRenderer;
import ru.pelraro.ui.fragments.adapter.holder.renderer.MailItemListAdapter;
import ru.pelraro.ui.fragments.adapter.holder.renderer.SnippetAvatarRenderer;
import ru.pelraro.ui.fragments.adapter.holder.renderer.SnippetMailItemAdapter;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.FolderViewHolder;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;

public class MailMessageViewFactory implements ViewFactory {

    private final Context context;
    private final SelectionController source;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    /**
     * firstSink and secondSink are passed unchanged into every renderer; the factory itself never
     * calls them.
     */
    private final ItemClickListener<ClickableMailHolder> firstSink;
    private final ItemClickListener<ClickableMailHolder> secondSink;
    /**
     * Resolves a message's folder id to a MailBoxFolder in bindFolder; it is the only field not
     * taken from constructor arguments.
     */
    private final CommonDataManager dataManager;
    /**
     * Handed to every folder lookup together with the message's folder id.
     */
    private final AccessCallBackHolder folderManager;

    public MailMessageViewFactory(Context context, SelectionController source, AccessCallBackHolder folderManager, View.OnClickListener clickListener,
                                  View.OnLongClickListener longClickListener, ItemClickListener<ClickableMailHolder> firstSink,
                                  ItemClickListener<ClickableMailHolder> secondSink) {
        this.context = context;
        this.source = source;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.firstSink = firstSink;
        this.secondSink = secondSink;
        this.folderManager = folderManager;
        // Obtained from getInstance for the given context rather than passed in by the caller.
        dataManager = CommonDataManager.getInstance(context);
    }

    @Override
    public MailItemViewHolder createViewHolder(ViewGroup parent) {
        // Returns a FolderViewHolder, the item-holder type named by the typed bind overloads,
        // whose folderView bindFolder fills.
        return new FolderViewHolder(parent);
    }

    @Override
    public ItemRenderer createAvatarsItem() {
        // Avatar renderer: every untyped hook narrows to ImageMailHolder and MailMessage and ends
        // in the typed overloads at the bottom of this class.
        return new AvatarItemRenderer(context, source, clickListener, longClickListener, firstSink, secondSink) {
            @Override
            public void bindItem(View itemView, ImageMailHolder holder, MailItem item, int checked) {
                // Forwards to the typed bindItem below; the MailMessage cast throws
                // ClassCastException if the renderer is handed any other kind of MailItem.
                bindItem(itemView, holder, (MailMessage) item, checked);
            }

            @Override
            public void bindAvatar(ImageMailHolder holder, MailItem item) {
                bindAvatar(holder, (MailMessage) item);
            }

            @Override
            public void bindItem(View itemView, Object holder, Object item, int checked) {
                // The Object-typed hook casts both arguments, so the holder must be an
                // ImageMailHolder and the item a MailMessage.
                bindItem(itemView, (ImageMailHolder) holder, (MailMessage) item, checked);
            }

            @Override
            public void bindItem(View itemView, ClickableMailHolder holder, MailItem item, int checked) {
                // A ClickableMailHolder that reaches this renderer must be an ImageMailHolder, or
                // the cast throws.
                bindItem(itemView, (ImageMailHolder) holder, (MailMessage) item, checked);
            }

            @Override
            public void bindSender(ClickableMailHolder holder, MailItem item) {
                bindSender((ImageMailHolder) holder, (MailMessage) item);
            }

            public void bindAvatar(ImageMailHolder holder, MailMessage message) {
                // The renderer supplies its image loader, and loadAvatar keys it by the sender's
                // address.
                MailMessageViewFactory.this.loadAvatar(getImageLoader(), holder, message);
            }

            public void bindSender(ImageMailHolder holder, MailMessage message) {
                MailMessageViewFactory.this.bindSender(holder, message);
            }

            public void bindItem(View itemView, ImageMailHolder<FolderViewHolder, MailMessage> holder,
                                 MailMessage message, int checked) {
                // Stock fields are bound first, and the folder label is set after them for the
                // same row.
                super.bindItem(itemView, holder, message, checked);
                MailMessageViewFactory.this.bindFolder(holder, message);
            }
        };
    }

    @Override
    public ItemRenderer createItem() {
        // Plain renderer: only the item and sender hooks are overridden, so no avatar is loaded by
        // this factory for these rows.
        return new MailItemListAdapter(context, source, clickListener, longClickListener, firstSink, secondSink) {
            @Override
            public void bindItem(View itemView, Object holder, Object item, int checked) {
                // Both arguments are cast, so this renderer must only receive ClickableMailHolder
                // holders and MailMessage items.
                bindItem(itemView, (ClickableMailHolder) holder, (MailMessage) item, checked);
            }

            @Override
            public void bindItem(View itemView, ClickableMailHolder holder, MailItem item, int checked) {
                bindItem(itemView, holder, (MailMessage) item, checked);
            }

            @Override
            public void bindSender(ClickableMailHolder holder, MailItem item) {
                bindSender(holder, (MailMessage) item);
            }

            public void bindSender(ClickableMailHolder holder, MailMessage message) {
                MailMessageViewFactory.this.bindSender(holder, message);
            }

            public void bindItem(View itemView, ClickableMailHolder<FolderViewHolder, MailMessage> holder,
                                 MailMessage message, int checked) {
                // Base binding first, then the folder label taken from the message's folder id.
                super.bindItem(itemView, holder, message, checked);
                MailMessageViewFactory.this.bindFolder(holder, message);
            }
        };
    }

    @Override
    public ItemRenderer createSnippetsAvatarsItem() {
        // Same forwarding scheme with SnippetMailHolder as the concrete holder; any
        // ImageMailHolder or ClickableMailHolder passed in must in fact be a SnippetMailHolder.
        return new SnippetAvatarRenderer(context, source, clickListener, longClickListener, firstSink, secondSink) {
            @Override
            public void bindItem(View itemView, ImageMailHolder holder, MailItem item, int checked) {
                bindItem(itemView, (SnippetMailHolder) holder, (MailMessage) item, checked);
            }

            @Override
            public void bindItem(View itemView, SnippetMailHolder holder, MailItem item, int checked) {
                bindItem(itemView, holder, (MailMessage) item, checked);
            }

            @Override
            public void bindAvatar(ImageMailHolder holder, MailItem item) {
                bindAvatar((SnippetMailHolder) holder, (MailMessage) item);
            }

            @Override
            public void bindItem(View itemView, Object holder, Object item, int checked) {
                bindItem(itemView, (SnippetMailHolder) holder, (MailMessage) item, checked);
            }

            @Override
            public void bindItem(View itemView, ClickableMailHolder holder, MailItem item, int checked) {
                bindItem(itemView, (SnippetMailHolder) holder, (MailMessage) item, checked);
            }

            @Override
            public void bindSender(ClickableMailHolder holder, MailItem item) {
                bindSender((SnippetMailHolder) holder, (MailMessage) item);
            }

            public void bindAvatar(SnippetMailHolder holder, MailMessage message) {
                // The avatar is drawn through the factory's loadAvatar, so snippet rows and plain
                // avatar rows look up avatars the same way.
                MailMessageViewFactory.this.loadAvatar(getImageLoader(), holder, message);
            }

            public void bindSender(SnippetMailHolder holder, MailMessage message) {
                MailMessageViewFactory.this.bindSender(holder, message);
            }

            public void bindItem(View itemView, SnippetMailHolder<FolderViewHolder, MailMessage> holder,
                                 MailMessage message, int checked) {
                super.bindItem(itemView, holder, message, checked);
                // The folder label is applied after the snippet renderer's own binding.
                MailMessageViewFactory.this.bindFolder(holder, message);
            }
        };
    }

    @Override
    public ItemRenderer createSnippetsItem() {
        // Snippet renderer without an avatar hook; holders are narrowed to SubjectMailHolder
        // before the typed overloads run.
        return new SnippetMailItemAdapter(context, source, clickListener, longClickListener, firstSink, secondSink) {
            @Override
            public void bindItem(View itemView, SubjectMailHolder holder, MailItem item, int checked) {
                bindItem(itemView, holder, (MailMessage) item, checked);
            }

            @Override
            public void bindItem(View itemView, Object holder, Object item, int checked) {
                // Casts the holder to SubjectMailHolder and the item to MailMessage; either cast
                // throws for another type.
                bindItem(itemView, (SubjectMailHolder) holder, (MailMessage) item, checked);
            }

            @Override
            public void bindItem(View itemView, ClickableMailHolder holder, MailItem item, int checked) {
                bindItem(itemView, (SubjectMailHolder) holder, (MailMessage) item, checked);
            }

            @Override
            public void bindSender(ClickableMailHolder holder, MailItem item) {
                bindSender((SubjectMailHolder) holder, (MailMessage) item);
            }

            public void bindSender(SubjectMailHolder holder, MailMessage message) {
                MailMessageViewFactory.this.bindSender(holder, message);
            }

            public void bindItem(View itemView, SubjectMailHolder<FolderViewHolder, MailMessage> holder,
                                 MailMessage message, int checked) {
                super.bindItem(itemView, holder, message, checked);
                // The folder label is set last, after the subject and sender fields from the stock
                // binding.
                MailMessageViewFactory.this.bindFolder(holder, message);
            }
        };
    }

    // Author if set, otherwise "Name <email>" or the bare e-mail of the sender
    private String getSenderName(MailMessage message) {
        String sender;
        // TextUtils.isEmpty treats null and "" alike, so a null author falls through to the parsed
        // From address.
        if (!TextUtils.isEmpty(message.getAuthor())) {
            sender = message.getAuthor();
        } else {
            if (!TextUtils.isEmpty(message.getParsedFrom().getName())) {
                sender = message.getParsedFrom().getName() + " <" + message.getParsedFrom().getEmail() + ">";
            } else {
                sender = message.getParsedFrom().getEmail();
            }
        }
        return sender;
    }

    /**
     * The folder comes from getFolder; a null result or one with an empty name hides
     * the label (GONE, so it takes no space) instead of leaving stale text from a recycled row.
     */
    private void bindFolder(ClickableMailHolder<FolderViewHolder, MailMessage> holder,
                            MailMessage message) {
        // The lookup runs on every bind of the row, using the folder manager held by the factory.
        MailBoxFolder folder = dataManager.getFolder(folderManager, message.getFolderId());
        // The label is shown only when a folder was found and its plain getName() is non-empty.
        if (folder != null && !TextUtils.isEmpty(folder.getName())) {
            holder.itemHolder.folderView.setVisibility(View.VISIBLE);
            // Visibility is decided on getName(), but the visible text comes from
            // getName(context).
            holder.itemHolder.folderView.setText(folder.getName(context));
        } else {
            holder.itemHolder.folderView.setVisibility(View.GONE);
        }
    }

    private void bindSender(ClickableMailHolder holder, MailMessage message) {
        String sender = getSenderName(message);
        // senderView is overwritten on each bind, so a recycled row never keeps an earlier sender.
        holder.itemHolder.senderView.setText(sender);
    }

    private void loadAvatar(ImageLoaderRepository loader, ImageMailHolder holder,
                            MailMessage mailMessage) {
        // The loader is picked by the sender's e-mail; the display name and context go to
        // displayWithCrossFade with the avatar view, and the last argument is null.
        loader.getAccountLoader(mailMessage.getParsedFrom().getEmail())
                .displayWithCrossFade(holder.avatar, mailMessage.getParsedFrom().getName(), context, null);
    }
}
