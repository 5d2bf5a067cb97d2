/*
 * Item menu dialog built through Builder, which packs the items and an optional title into the
 * arguments. Each Item holds an action id, a label resource, an extra string and a type. The
 * dialog closes on an outside touch, and extractItem reads the clicked Item back from the result
 * intent.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WebViewMenu extends DialogItems {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Returns null when the result has no "extra_item_click_action" extra.
     */
    public static Item extractItem(Intent data) {
        return (Item) data.getSerializableExtra("extra_item_click_action");
    }

    public static class Item implements Serializable, DialogItems.AttachAction {

        private final int mId;
        private final int mResId;
        private final String mExtra;
        private final int mType;

        /**
         * Private, so items are created only through Builder.addItem.
         */
        private Item(int id, int text, String extra, int type) {
            mId = id;
            mResId = text;
            mExtra = extra;
            mType = type;
        }

        @Override
        public String toString(Context context) {
            // The label is resolved from its resource id each time the item is shown.
            return context.getResources().getString(mResId);
        }

        @Override
        public String getTag(Context context) {
            // Items have no tag, and getIconResId returns 0, so they carry no icon.
            return null;
        }

        @Override
        public int getId() {
            return mId;
        }

        public String getExtra() {
            return mExtra;
        }

        public int getType() {
            return mType;
        }

        @Override
        public int getIconResId() {
            return 0;
        }

    }

    public static class Builder {

        /**
         * Items keep insertion order in the "actions" array.
         */
        private List<Item> items = new ArrayList<Item>();

        private String title;

        public DialogItems build() {
            WebViewMenu imageResolutionMenu = new WebViewMenu();
            imageResolutionMenu.setArguments(buildArguments());
            return imageResolutionMenu;
        }

        protected Bundle buildArguments() {
            Bundle args = new Bundle();
            args.putSerializable("actions", items.toArray());

            // With no title set, the "title_string" key is left absent.
            if (title != null) {
                args.putString("title_string", title);
            }

            return args;
        }

        public void addItem(int actionId, @StringRes int title, String extra, int type) {
            items.add(new Item(actionId, title, extra, type));
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }
}
