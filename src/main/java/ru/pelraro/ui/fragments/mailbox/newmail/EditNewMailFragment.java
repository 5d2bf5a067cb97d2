/*
 * Reads the new-mail parameters from intent extras under the key the editor's own arguments also
 * use, and falls back to empty parameters when the extras or the key are absent, so the editor
 * always gets a parameters object.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.os.Bundle;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.share.NewMailParameters;

/**
 * A new letter opened for editing from the extras of an intent: the recipients, subject, body and
 * attachments the extras carry, or an empty letter when they carry none.
 */
public class EditNewMailFragment extends PrefilledNewMailFragment {

    public static EditNewMailFragment newInstance(Bundle extras) {
        // A null bundle and a bundle without the key both end as null here and take the branch
        // below.
        NewMailParameters parameters = extras == null ? null
                : (NewMailParameters) extras.getSerializable("extra_new_mail_params");
        if (parameters == null) {
            parameters = new NewMailParameters.Builder().build();
        }
        EditNewMailFragment fragment = new EditNewMailFragment();
        // The content types are stored in this order but are used only when the parameters name a
        // letter to load.
        fragment.setArguments(createArguments(parameters, SelectMailContent.ContentType.HTML,
                SelectMailContent.ContentType.PLAIN_TEXT));
        return fragment;
    }
}
