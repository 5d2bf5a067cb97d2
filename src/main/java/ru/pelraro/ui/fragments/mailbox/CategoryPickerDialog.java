/*
 * Shows the configured transaction categories in a list dialog and returns the tapped category to
 * the requester. newInstance stores the currently selected category in the arguments.
 * onCreateDialog reads the configuration, builds a CategoryAdapter that highlights that selection,
 * and attaches a click listener. The listener sends the chosen category under "selected_category"
 * with RESULT_OK through sendResult. The adapter and the listener each read
 * getTransactionCategories from the same configuration, so row positions map to the same
 * categories. A selected row is drawn in its category color in every state; other rows are
 * black-tinted and take the color only while pressed.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.config.translation.TextViewUtils;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.uikit.dialog.AlertDialogBuilder;
import ru.pelraro.uikit.view.HighlightedTextView;
import ru.pelraro.utils.Locator;

public class CategoryPickerDialog extends ResultReceiverDialog {

    /**
     * Assigned in onCreateDialog before the adapter and the listener are built, and createAdapter
     * depends on it being set.
     */
    private Configuration configuration;

    public static CategoryPickerDialog newInstance(MailItemTransactionCategory selectedCategory) {
        final Bundle args = new Bundle();
        // The category must be Serializable to go into the Bundle. A null value means no row is
        // highlighted.
        args.putSerializable("transaction_category", selectedCategory);
        final CategoryPickerDialog dialog = new CategoryPickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        configuration = Locator.from(getContext()).locate(ConfigurationProvider.class).getConfiguration();

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());

        final MailItemTransactionCategory selectedCategory =
                (MailItemTransactionCategory) getArguments().getSerializable("transaction_category");

        // A click on row n is resolved by CategoryClickListener to category n of the
        // configuration's list.
        dialogBuilder.setAdapter(createAdapter(selectedCategory), new CategoryClickListener(configuration));
        dialogBuilder.setTitle(R.string.advanced_search_transaction_category);

        return dialogBuilder
                .create()
                .getDialog();
    }

    private ListAdapter createAdapter(MailItemTransactionCategory selectedCategory) {
        return new CategoryAdapter(getContext(), configuration, selectedCategory);
    }

    private static class CategoryAdapter extends BaseAdapter {
        private List<MailItemTransactionCategory> categories;
        private LayoutInflater inflater;
        private Context context;
        private MailItemTransactionCategory selectedCategory;

        /**
         * Categories are read once here, and the adapter does not reload them if the configuration
         * changes later.
         */
        public CategoryAdapter(Context context, Configuration configuration, MailItemTransactionCategory selectedCategory) {
            this.categories = configuration.getTransactionCategories();
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.selectedCategory = selectedCategory;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the category's hashCode, so equal categories share an id.
            return categories.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated and cached in a ViewHolder only when no recycled row is passed
            // in. Recycled rows reuse the tag set here.
            if (convertView == null) {
                // Inflated with a null parent, so the layout params declared on the item's root
                // are not applied.
                convertView = inflater.inflate(R.layout.category_list_item, null);

                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.category_icon);
                holder.text = (HighlightedTextView) convertView.findViewById(R.id.category_name);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            bindTextView(position, holder.text);
            bindImageView(position, holder.icon);
            return convertView;
        }

        private void bindTextView(int position, HighlightedTextView textView) {
            MailItemTransactionCategory category = categories.get(position);
            MailItemTransactionCategory.TransactionInfo info = category.getTransactionInfo();
            // Rows whose category has no transaction info are not bound here.
            if (info != null) {
                // Selection is tested by reference, so only the same instance that was passed in
                // counts as selected.
                textView.setTextColor(createTextColor(info.getColorResId(), selectedCategory == category));
                TextViewUtils.setTextFromResource(textView, info.getTitleResId());
                textView.setHighlighted(selectedCategory == category);
            }
        }

        private void bindImageView(int position, ImageView view) {
            MailItemTransactionCategory category = categories.get(position);
            MailItemTransactionCategory.TransactionInfo info = category.getTransactionInfo();
            if (info != null) {
                view.setImageDrawable(createIconDrawable(info.getIconResId(), info.getColorResId(), selectedCategory == category));
            }
        }

        /**
         * Builds a two-entry state list. The pressed state shows the colored icon. Every other
         * state shows the colored icon if the row is selected, or the gray icon if not.
         */
        private Drawable createIconDrawable(int iconResId,
                                            int colorResId,
                                            boolean isSelected) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            // mutate gives each drawable its own state, so tinting one copy does not change the
            // other copy or other users of the resource.
            Drawable colorDrawable = context.getDrawable(iconResId).mutate();
            colorDrawable.setTint(ContextCompat.getColor(context, colorResId));
            colorDrawable.setAlpha(255);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, colorDrawable);
            Drawable grayDrawable = context.getDrawable(iconResId).mutate();
            grayDrawable.setTint(ContextCompat.getColor(context, R.color.black));
            // An alpha of 89 out of 255 makes the gray icon about 35% opaque, while the colored
            // icon stays fully opaque.
            grayDrawable.setAlpha(89);
            if (isSelected) {
                stateListDrawable.addState(new int[]{}, colorDrawable);
            } else {
                stateListDrawable.addState(new int[]{}, grayDrawable);
            }

            return stateListDrawable;
        }

        /**
         * Unselected rows use the category color when pressed or selected, and black otherwise. A
         * selected row collapses to a single wildcard state, so it is always colored.
         */
        private ColorStateList createTextColor(int colorResId, boolean selected) {
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            };

            int checkedCategoryColor = ContextCompat.getColor(context, colorResId);
            int colors[] = new int[]{
                    checkedCategoryColor,
                    checkedCategoryColor,
                    ContextCompat.getColor(context, R.color.black)
            };
            // An empty state set matches every state, so this single color applies whatever state
            // the view is in.
            if (selected) {
                states = new int[][]{
                        new int[]{},
                };
                colors = new int[]{
                        checkedCategoryColor
                };
            }

            ColorStateList colorStateList = new ColorStateList(states, colors);

            // withAlpha(204) sets every color in the list to 204 out of 255, about 80% opacity.
            return colorStateList.withAlpha(204);
        }

        private static class ViewHolder {
            HighlightedTextView text;
            ImageView icon;
        }
    }

    /**
     * Non-static so that it can call the dialog's sendResult.
     */
    private class CategoryClickListener implements DialogInterface.OnClickListener {
        List<MailItemTransactionCategory> categories;

        CategoryClickListener(Configuration configuration) {
            // Reads the list separately from the adapter, so positions line up only while both
            // reads return the same order.
            this.categories = configuration.getTransactionCategories();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            // which is the position of the tapped row in the adapter.
            intent.putExtra("selected_category", categories.get(which));
            sendResult(Activity.RESULT_OK, intent);
        }
    }
}
