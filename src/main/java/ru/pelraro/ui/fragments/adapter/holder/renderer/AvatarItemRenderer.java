/*
 * Concrete avatar renderer for the plain avatar list layout. It supplies the layout id and builds
 * ImageMailHolder instances, passing along the two item click handlers it received so each holder
 * can report clicks and long clicks. All binding and avatar logic comes from
 * AbstractAvatarRenderer, which also receives the View listeners.
 */
package ru.pelraro.ui.fragments.adapter.holder.renderer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.holder.ClickableMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.ImageMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.SelectionController;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;

public class AvatarItemRenderer<T extends MailItemViewHolder, V extends MailItem<?>> extends AbstractAvatarRenderer<T, V, ImageMailHolder<T, V>> {

    /**
     * Stored only to hand to each new holder; these handlers are separate from the View listeners
     * given to the superclass.
     */
    private final ItemClickListener<? extends ClickableMailHolder> clickHandler;
    private final ItemClickListener<? extends ClickableMailHolder> longClickHandler;

    public AvatarItemRenderer(Context context, SelectionController<V> selectionController,
                              View.OnClickListener clickListener,
                              View.OnLongClickListener longClickListener,
                              ItemClickListener<? extends ClickableMailHolder> clickHandler,
                              ItemClickListener<? extends ClickableMailHolder> longClickHandler) {
        super(context, selectionController, clickListener, longClickListener);
        this.clickHandler = clickHandler;
        this.longClickHandler = longClickHandler;
    }

    @Override
    public ImageMailHolder<T, V> createHolder(ViewGroup parent, T itemHolder) {
        // Each call creates a new holder, and every holder this renderer creates shares the same
        // two handlers.
        return new ImageMailHolder<>(parent, itemHolder, clickHandler, longClickHandler);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mail_list_item_avatars;
    }
}
