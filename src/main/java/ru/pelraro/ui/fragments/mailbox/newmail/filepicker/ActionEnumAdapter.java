/*
 * Lists the attach actions offered in the file picker for one picked item as a RecyclerView of
 * title-and-icon rows. The constructor builds the list once: action names are read from a
 * string-array resource and mapped to enum constants. The photo action is then dropped when the
 * device has no camera at all, and the send-money action is dropped unless the item qualifies.
 * Each row shows the action's text, icon and tag, and item ids are enum ordinals. A click passes
 * the picker view to the row's action through perform.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.dialogs.DialogItems.AttachAction;
import ru.pelraro.ui.fragments.settings.AccountAvatarAndNameFragment;

public class ActionEnumAdapter extends RecyclerView.Adapter {

    /**
     * Picker view that each clicked action is performed on.
     */
    private FilePickerView handler;

    private List<AttachAction> actions;

    private Context context;

    /**
     * Item the actions apply to, which decides whether send-money is offered.
     */
    private FilePickerView.FileItemInfo attachContext;

    public ActionEnumAdapter(Context context, FilePickerView pickerView, FilePickerView.FileItemInfo attachContext) {
        this.context = context;
        this.handler = pickerView;
        this.attachContext = attachContext;
        // Copied into a fresh ArrayList, and the list is never rebuilt after construction.
        actions = new ArrayList<>(buildActionList());
        // Stable ids hold here because getItemId returns the enum ordinal, which is fixed per
        // action.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Every row uses ActionViewHolder, so the view type is not consulted.
        onBindActionViewHolder((ActionViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return onCreateActionViewHolder(viewGroup, i);
    }

    public ActionViewHolder onCreateActionViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filepicker_action, viewGroup, false);
        return new ActionViewHolder(view);
    }

    public void onBindActionViewHolder(ActionViewHolder actionViewHolder, int i) {
        AttachAction action = actions.get(i);
        String title = action.toString(context);
        actionViewHolder.titleView.setText(title);
        actionViewHolder.iconView.setVisibility(View.VISIBLE);
        actionViewHolder.iconView.setImageResource(action.getIconResId());
        // The tag is attached only when the action yields a non-null one.
        if (action.getTag(context) != null) {
            actionViewHolder.itemView.setTag(action.getTag(context));
        }
    }

    @Override
    public long getItemId(int position) {
        return actions.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }

    private List<AttachAction> buildActionList() {
        // Photo is removed only when both the rear and the front camera checks fail.
        boolean hasNoPhotoMail = !AccountAvatarAndNameFragment.isCameraAvailable(context)
                && !AccountAvatarAndNameFragment.isFrontCameraAvailable(context);
        List<AttachAction> actions = loadActionsFromResources();
        if (hasNoPhotoMail) {
            // List.remove(Object) drops only the first matching entry.
            actions.remove(SelectAttachActions.CREATE_PHOTO);
        }
        if (!isMoneyActionAvailable()) {
            actions.remove(SelectAttachActions.SEND_MONEY);
        }
        return actions;
    }

    private boolean isMoneyActionAvailable() {
        // Directories and images never get the money action. Other items need the feature check on
        // their name to pass.
        if (attachContext.isDirectory() || attachContext.isImage()) {
            return false;
        }
        CommonDataManager dataManager = CommonDataManager.getInstance(context);
        String name = attachContext.getName();
        return dataManager.checkFeature(name, FeatureRule.SEND_MONEY_FEATURE, context);
    }

    private List<AttachAction> loadActionsFromResources() {
        // Each resource string must exactly match an enum constant name, otherwise valueOf throws
        // IllegalArgumentException and the adapter cannot be built.
        String[] names = context.getResources().getStringArray(R.array.add_attach_actions);
        List<AttachAction> actions = new ArrayList<AttachAction>();
        for (String name : names) {
            actions.add(SelectAttachActions.valueOf(name));
        }
        return actions;
    }

    /**
     * Built-in attach actions, each holding a text, a tag and an icon resource id.
     */
    private enum SelectAttachActions implements AttachAction {
        SELECT_FILE(
                R.string.mapp_attach_select_file,
                R.string.tag_attach_file,
                R.drawable.ic_add_attach_file
        ),
        CREATE_PHOTO(
                R.string.take_photo,
                R.string.tag_take_photo,
                R.drawable.ic_add_attach_take_photo
        ),
        SELECT_FILE_FROM_CLOUD(
                R.string.get_file_from_cloud,
                R.string.tag_get_file_from_cloud,
                R.drawable.ic_add_attach_form_cloud
        ),
        SELECT_IMAGE(
                R.string.mapp_attach_select_image,
                R.string.tag_attach_image_or_video,
                R.drawable.ic_add_attach_picture
        ),
        SELECT_FROM_OTHER_APP(
                R.string.mapp_attach_select_from_another_app,
                R.string.tag_attach_by_external_app,
                R.drawable.ic_add_attach_app
        ),
        SEND_MONEY(
                R.string.attach_send_money,
                R.string.tag_send_money,
                R.drawable.ic_add_attach_money
        );

        private final int mTextResId;
        private final int mIconResId;
        private final int mTagResId;

        /**
         * Arguments come in text, tag, icon order, which differs from the field declaration order.
         */
        SelectAttachActions(int textId, int tagId, int iconId) {
            mTextResId = textId;
            mTagResId = tagId;
            mIconResId = iconId;
        }

        @Override
        public String toString(Context context) {
            return context.getResources().getString(mTextResId);
        }

        @Override
        public String getTag(Context context) {
            return context.getResources().getString(mTagResId);
        }

        @Override
        public int getId() {
            // The ordinal serves as the stable item id, so reordering the constants changes the
            // ids.
            return ordinal();
        }

        @Override
        public int getIconResId() {
            return mIconResId;
        }

        void perform(FilePickerView view) {
            // Dispatches each constant to a single call on the given picker view.
            switch (this) {
                case SELECT_FILE:
                    view.hideProgress();
                    break;
                case CREATE_PHOTO:
                    view.showProgress();
                    break;
                case SELECT_FILE_FROM_CLOUD:
                    view.showEmpty();
                    break;
                case SELECT_IMAGE:
                    view.onAttachRequested();
                    break;
                case SELECT_FROM_OTHER_APP:
                    view.notifyDataChanged();
                    break;
                case SEND_MONEY:
                    view.clearSelection();
                    break;
                default:
                    break;
            }
        }
    }

    class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private ImageView iconView;

        ActionViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.add_attach_action);
            iconView = (ImageView) itemView.findViewById(R.id.add_attach_icon);
        }

        @Override
        public void onClick(View v) {
            // A row being removed or not yet laid out reports NO_POSITION, and the click is then
            // ignored. The cast below relies on buildActionList only adding SelectAttachActions
            // constants.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                ((SelectAttachActions) actions.get(position)).perform(handler);
            }
        }
    }
}
