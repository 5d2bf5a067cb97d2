/*
 * Shows a list of titled links, each as a single TextView, and opens the tapped link's URI with an
 * ACTION_VIEW intent. Links come either from two parallel string array resources paired by index
 * in loadLinks, or one at a time from createLink. Each holder keeps the link it was last bound to.
 * On a click it first checks that some component can handle the intent, starts the intent if so,
 * and shows a short toast if not. Every position reports the same section view type given at
 * construction.
 */
package ru.pelraro.ui.fragments.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.ArrayRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.utils.safeutils.PackageSafeUtils;

public class LinkListAdapter extends ItemViewTypeAdapter<RecyclerView.ViewHolder> {

    private final List<LinkItem> links = new ArrayList<>();
    private final int layoutResId;
    private final int viewType;

    public LinkListAdapter(List<LinkItem> links, @LayoutRes int layoutResId, int viewType) {
        // The items are added to the adapter's own list, so later changes to the caller's list do
        // not affect it.
        this.links.addAll(links);
        this.layoutResId = layoutResId;
        this.viewType = viewType;
    }

    @NonNull
    public static List<LinkItem> loadLinks(@NonNull Context context, @ArrayRes int titles, @ArrayRes int uris) {
        String[] titleArray = context.getResources().getStringArray(titles);
        String[] urisArray = context.getResources().getStringArray(uris);

        // The lengths must match: 3 titles with 2 URIs throws IllegalArgumentException here
        // instead of an index error inside the loop.
        validateArrays(titleArray, urisArray);

        List<LinkItem> result = new ArrayList<>(titleArray.length);
        for (int i = 0; i < titleArray.length; i++) {
            result.add(createLink(titleArray[i], urisArray[i]));
        }

        return result;
    }

    @NonNull
    public static LinkItem createLink(String title, String uri) {
        return new LinkItem(title, Uri.parse(uri));
    }

    private static void validateArrays(String[] titleArray, String[] urisArray) {
        if (titleArray.length != urisArray.length) {
            throw new IllegalArgumentException(String.format("Expecting equal array lengths. %d and %d are passed", titleArray.length, urisArray.length));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root view must be a TextView, or this cast fails.
        final TextView itemView = (TextView) LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new LinkViewHolder(itemView);
    }

    /**
     * The holder keeps the bound link for its click handler.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LinkViewHolder) holder).bind(getLink(position));
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    public LinkItem getLink(int position) {
        return links.get(position);
    }

    @Override
    public long getItemId(int position) {
        // LinkItem declares no hashCode, so this id is the item object's identity hash.
        return getLink(position).hashCode();
    }

    @Override
    public int getSectionViewType(int position) {
        return viewType;
    }

    public class LinkViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final TextView titleView;
        /**
         * Null until the first bind, so a click before then does nothing.
         */
        private LinkItem link;

        public LinkViewHolder(TextView itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView;
        }

        public void bind(LinkItem link) {
            this.link = link;
            titleView.setText(link.getTitle());
        }

        @Override
        public void onClick(@NonNull View v) {
            if (link != null) {
                Intent contextIntent = new Intent(Intent.ACTION_VIEW);
                contextIntent.setData(link.getUri());
                // A failed resolution becomes null through onErrorReturn. Null means no activity
                // was found for the URI, so the toast is shown instead of starting the intent.
                ComponentName filter = PackageSafeUtils.from(v.getContext())
                        .resolveComponent(contextIntent)
                        .onErrorReturn(null)
                        .execute();
                if (filter == null) {
                    Toast.makeText(v.getContext(), R.string.no_browser_to_open_link, Toast.LENGTH_SHORT).show();
                } else {
                    v.getContext().startActivity(contextIntent);
                }
            }
        }
    }

    public static class LinkItem {

        private final String title;
        private final Uri uri;

        public LinkItem(String title, Uri uri) {
            this.title = title;
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        public String getTitle() {
            return title;
        }
    }
}
