/*
 * Composite list adapter for menus. The constructor adds the given sections in order, and section
 * headers use the folder-list section layout to show the header title. MenuItem is an immutable
 * menu entry that pairs a Runnable action with an icon resource, a title and a priority.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

public class MenuAdapter extends CompositeListAdapter {

    public MenuAdapter(Context context, CompositeListAdapter.AdapterSection... sections) {
        super(context);
        for (CompositeListAdapter.AdapterSection section : sections) {
            addSection(section);
        }
    }

    @Override
    protected View createHeaderView(String title, int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.folder_list_section_item, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.text)).setText(title);
        return view;
    }

    /**
     * The three-argument constructor sets priority to 0. toString returns the title, so anything
     * that renders items as strings shows the label.
     */
    public static class MenuItem {
        final int iconRes;
        final String title;
        public final Runnable action;
        final int priority;

        public MenuItem(Runnable action, int iconRes, String title) {
            this(action, iconRes, title, 0);
        }

        public MenuItem(Runnable action, int iconRes, String title, int priority) {
            this.action = action;
            this.iconRes = iconRes;
            this.title = title;
            this.priority = priority;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
