/*
 * Renders category choices in a list, inflating a row layout only when no recycled view is offered
 * and keeping the row's child views in a holder stored as the view's tag. Each bind copies an
 * item's highlight flag, tinted icon and name into the row. Rows for highlighted items are
 * reported as disabled, so the highlighted choice cannot be clicked again.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.ui.fragments.adapter.BaseItemAdapter;
import ru.pelraro.ui.fragments.adapter.metathreads.DrawableTinter;
import ru.pelraro.uikit.view.HighlightedTextView;
import ru.pelraro.uikit.view.HightLightedLayout;

public class CategoryListAdapter extends BaseItemAdapter<SelectCategoryPresenter.View.ViewModel> {

    CategoryListAdapter(Context context, List<SelectCategoryPresenter.View.ViewModel> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A null convertView means there is no recycled row; the holder is attached with setTag so
        // that the else branch can read it back instead of repeating the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.select_category_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(position, holder);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // A highlighted item marks the current choice, so its row is disabled and does not respond
        // to clicks.
        return !getItem(position).isHighlighted();
    }

    private void bindView(int position, ViewHolder holder) {
        SelectCategoryPresenter.View.ViewModel item = getItem(position);
        holder.layoutView.setHighlighted(item.isHighlighted());
        // mutate() gives this row's drawable its own state, so tinting it does not affect other
        // drawables created from the same vector resource.
        Drawable icon = VectorDrawableCompat.create(holder.iconView.getResources(), item.getIcon(), null).mutate();
        DrawableTinter.applyTint(icon, item.getIconTintColor());
        holder.iconView.setImageDrawable(icon);
        holder.nameView.setText(item.getName());
        // The highlight flag is applied to both the layout and the text, so both draw in the same
        // highlighted or plain style.
        holder.nameView.setHighlighted(item.isHighlighted());
    }

    private static class ViewHolder {
        HighlightedTextView nameView;
        ImageView iconView;
        HightLightedLayout layoutView;

        public ViewHolder(View v) {
            nameView = (HighlightedTextView) v.findViewById(R.id.category_name);
            iconView = (ImageView) v.findViewById(R.id.category_icon);
            layoutView = (HightLightedLayout) v.findViewById(R.id.category_layout);
        }
    }
}
