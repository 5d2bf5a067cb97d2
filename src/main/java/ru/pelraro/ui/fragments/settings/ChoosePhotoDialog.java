/*
 * Builds the avatar-source dialog from a title resource, a list of actions and an optional
 * account, all kept in the fragment arguments so they survive the fragment being re-created. When
 * an item is chosen, the stored account is copied into that item's result intent.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.dialogs.DialogItems;

/**
 * Where a new avatar comes from: camera, gallery or another app. The account it is for travels
 * along and comes back in "EXTRA_PROFILE".
 */
public class ChoosePhotoDialog extends DialogItems {

    /**
     * The profile may be null; a null EXTRA_PROFILE is then stored and copied into every item's
     * intent as it is.
     */
    public static ChoosePhotoDialog newInstance(@StringRes int titleResId, @Nullable MailboxProfile profile, ChoosePhotoActions[] actions) {
        ChoosePhotoDialog dialog = new ChoosePhotoDialog();
        Bundle args = new Bundle();
        args.putInt("title_res_id", titleResId);
        args.putSerializable("actions", actions);
        args.putSerializable("EXTRA_PROFILE", profile);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void putItemExtras(Intent intent, int which) {
        // which is not read, so every action carries the same account.
        intent.putExtra("EXTRA_PROFILE", getArguments().getSerializable("EXTRA_PROFILE"));
    }
}
