/*
 * Endless adapter for mail messages that adds an error state to the loading footer. While an error
 * is set, the footer counts as appending even if the parent stopped appending, and it shows the
 * image, title and retry button instead of the progress bar. setError reports whether the last row
 * changed, appeared or disappeared. Rows of view type 0 are treated as the footer and bound here
 * both on bind and on attach. It also keeps the typed mail adapter for callers such as the view
 * pager.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.NetworkUtils;

@LogConfig(logTag = "EndlessRegularAdapter", logLevel = Level.V)
public class EndlessRegularAdapter<T extends BaseMailMessagesAdapter<?, ?>> extends BaseEndlessAdapter<T> {
    private static final Log log = Log.getLog(EndlessRegularAdapter.class);
    /**
     * Typed reference to the mail adapter, separate from the composite adapter passed to the
     * parent.
     */
    private T wrappedAdapter;

    /**
     * Combined with the parent's appending state in isKeepOnAppending, so an error alone keeps the
     * footer.
     */
    private boolean isError;

    public EndlessRegularAdapter(Context context, AbstractCompositeAdapter<?> adapter, T wrappedAdapter) {
        super(context, adapter);
        this.wrappedAdapter = wrappedAdapter;
    }

    /**
     * Back to the state of a fresh list: no error, and the loading footer shown again so the next
     * page is asked for.
     */
    public void reset() {
        setError(false);
        setKeepOnAppending(true);
    }

    /**
     * For example, with 20 rows before the change and the parent not appending: setting the error
     * inserts row 20, and clearing it removes row 19. If the parent is appending, the footer row
     * already exists and is only redrawn.
     */
    public void setError(boolean error) {
        if (isError != error) {
            // Taken before isError changes, so it reflects the row count from before the switch.
            final int lastItemPosition = getItemCount() - 1;
            isError = error;
            log.d("isError " + error);
            logItemTypes();
            // No notification is sent while the count is zero.
            if (getItemCount() > 0) {
                if (super.isKeepOnAppending()) {
                    log.d("notifyItemChanged");
                    notifyItemChanged(lastItemPosition);
                } else {
                    if (isError) {
                        log.d("notifyItemInserted");
                        notifyItemInserted(lastItemPosition + 1);
                    } else {
                        log.d("notifyItemRemoved");
                        notifyItemRemoved(lastItemPosition);
                    }
                }
            }
        }
    }

    public void logItemTypes() {
        log.d("size " + getItemCount());
        for (int i=0; i < getItemCount(); i++) {
            log.d(" Type: " + getItemViewType(i));
        }
    }

    /**
     * An error keeps the footer in place so the retry button stays reachable.
     */
    @Override
    protected boolean isKeepOnAppending() {
        return isError || super.isKeepOnAppending();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View type 0 is handled as the footer; every other type goes to the parent's binding.
        if (holder.getItemViewType() == 0) {
            bindFooter((EndlessAdapter.FooterViewHolder) holder);
            return;
        }
        super.onBindViewHolder(holder, position);
    }

    protected void bindFooter(EndlessAdapter.FooterViewHolder holder) {
        Context context = holder.itemView.getContext();
        holder.getRetryButton().setOnClickListener(getFooterClickListener());

        // At a font scale above 1, both footer texts are fixed at 10sp.
        if (isLargeFontScale(context)) {
            holder.getRetryButton().setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            holder.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
        }

        // The retry content appears on an error or when there is no network; otherwise the
        // progress bar appears.
        if (shouldShowRetry(context)) {
            showContentView(holder);
        } else {
            showLoadingView(holder);
        }
    }

    private boolean shouldShowRetry(Context context) {
        return isError || !NetworkUtils.isNetworkAvailable(context);
    }

    private void showLoadingView(EndlessAdapter.FooterViewHolder holder) {
        holder.getImageView().setVisibility(View.GONE);
        holder.getTitle().setVisibility(View.GONE);
        holder.getRetryButton().setVisibility(View.GONE);
        holder.getProgress().setVisibility(View.VISIBLE);
    }

    private void showContentView(EndlessAdapter.FooterViewHolder holder) {
        holder.getImageView().setVisibility(View.VISIBLE);
        holder.getTitle().setVisibility(View.VISIBLE);
        holder.getRetryButton().setVisibility(View.VISIBLE);
        holder.getProgress().setVisibility(View.GONE);
    }

    private boolean isLargeFontScale(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        return fontScale > 1;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The error and network state are read again each time the footer comes on screen, not
        // only when it is bound.
        if (holder.getItemViewType() == 0) {
            bindFooter((EndlessAdapter.FooterViewHolder) holder);
            return;
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    protected StatefulAdapter<RecyclerView.ViewHolder>.VHStateHelper createStateHelper() {
        return new VHStateHelper();
    }

    @Override
    protected View createFooterView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.additional_loading_layout, parent, false);
    }

    public T getWrappedAdapter() {
        return wrappedAdapter;
    }
}
