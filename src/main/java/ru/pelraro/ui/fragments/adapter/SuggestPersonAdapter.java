/*
 * ListView adapter over MailboxFolderItem entries. Each row shows the item id as the name and the
 * title as the email, with an avatar from the account loader chosen by title. A null list counts
 * as empty for getCount and getItem, but getItemId and getView index into it directly. setItems
 * swaps the list without notifying, so callers must call notifyDataSetChanged themselves.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.ui.fragments.mailbox.MailboxFolderItem;
import ru.pelraro.utils.Locator;

public class SuggestPersonAdapter extends BaseAdapter {
    private final Context context;

    private List<MailboxFolderItem> items;

    public SuggestPersonAdapter(Context context, List<MailboxFolderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids come from hashCode, so equal items share an id.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MailboxFolderItem item = items.get(position);

        // A new row is inflated on every call and convertView is not reused; with a null root the
        // layout's root params from XML are not applied.
        convertView = LayoutInflater.from(context).inflate(R.layout.suggest_person,null);
        TextView name = (TextView) convertView.findViewById(R.id.contact_name);
        TextView email = (TextView) convertView.findViewById(R.id.contact_email);
        ImageView icon = (ImageView) convertView.findViewById(R.id.contact_avatar);


        // The loader is chosen by the item's title and shows the image for the item's id.
        Locator.from(context).locate(ImageLoaderRepository.class).getAccountLoader(item.getTitle())
                .display(icon, item.getId(), context);

        name.setText(item.getId());
        email.setText(item.getTitle());

        // With no name the name view is hidden and the email takes the full width with weight 1.
        if (TextUtils.isEmpty(item.getId())) {
            name.setVisibility(View.GONE);
            email.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        return convertView;
    }

    public void setItems(List<MailboxFolderItem> items) {
        // The list is kept as given, so later changes to it show up on the next redraw.
        this.items = items;

    }
}
