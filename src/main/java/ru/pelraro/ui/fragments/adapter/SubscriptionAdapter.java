/*
 * Fills a ListView-style list with subscription rows using the platform two-line item layout. The
 * title goes in the first line, and the price goes in the second, with the period appended when
 * there is one. setSubscriptions replaces the held items with the contents of the given list. This
 * adapter never calls notifyDataSetChanged itself, so the caller must do so after setting the
 * items.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ui.fragments.settings.SubscriptionListPresenter;

/**
 * The user's active subscriptions: title, and price per period.
 */
public class SubscriptionAdapter extends BaseAdapter {

    private final List<SubscriptionListPresenter.SubscriptionItem> subscriptions = new ArrayList<>();

    public void setSubscriptions(List<SubscriptionListPresenter.SubscriptionItem> subscriptions) {
        // Clearing and then adding keeps the same list instance, so later edits to the caller's
        // list do not reach this adapter.
        this.subscriptions.clear();
        this.subscriptions.addAll(subscriptions);
    }

    @Override
    public int getCount() {
        return subscriptions.size();
    }

    @Override
    public SubscriptionListPresenter.SubscriptionItem getItem(int position) {
        return subscriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both text views are set again below, so no old text
        // remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        SubscriptionListPresenter.SubscriptionItem item = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getTitle());
        String price = item.getPrice();
        // For example, price "99" with period "month" gives "99 / month", and with a null period
        // only "99" is shown.
        if (item.getPeriod() != null) {
            price = price + " / " + item.getPeriod();
        }
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(price);
        return convertView;
    }
}
