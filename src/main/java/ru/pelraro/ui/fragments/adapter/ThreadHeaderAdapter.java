/*
 * Shows at most one row, holding a thread's subject followed by its message count in parentheses.
 * The row is a TextView built in code. setThread swaps the thread and redraws, and a null thread
 * leaves the adapter with no rows. Row ids come from the hash of the thread id, so the row keeps
 * its identity when the same thread is set again.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelraro.data.entities.MailThreadRepresentation;

/**
 * The single row above the letters of a thread: the thread's subject and how many letters it
 * holds.
 */
public class ThreadHeaderAdapter extends RecyclerView.Adapter<ThreadHeaderAdapter.HeaderHolder> {

    private final Context context;
    private MailThreadRepresentation thread;

    public ThreadHeaderAdapter(Context context, MailThreadRepresentation thread) {
        this.context = context;
        this.thread = thread;
        // Stable ids must be declared before an observer registers; getItemId below supplies them.
        setHasStableIds(true);
    }

    public void setThread(MailThreadRepresentation thread) {
        this.thread = thread;
        // Uses a full refresh because the row count can change between 0 and 1 when a null thread
        // is passed in or out.
        notifyDataSetChanged();
    }

    public MailThreadRepresentation getThread() {
        return thread;
    }

    @Override
    public HeaderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView title = new TextView(context);
        // With density 3.0 this is 48 px on the left, top and right, and 24 px at the bottom.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding / 2);
        title.setTextSize(18);
        title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HeaderHolder(title);
    }

    @Override
    public void onBindViewHolder(HeaderHolder holder, int position) {
        // Runs only when thread is non-null, because getItemCount returns 0 otherwise. For
        // example, subject "Trip" with 3 messages shows "Trip (3)".
        holder.title.setText(thread.getSubject() + " (" + thread.getMessagesCount() + ")");
    }

    @Override
    public int getItemCount() {
        return thread != null ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        // A thread with no id gets id 0, so two such threads would share the same id.
        return thread.getMailThreadId() != null ? thread.getMailThreadId().hashCode() : 0;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder implements ItemActionListener {
        final TextView title;
        private int position;
        private int offset;

        HeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView;
        }

        @Override
        public void bindPosition(int position) {
            this.position = position;
        }

        @Override
        public void onBound(int offset) {
            this.offset = offset;
        }
    }
}
