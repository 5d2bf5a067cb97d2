/*
 * Supplies one clickable text row for a sectioned list, inflated from the acknowledgements header
 * layout, whose taps go to the given action.
 */
package ru.pelraro.ui.fragments.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.ui.fragments.utils.SingleItemAdapter;

/**
 * The acknowledgement row of an ad network's "ad choices" page: a text that opens the page.
 */
public class AdChoicesItem extends SingleItemAdapter {

    public interface Action {
        void onClick();
    }

    private final String text;
    private final Action action;

    public AdChoicesItem(String text, Action action) {
        this.text = text;
        this.action = action;
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        // The root of the layout must be a TextView for this cast to work.
        TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.acknowlegements_header, parent, false);
        view.setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is called without a null check, so one must be given.
                action.onClick();
            }
        });
        return view;
    }

    @Override
    public int getSectionViewType(int position) {
        // Every position reports the same view type.
        return 1;
    }
}
