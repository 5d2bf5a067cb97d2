/*
 * List adapter for choosing contacts with checkboxes, where selection is stored on each Contact
 * through isSelected and setSelected. setContacts replaces the list and selects all of it,
 * toggleSelectAll switches between all selected and none, and getSelectedContacts collects the
 * checked ones. Rows are recycled through a view holder kept in the row's tag.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.contact.Contact;

public class ContactsChooserAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    /**
     * Starts as an empty list, so counts and loops work before setContacts.
     */
    private List<Contact> contacts = Collections.emptyList();

    public ContactsChooserAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    public Contact getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the contacts' own ids, not positions.
        return getContact(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        View view;
        // A new row is inflated only when there is no view to recycle; the holder in the tag saves
        // repeated findViewById calls.
        if (convertView == null) {
            view = inflater.inflate(R.layout.reg_share_chooser_item, parent, false);
            holder = new ContactViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ContactViewHolder) convertView.getTag();
        }

        Contact contact = getContact(position);
        // The checkbox only shows the contact's flag; this adapter sets no listener on it.
        holder.checkBox.setChecked(contact.isSelected());
        holder.nameView.setText(contact.getDisplayName());
        holder.dataView.setText(contact.getConnectData());
        return view;
    }

    public void setContacts(List<Contact> contacts) {
        // Null is treated as an empty list; the Contact objects are the caller's, so the selectAll
        // below marks those same objects.
        this.contacts = contacts != null ? contacts : Collections.<Contact>emptyList();
        selectAll(true);
        notifyDataSetChanged();
    }

    public void clear() {
        contacts = Collections.emptyList();
        // Invalidated rather than changed tells the list the old data is no longer valid.
        notifyDataSetInvalidated();
    }

    public void selectAll(boolean select) {
        for (Contact contact : contacts) {
            contact.setSelected(select);
        }
        notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        // Example: with 2 of 3 selected, this selects all 3; with all 3 selected, it clears all;
        // with no contacts, it selects nothing.
        selectAll(!isAllSelected());
    }

    public List<Contact> getSelectedContacts() {
        List<Contact> selected = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.isSelected()) {
                selected.add(contact);
            }
        }
        return selected;
    }

    private boolean isAllSelected() {
        // An empty list never counts as all selected.
        return getSelectedContacts().size() == getCount() && getCount() > 0;
    }

    private static class ContactViewHolder {
        private CheckBox checkBox;
        private TextView nameView;
        private TextView dataView;

        private ContactViewHolder(View itemView) {
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            nameView = (TextView) itemView.findViewById(R.id.name);
            dataView = (TextView) itemView.findViewById(R.id.data);
        }
    }

}
