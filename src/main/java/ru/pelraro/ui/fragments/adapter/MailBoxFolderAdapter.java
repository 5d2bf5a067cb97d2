/*
 * Backs a settings list of mailbox folders, one row per folder with an icon, a name, and edit and
 * delete buttons. Rows are recycled through a ViewHolder kept in each view's tag. The icon
 * reflects the folder's kind, and sub-folders are indented. The two buttons show only for folders
 * that are not system, not access-restricted and have no child in the current list. Each button
 * carries its folder as a tag, so the shared click listeners can tell which folder was pressed.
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

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

public class MailBoxFolderAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private final View.OnClickListener editClickListener;
    private final View.OnClickListener deleteClickListener;
    private List<MailBoxFolder> folders;

    public MailBoxFolderAdapter(Context context, View.OnClickListener editClickListener, View.OnClickListener deleteClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.folders = new ArrayList<>();
        this.editClickListener = editClickListener;
        this.deleteClickListener = deleteClickListener;
    }

    public void setFolders(List<MailBoxFolder> folders) {
        // Replaces the list reference without notifying, so a list view shows the new folders only
        // after notifyDataSetChanged.
        this.folders = folders;
    }

    public List<MailBoxFolder> getFolders() {
        return folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public MailBoxFolder getFolder(int position) {
        return folders.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public long getItemId(int position) {
        // The folder's id serves as the item id.
        return folders.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MailBoxFolder folder = getFolder(position);
        View view = convertView;
        if (folder != null) {
            ViewHolder viewHolder;
            // A row is inflated without a parent only when no recycled view is given; a recycled
            // row reuses the holder saved in its tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.folder_settings_list_item, null);
                ImageView icon = (ImageView) view.findViewById(R.id.left_icon);
                TextView title = (TextView) view.findViewById(R.id.text);
                View editButton = view.findViewById(R.id.edit);
                View deleteButton = view.findViewById(R.id.delete);
                viewHolder = new ViewHolder(icon, title, editButton, deleteButton);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            bindFolder(folder, viewHolder, position);
        }
        // The position is stored under a separate key, so it does not replace the ViewHolder tag.
        view.setTag(R.id.folder_list, position);
        return view;
    }


    protected void bindFolder(MailBoxFolder folder, ViewHolder viewHolder, int position) {
        // Padding is set in both branches, so a recycled row does not keep the indent of another
        // folder.
        if (folder.isSubFolder()) {
            viewHolder.icon.setPadding((int) context.getResources().getDimension(R.dimen.subfolder_padding), 0, 0, 0);
        } else {
            viewHolder.icon.setPadding(0, 0, 0, 0);
        }

        viewHolder.icon.setImageResource(getFolderIcon(folder));
        viewHolder.title.setText(folder.getName(context));

        View editButton = viewHolder.editButton;
        editButton.setVisibility(isEditable(folder) ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(editClickListener);
        // The folder tag tells the shared listener which folder the button belongs to.
        editButton.setTag(folder);

        View deleteButton = viewHolder.deleteButton;
        deleteButton.setVisibility(isEditable(folder) ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(deleteClickListener);
        deleteButton.setTag(folder);
    }

    protected int getFolderIcon(MailBoxFolder folder) {
        // The checks run in order and the first match wins, so a restricted inbox gets the lock
        // icon. A folder that matches none of them keeps the plain folder icon.
        int iconResId = R.drawable.ic_folder_dark;
        if (folder.isAccessRestricted()) {
            iconResId = R.drawable.ic_folder_lock_dark;
        } else if (MailBoxFolder.isIncoming(folder)) {
            iconResId = R.drawable.ic_folder_inbox_dark;
        } else if (MailBoxFolder.isSpam(folder)) {
            iconResId = R.drawable.ic_folder_spam_dark;
        } else if (MailBoxFolder.isSent(folder)) {
            iconResId = R.drawable.ic_folder_sent_dark;
        } else if (MailBoxFolder.isDraft(folder)) {
            iconResId = R.drawable.ic_folder_drafts_dark;
        } else if (MailBoxFolder.isTrash(folder)) {
            iconResId = R.drawable.ic_folder_trash_dark;
        } else if (MailBoxFolder.isAllMail(folder)) {
            iconResId = R.drawable.ic_folder_archive_dark;
        } else if (MailBoxFolder.isDiscounts(folder)) {
            iconResId = R.drawable.ic_folder_discounts_dark;
        } else if (MailBoxFolder.isMailings(folder)) {
            iconResId = R.drawable.ic_folder_mailings_dark;
        } else if (MailBoxFolder.isSocials(folder)) {
            iconResId = R.drawable.ic_folder_users_dark;
        } else if (MailBoxFolder.isOutbox(folder)) {
            iconResId = R.drawable.ic_folder_outbox_dark;
        }
        return iconResId;
    }

    private boolean isEditable(MailBoxFolder folder) {
        // A folder with any child in the list is not editable; for example, a folder with id 5
        // stays locked while some folder has parent id 5.
        return !folder.isSystem() && !folder.isAccessRestricted() && !hasChildren(folder.getId());
    }

    private boolean hasChildren(long id) {
        // Scans the whole list on each call and stops at the first child found.
        boolean result = false;
        for (MailBoxFolder folder : folders) {
            if (folder.getParentId() == id) {
                result = true;
                break;
            }
        }
        return result;
    }

    static class ViewHolder {

        private ImageView icon;
        private TextView title;
        private View editButton;
        private View deleteButton;

        public ViewHolder(ImageView icon, TextView title, View editButton, View deleteButton) {
            this.icon = icon;
            this.title = title;
            this.editButton = editButton;
            this.deleteButton = deleteButton;
        }
    }

}
