/*
 * Feeds a RecyclerView with media thumbnails followed by one trailing action cell, or with one
 * permission cell while access is denied. Layout resource ids double as view types, so
 * onCreateViewHolder inflates the type directly and picks the holder class from it. Binding sets a
 * thumbnail cell's size, orientation and video duration, then hands image loading to the
 * FilePickerView along with a ThumbnailImageBinder. Clicks from both holder kinds go back to that
 * same FilePickerView. A payload such as "checked" from notifyItemChecked makes a rebind refresh
 * only the check mark.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.filemanager.widget.CheckableView;
import ru.pelraro.ui.fragments.view.ScalingImageView;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both maximum bounds are passed to loadThumbnail on every full bind; thumbnailMaxWidth also
     * goes to ThumbnailImageBinder.
     */
    private int thumbnailMaxHeight;
    private int thumbnailMaxWidth;
    /**
     * Passed with thumbnailMaxWidth to each ThumbnailImageBinder.
     */
    private final int thumbnailMinWidth;
    /**
     * When true, the whole list collapses to one permission cell, whatever thumbnails holds.
     */
    private boolean permissionDenied;
    /**
     * Null until setThumbnails runs; getItemCount then reports 0, so no other method reads it.
     */
    private List<ThumbnailViewModel> thumbnails;

    private FilePickerView pickerListener;

    public ThumbnailAdapter(Context context, FilePickerView fileManagerView) {
        Resources resources = context.getResources();
        this.thumbnailMaxHeight = resources.getDimensionPixelSize(R.dimen.thumbnail_max_height);
        this.thumbnailMaxWidth = resources.getDimensionPixelSize(R.dimen.thumbnail_max_width);
        this.thumbnailMinWidth = resources.getDimensionPixelSize(R.dimen.thumbnail_min_width);
        this.pickerListener = fileManagerView;
        // Stable ids require getItemId to give each cell a lasting id: model ids for thumbnails,
        // fixed constants for the special cells.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id from getItemViewType, so it can be inflated as is.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // The permission, empty and open-all-media layouts all share ActionViewHolder.
        return viewType == R.layout.thumbnail_item ? new ThumbnailViewHolder(view) : new ActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty payload list selects the full bind path.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    /**
     * The list is stored by reference, so later removals the caller makes must be reported through
     * notifyItemRemovedAt.
     */
    public void setThumbnails(@NonNull List<ThumbnailViewModel> thumbnails) {
        this.thumbnails = thumbnails;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Action cells carry no model data; their clicks are wired in ActionViewHolder.
        if (holder.getItemViewType() == R.layout.thumbnail_item) {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
            ThumbnailViewModel model = thumbnails.get(position);
            // The check state is set on every bind, including partial ones.
            viewHolder.checkableView.setChecked(model.isSelected());
            // Any non-empty payload skips the image work, so toggling selection neither reloads
            // nor blanks the thumbnail.
            if (payloads.isEmpty()) {
                viewHolder.getAspectLayout().setTargetSize(model.getDimensions());
                viewHolder.getThumbnailImage().setOrientation(model.getOrientation());
                viewHolder.getThumbnailImage().setDimensions(model.getDimensions());
                // A recycled holder would otherwise keep showing the previous item's image until
                // the new load completes.
                viewHolder.getThumbnailImage().setImageDrawable(null);
                if (viewHolder.getThumbnailImage().getBackground() != null) {
                    viewHolder.getThumbnailImage().setBackgroundDrawable(null);
                }
                bindDuration(model, viewHolder);
                // The image arrives later through the binder, which gets the holder and the
                // minimum and maximum widths.
                pickerListener.loadThumbnail(model, viewHolder.getThumbnailImage(),
                    thumbnailMaxWidth, thumbnailMaxHeight,
                    new ThumbnailImageBinder(viewHolder, thumbnailMinWidth, thumbnailMaxWidth));
            }
        }
    }

    private void bindDuration(ThumbnailViewModel model, ThumbnailViewHolder holder) {
        // A positive timestamp is shown as a video length in seconds; zero or less hides the video
        // icon.
        if (model.getTimestamp() > 0) {
            holder.videoIcon.setVisibility(View.VISIBLE);
            holder.videoDuration.setText(formatDuration(model.getTimestamp()));
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Example under an hour: 125 seconds gives hours 0 and minutes 2, so "2:" is built, then
     * seconds 125 - 120 = 5 is padded to "05", giving "2:05"; minutes are never padded.
     */
    private String formatDuration(long durationInSeconds) {
        StringBuilder builder = new StringBuilder();

        long hours = TimeUnit.SECONDS.toHours(durationInSeconds);
        long minutes = TimeUnit.SECONDS.toMinutes(durationInSeconds);
        if (hours > 0) {
            builder.append(hours).append(':');
        }
        builder.append(minutes - TimeUnit.HOURS.toMinutes(hours)).append(':');

        long seconds = durationInSeconds - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);

        // Keeps seconds two digits wide, so 5 becomes "05".
        if (seconds < 10) {
            builder.append('0');
        }

        return builder.append(seconds).toString();
    }

    /**
     * Triggers a full refresh because the item count and every view type change.
     */
    public void setPermissionDenied(boolean permissionDenied){
        this.permissionDenied = permissionDenied;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Fixed ids for the permission, empty and "open all media" items
        if (permissionDenied) {
            return 2131493304L;
        }
        if (thumbnails.isEmpty()) {
            return 2131493301L;
        }
        // Positions below the list size are thumbnails; the one position past them is the
        // open-all-media cell.
        if (position < thumbnails.size()) {
            return thumbnails.get(position).getId();
        }
        return 2131493303L;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in the same order as in getItemId and getItemCount: permission, then
        // empty, then the trailing cell.
        if (permissionDenied) {
            return R.layout.thumbnail_permission;
        }
        if (thumbnails.isEmpty()) {
            return R.layout.thumbnail_empty;
        }
        // This position exists only because getItemCount adds one to the list size.
        if (position == thumbnails.size()) {
            return R.layout.thumbnail_open_allmedia;
        }
        return R.layout.thumbnail_item;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only thumbnail holders hold a loaded drawable, which is dropped so the recycled view
        // keeps no image.
        if (holder.getItemViewType() == R.layout.thumbnail_item) {
            ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
            thumbnailViewHolder.thumbnailImage.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // Denied access shows just the permission cell.
        if (permissionDenied) {
            return 1;
        }
        if (thumbnails == null) {
            return 0;
        }
        // Example: 3 thumbnails give 4 items, positions 0 to 2 as thumbnails and 3 as
        // open-all-media; an empty list gives 1 item, the empty cell.
        return thumbnails.size() + 1;
    }

    /**
     * The "checked" payload routes the rebind to the partial path, which updates only
     * checkableView.
     */
    public void notifyItemChecked(int position) {
        notifyItemChanged(position, "checked");
    }

    /**
     * RecyclerView expects the backing list to already lack the item at that position.
     */
    public void notifyItemRemovedAt(int position) {
        notifyItemRemoved(position);
    }

    /**
     * Serves the permission, empty and open-all-media cells.
     */
    private class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View clickableView;

        ActionViewHolder(View itemView) {
            super(itemView);
            this.clickableView = itemView.findViewById(R.id.clickable_view);
            // A layout without clickable_view gets no click handling.
            if (clickableView != null) {
                clickableView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // The empty cell's type has no case, so clicks on it do nothing.
            switch (getItemViewType()) {
                case R.layout.thumbnail_open_allmedia:
                    pickerListener.onAttachRequested();
                break;
                case R.layout.thumbnail_permission:
                    pickerListener.showPermissionRationale();
                break;
            }
        }
    }

    /**
     * Holds the views for one thumbnail cell and reports taps to pickerListener.
     */
    class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ScalingImageView thumbnailImage;
        private CheckableView checkableView;
        private AspectRatioFrameLayout aspectLayout;
        private View videoIcon;
        private TextView videoDuration;

        ThumbnailViewHolder(View itemView) {
            super(itemView);

            thumbnailImage = (ScalingImageView) itemView.findViewById(R.id.thumbnail);
            checkableView = (CheckableView) itemView.findViewById(R.id.folder_foreground);
            aspectLayout = (AspectRatioFrameLayout) itemView.findViewById(R.id.aspect_layout);
            videoIcon = itemView.findViewById(R.id.video_icon);
            videoDuration = (TextView) itemView.findViewById(R.id.video_duration);
            thumbnailImage.enableScaling();
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while the item is being removed or laid out,
            // so such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                // The adapter does not flip model.isSelected itself; the listener receives the
                // position.
                pickerListener.onItemCountChanged(position);
            }
        }

        public AspectRatioFrameLayout getAspectLayout() {
            return aspectLayout;
        }

        public ScalingImageView getThumbnailImage() {
            return thumbnailImage;
        }
    }
}
