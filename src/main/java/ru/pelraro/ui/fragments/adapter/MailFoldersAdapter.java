/*
 * Base ListView adapter that shows folders as an icon and a name, with subfolders indented.
 * getView reuses or inflates a row, creates its holder once and caches it in the view tag, then
 * binds the folder through bindFolder, which subclasses can extend. Binding also tags the row with
 * a string for the folder's kind, and getView tags it with its position. Subclasses choose the
 * icon and create the holder.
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
import ru.pelraro.logic.content.Folder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "MailFoldersAdapter")
public abstract class MailFoldersAdapter<T extends Folder, H extends MailFoldersAdapter.ViewHolder> extends BaseAdapter {
    /**
     * Holds a row's icon and title views and the last folder bound to that row.
     */
    protected class ViewHolder {
        ImageView icon;
        TextView title;
        T item;
    }

    private static final Log log = Log.getLog(MailFoldersAdapter.class);

    /**
     * Held by reference. It starts empty and is replaced, not copied, by setFolders.
     */
    private List<T> folders;

    private final Context context;

    private final LayoutInflater inflater;

    private int itemLayoutRes;

    public MailFoldersAdapter(Context context, int listItemLayoutRes) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.folders = new ArrayList<>();
        itemLayoutRes = listItemLayoutRes;
    }

    @Override
    public Object getItem(int pos) {
        return getFolder(pos);
    }

    @Override
    public View getView(int position, View arg1, ViewGroup arg2) {
        T folder = getFolder(position);
        View v = arg1;
        if (folder != null) {
            if (arg1 == null) {
                // The row is inflated without a parent, so the layout root's own layout parameters
                // are not applied.
                v = inflater.inflate(itemLayoutRes, null);
            }
            H holder = (H) v.getTag();
            // An existing holder is reused, and the icon and title are looked up only when a
            // holder is first created.
            if (holder == null) {
                holder = createHolder(v);
                holder.icon = (ImageView) v.findViewById(R.id.left_icon);
                holder.title = (TextView) v.findViewById(R.id.text);
                v.setTag(holder);
            }
            bindFolder(folder, v, position, holder);
        }
        // The position is stored under its own key so it does not clash with the holder in the
        // plain tag. It is set even when the folder is null.
        v.setTag(R.id.folder_list, position);
        return v;
    }

    protected void bindFolder(T folder, View v, int position, H holder) {
        bindHolder(folder, v, position, holder);
    }

    protected void bindHolder(T folder, View v, int position, H holder) {
        holder.item = folder;
        setFolderTag(folder, v);
        log.v("Folder set. Name:" + holder.item.getName() + ", isSubfolder: " + holder.item.hasParent());

        // Subfolders get extra left inset, for example 16 px padding plus 24 px subfolder padding
        // gives 40 px.
        int padding = v.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
        if (holder.item.hasParent()) {
            final int additionalPadding = (int) context.getResources().getDimension(R.dimen.subfolder_padding);
            holder.icon.setPadding(padding + additionalPadding, 0, 0, 0);

        } else {
            holder.icon.setPadding(padding, 0, 0, 0);
        }
        holder.icon.setImageResource(getFolderIcon(folder));
        holder.title.setText(holder.item.getName(getContext()));
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public void setFolders(List<T> folders) {
        this.folders = folders;
        this.notifyDataSetChanged();
    }

    public T getFolder(int pos) {
        return folders.get(pos);
    }

    @SuppressWarnings("unchecked")
    @Override
    public long getItemId(int position) {
        // A position past the end gives -1 instead of throwing; a position in range gives the
        // folder's own id.
        return position < folders.size() ? getFolder(position).getId() : -1;
    }

    /**
     * The checks run in order and the first matching kind wins; a folder that matches none gets
     * the usual-folder tag.
     */
    protected void setFolderTag(T folder, View v) {
        if (MailBoxFolder.isIncoming(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_inbox_folder));
        } else if (MailBoxFolder.isDraft(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_drafts_folder));
        } else if (MailBoxFolder.isSent(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_sent_folder));
        } else if (MailBoxFolder.isSpam(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_spam_folder));
        } else if (MailBoxFolder.isTrash(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_trash_folder));
        } else if (MailBoxFolder.isAllMail(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_all_mail_folder));
        } else if (MailBoxFolder.isVirtualFlagged(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_flagged_folder));
        } else if (MailBoxFolder.isVirtualUnread(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_unread_folder));
        } else if (MailBoxFolder.isVirtualWithAttachments(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_with_attachments_folder));
        } else {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_usual_folder));
        }
    }

    /**
     * Returns the drawable resource id set on the row icon.
     */
    protected abstract int getFolderIcon(T item);

    protected abstract H createHolder(View v);
}
