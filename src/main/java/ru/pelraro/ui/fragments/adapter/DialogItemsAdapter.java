/*
 * BaseAdapter that shows one row per attach action. Each row's text, optional icon and optional
 * tag come from the action, and a recycled row view is reused when one is given.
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

import java.util.List;

import ru.pelraro.ui.dialogs.DialogItems;

public class DialogItemsAdapter<T extends DialogItems.AttachAction> extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<T> items;

    public DialogItemsAdapter(Context context, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

	public LayoutInflater getInflater() {
		return inflater;
	}

	public List<T> getItems() {
		return items;
	}

    @Override
    public int getCount() {
        return getItems().size();
    }

	public T getItemAt(int position) {
		return getItems().get(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids change when the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflating with a null parent discards the layout parameters of the layout's root
            // element.
            view = getInflater().inflate(R.layout.add_attach_action, null);
        }

        TextView text = (TextView) view.findViewById(R.id.add_attach_action);
        ImageView icon = (ImageView) view.findViewById(R.id.add_attach_icon);

        final T attachAction = getItems().get(position);
        text.setText(attachAction.toString(getInflater().getContext()));
        // The icon is shown only for a positive resource id. Otherwise it is GONE, so it takes no
        // space.
        if (attachAction.getIconResId() > 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(attachAction.getIconResId());
        } else {
            icon.setVisibility(View.GONE);
        }
	    // When the action's tag is null, the view keeps any tag it already carries, which for a
	    // recycled view is the earlier row's tag.
	    if (attachAction.getTag(getInflater().getContext()) != null) {
		    view.setTag(attachAction.getTag(getInflater().getContext()));
	    }
        return view;
    }
}
