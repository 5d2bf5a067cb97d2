/*
 * Base RecyclerView adapter for attachment lists with two kinds of row: plain attachments (view
 * type 0) and money attachments (view type 1). getItemViewType picks the type from the item's
 * class, and onCreateViewHolder inflates the matching layout. onBindViewHolder then casts the item
 * to AttachInformation or AttachMoneyViewModel and passes it either to the shared binder or to the
 * subclass. Subclasses supply the plain-row holder and the money-row binding. The item list is
 * held by reference and can be swapped with setItems.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.ImageLoadingTasks;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.W, logTag = "AccountsAdapter")
public abstract class BaseAttachAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AttachViewBinder.BaseAttachViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((AttachViewBinder.BaseAttachViewHolder) holder);
    }

    /**
     * Callback given to money-row holders; it receives a row position.
     */
    public interface OnItemActionListener {
        void onItemAction(int position);
    }

    private static final Log log = Log.getLog(BaseAttachAdapter.class);

    protected final LayoutInflater inflater;
    private List<? extends AttachListItem> items;
    private final AttachViewBinder binder;
    private final OnItemActionListener listener;

    /**
     * The image loader is looked up once by key here and shared by every row through the binder.
     * The list is kept by reference, not copied.
     */
    public BaseAttachAdapter(Context context, List<? extends AttachListItem> items, String imageLoaderKey, OnItemActionListener listener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.binder = new AttachViewBinder(context, createImageLoader(context, imageLoaderKey));
        this.listener = listener;
    }

    /**
     * A subclass can override this to supply a different loader, but it runs from the constructor,
     * before the subclass's own fields are set.
     */
    protected ImageLoadingTasks createImageLoader(Context context, String imageLoaderKey) {
        return Locator.from(context).locate(ImageLoaderRepository.class).getLoader(imageLoaderKey);
    }

    /**
     * Type 0 gets the attach_item layout, and type 1 gets the attach_money_item layout with a
     * delete button added. Any other type throws. Each new holder's thumbnail state is reset
     * before its first bind.
     */
    public AttachViewBinder.BaseAttachViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        AttachViewBinder.BaseAttachViewHolder result;
        switch (viewType) {
            case 0:
                result = createAttachViewHolder(inflateAttachItem(inflater, parent));
                break;
            case 1:
                result = createMoneyViewHolder(DeleteButtonBinder.inflateDeleteButton(inflateMoneyItem(parent)));
                break;
            default:
                throw new IllegalArgumentException("wrong type");
        }
        result.thumbnail.resetState();
        return result;
    }

    private ViewGroup inflateMoneyItem(ViewGroup parent) {
        return (ViewGroup) inflater.inflate(R.layout.attach_money_item, parent, false);
    }

    /**
     * Clears the thumbnail drawable so a recycled row does not keep showing the previous image.
     */
    public void recycleViewHolder(AttachViewBinder.BaseAttachViewHolder holder) {
        super.onViewRecycled(holder);
        holder.thumbnail.setImageDrawable(null);
    }

    private ViewGroup inflateAttachItem(LayoutInflater inflater, ViewGroup parent) {
        return (ViewGroup) inflater.inflate(R.layout.attach_item, parent, false);
    }

    protected AttachViewBinder.MoneyViewHolder createMoneyViewHolder(ViewGroup view) {
        return new AttachViewBinder.MoneyViewHolder(view, listener);
    }

    /**
     * Dispatch relies on getItemViewType having mapped the item to the same type, so each cast
     * matches the class of the item at that position.
     */
    public void bindItem(AttachViewBinder.BaseAttachViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                bindAttachItem((AttachViewBinder.AttachViewHolder) holder, (AttachInformation) items.get(position));
                break;
            case 1:
                bindMoneyItem((AttachViewBinder.MoneyViewHolder) holder, (AttachMoneyViewModel) items.get(position));
                break;
            default:
                throw new IllegalArgumentException("wrong type");
        }
    }

    protected void bindAttachItem(AttachViewBinder.AttachViewHolder holder, AttachInformation item) {
        binder.bindHolder(holder, item);
    }

    abstract void bindMoneyItem(AttachViewBinder.MoneyViewHolder holder, AttachMoneyViewModel item);

    @Override
    public int getItemViewType(int position) {
        // Only AttachMoneyViewModel maps to type 1; every other item is treated as a plain attachment.
        return items.get(position) instanceof AttachMoneyViewModel ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setItems(List<? extends AttachListItem> attaches) {
        this.items = attaches;
        notifyDataSetChanged();
    }

    protected abstract AttachViewBinder.BaseAttachViewHolder createAttachViewHolder(ViewGroup view);

    public List<? extends AttachListItem> getItems() {
        return items;
    }

    public AttachListItem getItem(int position) {
        return items.get(position);
    }

    OnItemActionListener getListener() {
        return listener;
    }

    AttachViewBinder getBinder() {
        return binder;
    }

    /**
     * Ids are plain positions, so an item's id changes whenever the item moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
