/*
 * Backs an account spinner over the profile list read from the data manager at construction,
 * showing each login. A row is disabled when another position is locked or when its account is
 * unauthorized. Dropdown rows are checked when they match selectedPosition. Both setters only
 * store their value; nothing here triggers a redraw.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class AccountSpinnerAdapter extends ArrayAdapter<MailboxProfile> implements SpinnerAdapter{

	/**
	 * -1 means nothing is selected or locked.
	 */
	private int selectedPosition = -1;
	private int lockedPosition = -1;

	public AccountSpinnerAdapter(Context context) {
		// The profile list is fetched once, here, and the spinner shows that list.
		super(context, R.layout.account_spinner_dropdown, android.R.id.text1, CommonDataManager.getInstance(context).getProfileList());
		setDropDownViewResource(R.layout.account_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		bindText(position, convertView);
		return convertView;
	}

	private void bindText(int position, View convertView) {
		final TextView accountLoginText = (TextView) convertView.findViewById(android.R.id.text1);
		final MailboxProfile profile = getItem(position);
		accountLoginText.setText(profile.getLogin());
		accountLoginText.setEnabled(isEnabled(position));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		convertView = super.getDropDownView(position, convertView, parent);
		bindText(position, convertView);
		final boolean checked = selectedPosition == position;
        // This cast needs the dropdown item layout's text1 view to be a CheckedTextView.
        final CheckedTextView checkedTextView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        checkedTextView.setChecked(checked);
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
        MailboxProfile profile = getItem(position);
        // Example: with lockedPosition 2, only position 2 can be enabled. With -1 no position is
        // locked, and only authorization decides.
        boolean isLocked = lockedPosition != -1 && lockedPosition != position;
        AccountManagerWrapper wrapper = Authenticator.getAccountManagerWrapper(getContext());
		return !isLocked && !MailboxProfile.isUnauthorized(profile.getLogin(), wrapper);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void setLockedPosition(int lockedPosition) {
		this.lockedPosition = lockedPosition;
	}

	/**
	 * A linear scan that returns the first matching login, or -1 when no login matches.
	 */
	public int positionOf(String login) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getLogin().equals(login)) {
				return i;
			}
		}
		return -1;
	}

}
