/*
 * Shows the mail filters as list rows, one per filter, each with its sender conditions and an
 * action line ("move to" a folder, plus "mark as read" when the filter does that). setFilters
 * sorts the list it is given and refreshes the list. getView reuses rows through a view holder
 * kept in each row's tag. The edit and delete buttons and the filter_info view get the row's
 * Filter as their tag, so the shared click listeners can tell which filter was clicked. Set the
 * listeners before the first rows are inflated, because they are attached only when a row is
 * created.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.data.entities.MailBoxFolder;

public class FilterSettingsAdapter extends BaseAdapter {
    private List<Filter> filters = new ArrayList<>();

    private final Context context;
    private final LayoutInflater inflater;

    private View.OnClickListener editClickListener;
    private View.OnClickListener deleteClickListener;
    private View.OnClickListener itemClickListener;

    private boolean showMetaFolders;

    public FilterSettingsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * The list is kept by reference and sorted in place with Filter.UserComparator, so the
     * caller's own list is reordered too.
     */
    public void setFilters(List<Filter> filters) {
        this.filters = filters;
        Collections.sort(filters, new Filter.UserComparator());
        notifyDataSetChanged();
    }

    public void setDeleteClickListener(View.OnClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    /**
     * This does not call notifyDataSetChanged, so the new setting shows only when rows are next
     * bound.
     */
    public void setShowMetaFolders(boolean showMetaFolders) {
        this.showMetaFolders = showMetaFolders;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it points to a different filter after setFilters sorts a
        // new list.
        return position;
    }

    public void setEditClickListener(View.OnClickListener editClickListener) {
        this.editClickListener = editClickListener;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has its holder and listeners, so only new rows are inflated and
        // wired. A listener set after this point never reaches rows that already exist.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.filters_settings_list_item, null);
            convertView.setTag(createViewHolder(convertView));
            convertView.setOnClickListener(itemClickListener);
        }

        FilterViewHolder holder = (FilterViewHolder) convertView.getTag();
        holder.filterText.setText(getSenderText(position));
        holder.actionText.setText(context.getString(R.string.move_to) + " " +
                getFolderName(filters.get(position), parent.getContext()) +
                (filters.get(position).isRead() ?
                        ", " + context.getString(R.string.mark_as_read) : ""));
        Filter filter = filters.get(position);
        // The row's own tag holds the view holder, so the Filter goes on the filter_info child
        // instead.
        convertView.findViewById(R.id.filter_info).setTag(filter);
        holder.editButton.setTag(filter);
        holder.deleteButton.setTag(filter);
        return convertView;
    }

    private String getFolderName(@NonNull Filter filter, @NonNull Context context) {
        // meta folders are shown as the folder with id 0 unless they are enabled
        if (MailBoxFolder.isMetaFolder(filter.getDestFolder()) && !showMetaFolders) {
            return MailBoxFolder.getName(context, 0L);
        } else {
            return filter.getDestFolderName(context);
        }

    }

    /**
     * Only the first condition in iteration order is read, since both branches return on the first
     * pass. One condition gives just its value. Three conditions give "first, +2 " and the
     * filters_mass_from text. An empty collection gives "".
     */
    private String getSenderText(int position) {
        java.util.Collection<FilterCondition> userFrom = filters.get(position).getFrom();
        for (FilterCondition condition : userFrom) {
            if (filters.get(position).getFrom().size() == 1) {
                return condition.getValue();
            } else {
                return condition.getValue() + ", +" + ((filters.get(position).getFrom().size() - 1)) + " " + context.getString(R.string.filters_mass_from);
            }
        }
        return "";
    }

    private FilterViewHolder createViewHolder(View convertView) {
        FilterViewHolder holder = new FilterViewHolder();
        holder.filterText = (TextView) convertView.findViewById(R.id.filter);
        holder.actionText = (TextView) convertView.findViewById(R.id.action);
        holder.editButton = convertView.findViewById(R.id.edit);
        holder.editButton.setOnClickListener(editClickListener);
        holder.deleteButton = convertView.findViewById(R.id.delete);
        holder.deleteButton.setOnClickListener(deleteClickListener);
        return holder;
    }

    private static class FilterViewHolder {
        TextView filterText;
        TextView actionText;
        View editButton;
        View deleteButton;
    }
}
