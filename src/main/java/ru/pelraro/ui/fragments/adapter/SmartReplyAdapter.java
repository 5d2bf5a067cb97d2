/*
 * Shows a list of reply strings as single-line text chips in a RecyclerView and reports the tapped
 * string to a listener. Each chip is a TextView built in code rather than inflated from a layout.
 * Binding sets the string at that position and attaches a click handler that captures it. The list
 * passed to the constructor is stored as given, so its contents at bind time decide what each chip
 * shows.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Short replies suggested for a letter, one tappable chip each.
 */
public class SmartReplyAdapter extends RecyclerView.Adapter<SmartReplyAdapter.SuggestionHolder> {

    /**
     * Receives the exact string that was bound to the tapped chip.
     */
    public interface SuggestionClickListener {
        void onSuggestionClick(String suggestion);
    }

    private final List<String> suggestions;
    private final SuggestionClickListener listener;

    public SmartReplyAdapter(List<String> suggestions, SuggestionClickListener listener) {
        this.suggestions = suggestions;
        this.listener = listener;
    }

    @Override
    public SuggestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sizes are dp values converted to pixels. With density 2.0 the side padding is round(24)
        // = 24 px, the top and bottom padding are 12 px each, and the right margin is 16 px.
        TextView chip = new TextView(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        int padding = Math.round(12 * density);
        chip.setPadding(padding, padding / 2, padding, padding / 2);
        chip.setSingleLine(true);
        chip.setTextColor(0xFF168DE2);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gap sits only on the right of each chip, so the last chip also carries a trailing
        // margin.
        params.rightMargin = Math.round(8 * density);
        chip.setLayoutParams(params);
        return new SuggestionHolder(chip);
    }

    @Override
    public void onBindViewHolder(SuggestionHolder holder, int position) {
        // A fresh listener is set on every bind, so a recycled chip reports its current string and
        // not one from an earlier position.
        final String suggestion = suggestions.get(position);
        holder.text.setText(suggestion);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSuggestionClick(suggestion);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the list size on each call, so changes to the list appear only after a notify call
        // on this adapter.
        return suggestions.size();
    }

    static class SuggestionHolder extends RecyclerView.ViewHolder {
        final TextView text;

        SuggestionHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
