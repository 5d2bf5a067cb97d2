/*
 * Builds the compose screen for editing a saved draft, passing the HTML and plain-text content
 * types to createArguments. Most overrides read the inherited mailMessageContent: the fields,
 * including blind copies parsed from the stored bcc string, are filled from it, and the message is
 * sent with the DRAFT type under the draft's own id. getMailMessageId and the bcc parsing need
 * that content loaded before they run.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;

public class DraftMailFragment extends FilledMailFragment {
    public static DraftMailFragment newInstance(NewMailParameters newMailParameters) {
        DraftMailFragment draftMailFragment = new DraftMailFragment();
        draftMailFragment.setArguments(createArguments(newMailParameters, SelectMailContent.ContentType.HTML, SelectMailContent.ContentType.PLAIN_TEXT));
        return draftMailFragment;
    }

    @Override
    public boolean canSend() {
        // With no network, or before the content has loaded, this returns true at once and skips
        // the superclass rules; otherwise the superclass decides.
        if (!NetworkUtils.isNetworkAvailable(getActivity()) || mailMessageContent == null) {
            return true;
        }
        return super.canSend();
    }

    @Override
    protected boolean hasMailMessage() {
        return mailMessageContent != null;
    }

    @Override
    protected void setBodyText(String fullBodyPlainText) {
        // Put blank lines before a body that starts with the signature delimiter
        if (plainBody != null && plainBody.startsWith("--\n")) {
            plainBody = "\n\n" + plainBody;
        }
        // The shown text comes from the plainBody field, wrapped in a SpannableStringBuilder so
        // the edit field gets a spannable buffer.
        bodyEdit.setText(new SpannableStringBuilder(plainBody), TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void fillFields() {
        super.fillFields();
        // Bcc is filled after the superclass fills the other fields, and updateViews runs last so
        // the views show it.
        bccAddresses = getBccAddresses();
        updateViews();
    }

    @Override
    protected boolean hasRecipients() {
        // Both the superclass check and a non-empty combined to, cc and bcc list are required.
        return super.hasRecipients() && (getRecipientsData().getAddresses().size() != 0);
    }

    @Override
    public SendMessageType getSendMessageType() {
        return SendMessageType.DRAFT;
    }

    @Override
    protected String getMailMessageId() {
        // Uses the stored draft's own id, so mailMessageContent must already be loaded.
        return mailMessageContent.getId();
    }

    @Override
    protected void onPostSend() {
        super.onPostSend();
        // completeSend runs only after the superclass post-send step.
        completeSend();
    }

    private AddressToken[] getBccAddresses() {
        // Splits the stored bcc header string into address tokens.
        return AddressParser.parse(mailMessageContent.getBcc());
    }

    @Override
    protected String normalizeBody(String bodyHtml) {
        // Draft HTML is returned unchanged.
        return bodyHtml;
    }

}
