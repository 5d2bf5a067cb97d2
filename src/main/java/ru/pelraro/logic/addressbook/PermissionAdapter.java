/*
 * Shows a single fixed row that prompts for the contacts permission. getItem builds a fresh
 * PermissionItem from the current email on every call, and setEmail replaces that email.
 */
package ru.pelraro.logic.addressbook;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.my.mail.R;

public class PermissionAdapter extends BaseAdapter {
    private String email;

    public PermissionAdapter(String email) {
        this.email = email;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return new PermissionItem(email);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The row binds no data, so a recycled view is returned unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.contacts_permission_list_item, parent, false);
        }

        return convertView;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
