/*
 * Wraps another adapter through ViewStateHelper and appends one footer row after the wrapped items
 * for as long as keepOnAppending is true. The footer uses view type 0, and every wrapped type is
 * shifted up by one so the two never collide. While appending is on, footer holders are kept out
 * of the inherited bind, attach and detach handling, and they are never passed on for recycling.
 * setKeepOnAppending shows or hides the footer, tells the listener and refreshes the whole list.
 * Subclasses supply the footer view.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.my.mail.R;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "EndlessAdapter")
public abstract class EndlessAdapter<T extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> extends ViewStateHelper<RecyclerView.ViewHolder> {

    private static final Log LOG = Log.getLog(EndlessAdapter.class);

    /**
     * Holds the footer's title, progress image, retry button and progress bar, each looked up
     * once. Any id missing from the footer layout leaves its field null.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final View progressView;
        private final Button retryButton;
        private final View progressBar;

        public FooterViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.center_title);
            progressView = v.findViewById(R.id.pull_to_refresh_image);
            retryButton = (Button) v.findViewById(R.id.repeat);
            progressBar = v.findViewById(R.id.pull_to_refresh_progress);
        }

        public TextView getTitle() {
            return title;
        }

        public View getImageView() {
            return progressView;
        }

        public Button getRetryButton() {
            return retryButton;
        }

        public View getProgress() {
            return progressBar;
        }
    }

    public interface KeepOnAppendingListener {
        void onKeepOnAppendingChanged(boolean keepOnAppending);
    }

    @Nullable
    private KeepOnAppendingListener keepOnAppendingListener;

    /**
     * Starts true, so a new adapter shows the footer until told otherwise.
     */
    private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
    private final Context context;
    private View.OnClickListener footerClickListener;

    public EndlessAdapter(Context context, T adapter) {
        super(adapter);
        this.context = context;
        // Mirrors the wrapped adapter's stable-id setting. RecyclerView accepts this only before
        // observers register, which holds here because the adapter is still being constructed.
        setHasStableIds(adapter.hasStableIds());
    }

    /**
     * Sets whether to keep enabling the loading view.  Calling {@code setKeepOnAppending(false)}
     * will remove the loading view.
     * @param newValue The new value of keepOnAppending
     */
    public void setKeepOnAppending(boolean newValue) {
        LOG.d("setKeepOnAppending " + newValue + " Thread " + Thread.currentThread().getName());

        // compareAndSet(!newValue, newValue) succeeds only when the value actually changes, so
        // repeat calls notify and refresh nothing. Example: from true, setKeepOnAppending(false)
        // succeeds; calling it with false again does nothing.
        if (keepOnAppending.compareAndSet(!newValue, newValue)) {
            if (keepOnAppendingListener != null) {
                keepOnAppendingListener.onKeepOnAppendingChanged(newValue);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * @return Whether the append view is visible.
     */
    protected boolean isKeepOnAppending() {
        return keepOnAppending.get();
    }

    @Override
    public int getItemCount() {
        // Example: 20 inherited rows give 21, with the footer at position 20.
        return super.getItemCount() + (isKeepOnAppending() ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        // The footer position gets the fixed id Long.MIN_VALUE.
        if (position == super.getItemCount()) {
            return Long.MIN_VALUE;
        } else {
            return super.getItemId(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes view type 0, and every wrapped type is shifted up by one, so wrapped
        // type 0 becomes 1.
        if (position == super.getWrappedAdapter().getItemCount()) {
            return 0;
        } else {
            return super.getItemViewType(position) + 0 + 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type-0 request creates the footer only while appending is on; otherwise it goes to the
        // inherited creation unchanged.
        if (viewType == 0 && isKeepOnAppending()) {
            return new FooterViewHolder(createFooterView(parent));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // While appending is on, footer holders are never bound through the inherited path, and
        // their attach and detach events are withheld in the same way.
        if (holder.getItemViewType() != 0 || !isKeepOnAppending()) {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != 0 || !isKeepOnAppending()) {
            super.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != 0 || !isKeepOnAppending()) {
            super.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Unlike the checks above, this one ignores keepOnAppending, so a type-0 holder is never
        // passed on for recycling.
        if (holder.getItemViewType() != 0) {
            super.onViewRecycled(holder);
        }
    }

    public void setKeepOnAppendingListener(KeepOnAppendingListener keepOnAppendingListener) {
        this.keepOnAppendingListener = keepOnAppendingListener;
    }

    @Nullable
    public KeepOnAppendingListener getKeepOnAppendingListener() {
        return keepOnAppendingListener;
    }

    /**
     * Called from onCreateViewHolder for each footer holder created.
     */
    protected abstract View createFooterView(ViewGroup parent);

    /**
     * Only stored here; subclasses read it back through getFooterClickListener.
     */
    public void setFooterClickListener(View.OnClickListener l) {
        this.footerClickListener = l;
    }

    public View.OnClickListener getFooterClickListener() {
        return footerClickListener;
    }

    /**
     * Returns the wrapped adapter.
     */
    public T getInnerAdapter() {
        // Unchecked cast of the helper's wrapped adapter to T.
        return (T) super.getWrappedAdapter();
    }

    protected Context getContext() {
        return context;
    }

}
