/*
 * Draws menu items as folder rows, each with an icon, a title and a trailing drawable. A top
 * shadow divider appears only in compact mode, and the visible flag hides the row's
 * folder_list_item content. Views are reused, so every property is set again on each bind.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.List;

public class FolderListAdapter extends BaseItemAdapter<MenuAdapter.MenuItem> {

    /**
     * Defaults to true, so rows made with the two-argument constructor are shown.
     */
    private boolean visible = true;

    public FolderListAdapter(Context context, List<MenuAdapter.MenuItem> list) {
        super(context, list);
    }

    public FolderListAdapter(Context context, List<MenuAdapter.MenuItem> list, boolean compact, boolean isVis) {
        super(context, list, compact);
        visible = isVis;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.folder_list_item, null);
        }

        convertView.findViewById(R.id.top_shadow_divider).setVisibility(isCompact() ? View.VISIBLE : View.GONE);
        View top = convertView.findViewById(R.id.top_placeholder);
        View bottom = convertView.findViewById(R.id.bottom_placeholder);
        top.setVisibility(getMaxItems());
        bottom.setVisibility(getDefaultMaxItems());
        // Only the inner view is hidden, so the row keeps its place in the list.
        if(!isVisible()) {
            convertView.findViewById(R.id.folder_list_item).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.folder_list_item).setVisibility(View.VISIBLE);
        }

        ((ImageView) convertView.findViewById(R.id.left_icon)).setImageResource(getItem(position).iconRes);
        // The priority field is used as a drawable resource id for the end of the text. A value of
        // 0 means no drawable.
        int id = getItem(position).priority;
        TextView menuItem = ((TextView) convertView.findViewById(R.id.text));
        menuItem.setText(getItem(position).title);
        menuItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);

        return convertView;
    }

    public void setVisible(boolean vis) {
        visible = vis;
    }

    public boolean isVisible() {
        return visible;
    }
}
