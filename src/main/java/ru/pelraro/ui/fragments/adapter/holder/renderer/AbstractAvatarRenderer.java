/*
 * Renderer base for mail rows that show an avatar in the checkbox slot. At holder init it wires
 * that view, and on reset it clears it. On bind it shows either a conversation icon or the
 * sender's loaded avatar; on locked rows it shows an access-denied icon. Check state is drawn on
 * the same view: highlighted while selection mode is on, and checked when the item is pinned.
 */
package ru.pelraro.ui.fragments.adapter.holder.renderer;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.imageloader.ImageLoadApi;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.AvatarBorderDecorator;
import ru.pelraro.ui.fragments.adapter.holder.ImageMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.SelectionController;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;
import ru.pelraro.ui.fragments.view.FramedImageView;
import ru.pelraro.ui.fragments.view.HighlightedRoundedImageView;

abstract class AbstractAvatarRenderer<T extends MailItemViewHolder, V extends MailItem<?>, H extends ImageMailHolder<T, V>> extends AbstractMailItemAdapter<T, V, H> {

    public AbstractAvatarRenderer(Context context,
                                  SelectionController<V> selectionController,
                                  View.OnClickListener clickListener,
                                  View.OnLongClickListener longClickListener) {
        super(context, selectionController, clickListener, longClickListener);
    }

    @Override
    public void initHolder(H holder, View rootView) {
        super.initHolder(holder, rootView);
        // the checkbox view also shows the avatar
        holder.avatar = (FramedImageView) rootView.findViewById(R.id.checkbox);

        // init is called right after the lookup, so the view is prepared before any bind sets an
        // image on it.
        holder.avatar.init();
    }

    @Override
    public void resetHolder(H holder) {
        // Clearing the drawable stops a recycled row from showing the previous item's avatar while
        // the new one loads.
        holder.avatar.setImageDrawable(null);
    }

    public void bindItem(View convertView, H holder, V item, int position) {
        super.bindItem(convertView, holder, item, position);
        int emailsCount = getEmails(item).size();
        // More than one address, for example two emails, marks a conversation, so a fixed icon
        // replaces the per-sender avatar. One or zero addresses load the sender's avatar.
        if (emailsCount > 1) {
            holder.avatar.setImageResource(R.drawable.avatar_conversation);
        } else {
            bindAvatar(holder, item);
        }
        // The light gray border is applied after either image choice, so it frames the
        // conversation icon and the sender avatar alike.
        applyPlaceholder(holder);
    }

    private void applyPlaceholder(H mailHolder) {
        AvatarBorderDecorator avatarBorderDecorator = AvatarBorderDecorator.create(mailHolder.avatar,
                ContextCompat.getColor(mailHolder.avatar.getContext(), R.color.light_gray));
        avatarBorderDecorator.applyBorder();
    }

    @Override
    public void bindLocked(View convertView, H holder, V item, int position) {
        super.bindLocked(convertView, holder, item, position);
        holder.avatar.setImageResource(R.drawable.ic_list_access_denied_small);
    }

    public void bindAvatar(H holder, V item) {
        final String email = getSenderEmail(item);
        final String name = getSenderName(item);
        ImageLoadApi urlProvider = getImageLoader().getAccountLoader(email);
        // The cache key is the avatar URL built from name, email and the loader's size. It is
        // memoized in the string cache, so repeated binds of the same sender skip rebuilding it.
        String cacheKey = getStringCache().getFormattedText(getContext(), name, email, urlProvider.getSize());
        urlProvider.displayWithCrossFade(holder.avatar, name, getContext(), cacheKey);
    }

    @Override
    void bindCheckState(View convertView, H holder, V item, boolean animated) {
        HighlightedRoundedImageView checker = (HighlightedRoundedImageView) holder.itemHolder.checkboxView;
        boolean isPinned = getSelector().isPinned(item.getId().toString());
        // Only unpinned rows are highlighted while selection is active; pinned rows show the
        // checked state instead.
        checker.setHighlighted(!isPinned && getSelector().isSelectionActive());

        checker.setChecked(isPinned, animated);
    }

}
