/*
 * Shows the device's images in a three-column grid. onCreateView sets up the RecyclerView and the
 * done button, then loadThumbnails queries the thumbnails on a worker thread and posts the list
 * back to the main thread. ThumbnailAdapter binds each cell, loads its picture through
 * AsyncThumbnailLoaderImpl and toggles its choice through Selection. Selection keeps the chosen
 * files in the hosting GalleryActivity's set so the activity can return them, which means the
 * fragment must live inside a GalleryActivity.
 */
package ru.pelraro.filemanager;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.filemanager.loaders.AsyncThumbnailLoaderImpl;
import ru.pelraro.filemanager.loaders.ThumbnailCallback;
import ru.pelraro.filemanager.thumbsource.ContentProviderSource;
import ru.pelraro.filemanager.thumbsource.Thumbnail;

/**
 * The grid of the gallery: every image of the device, newest first, tapped to be chosen or left.
 * The layout holds the grid (recycler_view) inside a selector view that subclasses can use for
 * drag selection.
 */
public class GalleryMediaFragment extends Fragment {

    private static final int COLUMNS = 3;
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes, passed as the quota argument of every thumbnail load.
     */
    private static final long THUMBNAIL_MEMORY_QUOTA = 4 * 1024 * 1024;

    private final Selection selection = new Selection();
    private ThumbnailAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_media_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        // A new adapter per view, so a recreated view starts empty until its own load finishes.
        adapter = new ThumbnailAdapter(this);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GalleryActivity) getActivity()).finishWithSelection();
            }
        });
        loadThumbnails();
        return view;
    }

    private void loadThumbnails() {
        // The source gets the application context, so the worker thread holds no activity through
        // it.
        final ContentProviderSource source = new ContentProviderSource(getActivity().getApplicationContext(),
                ((GalleryActivity) getActivity()).getDataSource());
        // Posting to the main looper keeps adapter changes on the UI thread, which RecyclerView
        // requires.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getThumbnails returns the whole list at once, so it runs here rather than on the
                // UI thread.
                final List<Thumbnail> thumbnails = source.getThumbnails();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setThumbnails(thumbnails);
                    }
                });
            }
        }, "GalleryThumbnails").start();
    }

    public Selection getSelection() {
        return selection;
    }

    /**
     * The chosen files, shared with the hosting gallery activity.
     */
    public class Selection {

        /**
         * Relies on SelectedFileInfo equality by id, so a fresh object for the same image is
         * found.
         */
        public boolean isSelected(SelectedFileInfo fileInfo) {
            return ((GalleryActivity) getActivity()).getSelectedFiles().contains(fileInfo);
        }

        public void setSelected(SelectedFileInfo fileInfo, boolean selected) {
            if (selected) {
                ((GalleryActivity) getActivity()).getSelectedFiles().add(fileInfo);
            } else {
                ((GalleryActivity) getActivity()).getSelectedFiles().remove(fileInfo);
            }
        }

        /**
         * Shows how many files are chosen in the title.
         */
        public void onSelectionChanged() {
            int count = ((GalleryActivity) getActivity()).getSelectedFiles().size();
            // The title shows the count, e.g. "3" for three files, and null when nothing is
            // chosen.
            getActivity().setTitle(count > 0 ? String.valueOf(count) : null);
        }
    }

    /**
     * Static, so it reaches the fragment only through its field and is not tied to an outer
     * instance.
     */
    public static class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.Holder> {

        private final GalleryMediaFragment fragment;
        private List<Thumbnail> thumbnails = new ArrayList<>();

        ThumbnailAdapter(GalleryMediaFragment fragment) {
            this.fragment = fragment;
            // Ids are the media store ids, which lets RecyclerView keep cells across
            // notifyDataSetChanged.
            setHasStableIds(true);
        }

        void setThumbnails(List<Thumbnail> thumbnails) {
            // The list is replaced, not copied; the adapter keeps the worker's list.
            this.thumbnails = thumbnails;
            notifyDataSetChanged();
        }

        public Thumbnail getThumbnail(int position) {
            return thumbnails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return thumbnails.get(position).getId();
        }

        @Override
        public int getItemCount() {
            return thumbnails.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // Height is a third of the grid width, e.g. 1080 px wide gives 360 px cells. Before
            // the grid is measured it falls back to WRAP_CONTENT.
            int size = parent.getMeasuredWidth() > 0 ? parent.getMeasuredWidth() / COLUMNS : ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final Thumbnail thumbnail = thumbnails.get(position);
            final ImageView view = (ImageView) holder.itemView;
            // Cleared first, or a recycled cell would show its previous image until the new load
            // returns.
            view.setImageDrawable(null);
            view.setActivated(fragment.getSelection().isSelected(SelectedFileInfo.fromThumbnail(thumbnail)));
            // The requested size is the cell height; WRAP_CONTENT is negative (-2), so an
            // unmeasured cell asks for 1 x 1.
            int size = Math.max(1, view.getLayoutParams().height);
            AsyncThumbnailLoaderImpl.getInstance(view.getContext()).loadThumbnail(thumbnail, view, size, size,
                    new ThumbnailCallback<ImageView>() {
                        @Override
                        public void onThumbnailLoaded(@Nullable BitmapDrawable drawable, Thumbnail loaded, ImageView target) {
                            // A null drawable clears the cell.
                            target.setImageDrawable(drawable);
                        }
                    }, THUMBNAIL_MEMORY_QUOTA);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectedFileInfo info = SelectedFileInfo.fromThumbnail(thumbnail);
                    // The new state is the opposite of the current one; the view and title are
                    // updated straight after the set changes.
                    boolean selected = !fragment.getSelection().isSelected(info);
                    fragment.getSelection().setSelected(info, selected);
                    v.setActivated(selected);
                    fragment.getSelection().onSelectionChanged();
                }
            });
        }

        static class Holder extends RecyclerView.ViewHolder {
            Holder(View itemView) {
                super(itemView);
            }
        }
    }
}
