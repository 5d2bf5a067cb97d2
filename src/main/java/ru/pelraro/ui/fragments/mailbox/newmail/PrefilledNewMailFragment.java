/*
 * Builds a compose screen pre-filled from a NewMailParameters object stored in the fragment
 * arguments. fillFromArguments parses the to, cc and bcc string arrays into address tokens and
 * copies the body, subject and attachment list into fields. initFields then runs the parent setup
 * and hands the attachment list to the mailbox content. Restoring saved state ignores the saved
 * bundle and re-runs initFields. Initial focus goes to the subject when a To address was supplied,
 * otherwise to the To field.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;

public class PrefilledNewMailFragment extends FilledMailFragment {

    private ArrayList<MailAttacheEntry> attachments;

    public static PrefilledNewMailFragment createPrefilledFragment(NewMailParameters params) {
        PrefilledNewMailFragment fragment = new PrefilledNewMailFragment();
        Bundle arguments = createArguments(params, SelectMailContent.ContentType.HTML, SelectMailContent.ContentType.PLAIN_TEXT);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onRestoreData(Bundle savedState) {
        initFields();
    }

    /**
     * Appends a comma after each recipient and parses the whole string in one call, so ["first",
     * "second"] becomes "first,second," before parsing. A null or empty array yields null rather
     * than an empty array.
     */
    public static AddressToken[] toRecipientArray(String[] recipients) {
        if (recipients != null && recipients.length > 0) {
            final StringBuilder builder = new StringBuilder();
            for (String recepient : recipients) {
                builder.append(recepient).append(",");
            }
            return AddressParser.parse(builder);
        }
        return null;
    }

    @Override
    protected void fillFromArguments() {
        // Expects the arguments to hold the parameters under this key, and the cast and calls
        // below assume they are present.
        NewMailParameters parameters = (NewMailParameters) getArguments().getSerializable("extra_new_mail_params");
        // Each of the three address fields may end up null when its array was null or empty.
        toAddresses = toRecipientArray(parameters.getTo());
        ccAddresses = toRecipientArray(parameters.getCc());
        bccAddresses = toRecipientArray(parameters.getBcc());
        attachments = parameters.getAttachments();
        body = parameters.getBody();
        subject = parameters.getSubject();
    }

    @Override
    protected void initFields() {
        super.initFields();
        // Runs after the parent setup, so the attachment list set by fillFromArguments is added to
        // content that already exists.
        applyAttachments();
    }

    protected void applyAttachments() {
        getMailboxContent().addAttachments(attachments);
    }

    @Override
    public boolean isMessageEmpty() {
        // Counts as empty only when all five checks hold: there are no attachments, all three
        // recipient fields are blank, the body still equals the default signature, and the subject
        // has no text.
        return !getMailboxContent().hasAttachments() && TextUtils.isEmpty(toField.getRecipientsText())
                && TextUtils.isEmpty(copyField.getRecipientsText())
                && TextUtils.isEmpty(blindCopyField.getRecipientsText())
                && bodyField.getText().toString().equals(getDefaultSignature())
                && subjectField.getText().length() == 0;
    }

    @Override
    protected void requestInitialFocus() {
        // A supplied To address means the user is sent straight to the subject.
        if (toAddresses != null && toAddresses.length > 0) {
            subjectField.requestFocus();
        } else {
            toField.requestFocus();
        }
    }

    @Override
    protected String getToAddresses() {
        // Null gives an empty string. Otherwise Arrays.toString wraps the tokens' own string forms
        // in brackets, so two tokens give "[t1, t2]".
        return toAddresses == null ? "" : Arrays.toString(toAddresses);
    }

    @Override
    protected String getCcAddresses() {
        return ccAddresses == null ? "" : Arrays.toString(ccAddresses);
    }

    @Override
    protected boolean isAddressFieldsEnabled() {
        return true;
    }

}
