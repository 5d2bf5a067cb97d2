/*
 * List adapter for recent mailbox searches shown as search suggestions: each row shows the search
 * text, a label for its search type and an icon. The constructor copies the given list, while
 * setItems stores the new list as given and does not notify observers itself. The icon comes from
 * showRecentIcon, which starts true and is reset by setItems each time.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;

public class RecentSearchesAdapter extends BaseAdapter {

    private final Context context;
    private List<RecentMailboxSearch> items = new ArrayList<>();
    private boolean showRecentIcon = true;

    public RecentSearchesAdapter(Context context, List<RecentMailboxSearch> items) {
        this.context = context;
        // The constructor stores a copy, so later changes to the caller's list do not show here.
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        // A null list from setItems would otherwise throw here, so it counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getSearchAt(position);
    }

    public RecentMailboxSearch getSearchAt(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each search's hashCode, so they follow the item rather than its position.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Views are looked up once on inflation and kept in a holder in the tag for recycled rows.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.search_suggest_recent, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.text);
            TextView typeView = (TextView) view.findViewById(R.id.type);
            ImageView iconView = (ImageView) view.findViewById(R.id.search_icon);
            view.setTag(new SearchSuggestViewHolder(textView, typeView, iconView));
        }

        SearchSuggestViewHolder holder = (SearchSuggestViewHolder) view.getTag();
        RecentMailboxSearch search = getSearchAt(position);
        holder.textView.setText(search.getSearchText());
        holder.typeView.setText(getSearchTypeLabel(search.getSearchType()));
        // Every row gets the same icon, chosen by showRecentIcon.
        holder.iconView.setImageResource((showRecentIcon ? R.drawable.ic_suggest_recent : R.drawable.ic_suggest_search));
        return view;
    }

    private String getSearchTypeLabel(SearchMailsFragment.SearchType searchType) {
        switch (searchType) {
            case FROM:
                return context.getString(R.string.tab_from);
            case SUBJECT:
                return context.getString(R.string.tab_subject);
            case TO:
                return context.getString(R.string.tab_to);
            case TEXT:
                return context.getString(R.string.tab_all);
        }
        // Any other search type falls back to the all-fields label, the same one TEXT gets.
        return context.getString(R.string.tab_all);
    }

    public void setItems(List<RecentMailboxSearch> items) {
        // showRecentIcon is true only when the new list is empty.
        showRecentIcon = items.size() == 0;
        // No notify happens here, so the rows change only when the caller or the list asks the
        // adapter again.
        this.items = items;
    }

    private static final class SearchSuggestViewHolder {

        final TextView textView;
        final TextView typeView;
        final ImageView iconView;

        private SearchSuggestViewHolder(TextView textView, TextView typeView, ImageView iconView) {
            this.textView = textView;
            this.typeView = typeView;
            this.iconView = iconView;
        }
    }
}
