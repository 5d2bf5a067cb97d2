/*
 * Row view holder that also looks up the folder text view by id in the inflated row layout.
 */
package ru.pelraro.ui.fragments.adapter.holder.mailitem;

import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

public class FolderViewHolder extends MailItemViewHolder {
	public final TextView folderView;

	public FolderViewHolder(View view) {
		super(view);
		folderView = (TextView) view.findViewById(R.id.folder);
	}
}
