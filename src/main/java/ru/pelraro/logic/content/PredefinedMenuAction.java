/*
 * Lists the fixed actions offered in mailbox menus, each with its title and icon resources and a
 * ready-made ActionMenu.Action.
 */
package ru.pelraro.logic.content;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.ActionMenu;

public enum PredefinedMenuAction {
	READ(R.string.mapp_mark_all_read, R.drawable.ic_action_read),
	ARCHIVE(R.string.archive, R.drawable.ic_action_archive),
	DELETE(R.string.delete, R.drawable.ic_action_delete),
	MOVE(R.string.action_move_to_folder, R.drawable.ic_action_move),
	SPAM(R.string.mapp_mark_as_spam, R.drawable.ic_action_spam),
	SAVE(R.string.save, R.drawable.ic_action_download),
	SAVE_AS(R.string.save_as_title, R.drawable.ic_action_save_as),
	SHARE(R.string.share_title, R.drawable.ic_action_share),
	OPEN(R.string.open_in_title, R.drawable.ic_action_open),
	FLAG(R.string.mapp_mark_all_flagged, R.drawable.ic_action_flag);;

	private final int titleResId;
	private final int iconResId;
	private final ActionMenu.Action action;

	PredefinedMenuAction(@StringRes int titleResId, @DrawableRes int iconResId) {
		this.titleResId = titleResId;
		this.iconResId = iconResId;
		// The action is built once per constant, with the constant name as its id, so renaming a
		// constant changes that id. name() is already set here because the Enum base constructor
		// runs first.
		action= new ActionMenu.Action(name(), this.titleResId, this.iconResId);
	}

	public final ActionMenu.Action getAction() {
		return action;
	}
}
