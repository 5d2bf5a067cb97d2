/*
 * Row view holder that also looks up a snippet text view and a folder text view in the inflated
 * row layout.
 */
package ru.pelraro.ui.fragments.adapter.holder.mailitem;

import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

public class SnippetFolderViewHolder extends MailItemViewHolder {
	public final TextView snippetView;
	public final TextView folderView;

	public SnippetFolderViewHolder(View view) {
		super(view);
		snippetView = (TextView) view.findViewById(R.id.snippet);
		folderView = (TextView) view.findViewById(R.id.folder);
	}
}
