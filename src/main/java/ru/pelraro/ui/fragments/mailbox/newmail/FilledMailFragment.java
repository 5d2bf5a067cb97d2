/*
 * Fills the new-letter editor before the user types. The arguments carry a NewMailParameters and
 * the content types to request. In onActivityCreated, onRestoreData either fills the fields from
 * the parameters at once or, when they name a letter id, sends a LoadContentEvent whose callback
 * calls setMessageContent, which fills from the letter and then lets the parameters override it.
 * fieldsFilled and hasChanges survive recreation through the saved state, so a recreated editor
 * keeps what the user typed and only reloads the letter. A ChangesWatcher on the body, subject and
 * three address fields keeps hasChanges current for isMessageEmpty.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.my.mail.R;

import github.ankushsachdeva.emojicon.EmojiEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryVirtual;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.SendMessageData;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;
import ru.pelraro.view.letterview.EditableLetterView;

/**
 * The editor filled before the user types: from the parameters it is started with (recipients,
 * subject, body, attachments) and, when the parameters name a letter, from that letter's content,
 * loaded by its id (reply, forward, redirect, draft). Subclasses say through the hooks below which
 * addresses, subject and body the fields get.
 */
@LogConfig(logLevel = Level.D, logTag = "FilledMailFragment")
public class FilledMailFragment extends NewMailFragment {

    private static final Log LOG = Log.getLog(FilledMailFragment.class);

    /**
     * EditNewMailFragment reads the same literal from intent extras, so both must stay equal.
     */
    private static final String EXTRA_NEW_MAIL_PARAMS = "extra_new_mail_params";
    private static final String EXTRA_CONTENT_TYPES = "extra_content_types";
    private static final String STATE_FIELDS_FILLED = "fields_filled";
    private static final String STATE_HAS_CHANGES = "has_changes";

    /**
     * Null means nothing to put into the field and updateViews leaves it alone, while an empty
     * array clears the field.
     */
    protected AddressToken[] toAddresses;
    protected AddressToken[] ccAddresses;
    protected AddressToken[] bccAddresses;
    /**
     * The text above the signature; null leaves the body as it is.
     */
    protected String body;
    /**
     * Null leaves the subject field untouched; it is written through setSubject so subclasses can
     * change what is stored.
     */
    protected String subject;
    /**
     * The plain text of the loaded letter.
     */
    protected String plainBody;

    /**
     * The loaded letter, under each name the subclasses read it by; all three are set together.
     */
    protected MailMessageContent mailMessageContent;
    protected MailMessageContent messageData;
    protected MailMessageContent mailContent;

    /**
     * The same views as bodyField and subjectField, assigned in onCreateContentView and null
     * before it.
     */
    protected EmojiEditText bodyEdit;
    protected EditText subjectEdit;

    /**
     * Whether the fields were already filled once; after recreation they hold what the user left.
     */
    private boolean fieldsFilled;
    /**
     * Starts true, so a letter filled only from the parameters counts as changed; it is cleared
     * after filling from a loaded letter and by completeSend, and set again by any edit.
     */
    private boolean hasChanges = true;
    private final AttachController attachController = new AttachController();

    public static FilledMailFragment newInstance(NewMailParameters parameters, SelectMailContent.ContentType... contentTypes) {
        FilledMailFragment fragment = new FilledMailFragment();
        fragment.setArguments(createArguments(parameters, contentTypes));
        return fragment;
    }

    /**
     * Null parameters are allowed: getNewMailParameters then returns null and nothing is filled or
     * loaded.
     */
    public static Bundle createArguments(NewMailParameters parameters, SelectMailContent.ContentType... contentTypes) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_NEW_MAIL_PARAMS, parameters);
        arguments.putSerializable(EXTRA_CONTENT_TYPES, contentTypes);
        return arguments;
    }

    protected static Bundle createArgs(NewMailParameters parameters, SelectMailContent.ContentType... contentTypes) {
        return createArguments(parameters, contentTypes);
    }

    /**
     * The plain body of a reply that is only the given text: the text, then the account's
     * signature.
     */
    public static String buildPlainBody(Context context, String text, String login) {
        // No separator is added here, so any spacing between the text and the signature comes from
        // buildSignature.
        return text + buildSignature(context, login);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The defaults match the field initialisers, so a state bundle without these keys
            // behaves like a fresh start.
            fieldsFilled = savedInstanceState.getBoolean(STATE_FIELDS_FILLED, false);
            hasChanges = savedInstanceState.getBoolean(STATE_HAS_CHANGES, true);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The watchers are attached after super builds the views, so text set later by updateViews
        // fires them too; setMessageContent undoes that by clearing hasChanges afterwards.
        View view = super.onCreateContentView(inflater, container, savedInstanceState);
        bodyEdit = bodyField;
        subjectEdit = subjectField;
        ChangesWatcher watcher = new ChangesWatcher();
        bodyField.addTextChangedListener(watcher);
        subjectField.addTextChangedListener(watcher);
        toField.setOnLettersChangedListener(watcher);
        copyField.setOnLettersChangedListener(watcher);
        blindCopyField.setOnLettersChangedListener(watcher);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Filling runs here and not in onCreate, because it writes into views that exist only
        // after onCreateContentView.
        onRestoreData(savedInstanceState);
    }

    /**
     * On a fresh start the fields are filled from the parameters, or from the letter once it is
     * loaded. After recreation only the letter is loaded again, for what shows it.
     */
    protected void onRestoreData(Bundle savedState) {
        // A letter id always starts a load, even after recreation; savedState matters only when
        // there is no id.
        if (getLoadMessageId() != null) {
            loadContent();
        } else if (savedState == null) {
            // After recreation without a letter id nothing is filled, so the views keep the text
            // that was restored into them.
            initFields();
        }
    }

    protected void initFields() {
        // Values first, then views, then focus, because requestInitialFocus reads the To and
        // subject views that updateViews fills.
        fillFromArguments();
        updateViews();
        requestInitialFocus();
        fieldsFilled = true;
    }

    /**
     * Takes from the parameters what they give; a value they leave out keeps what the letter gave.
     */
    protected void fillFromArguments() {
        NewMailParameters parameters = getNewMailParameters();
        if (parameters == null) {
            return;
        }
        // An empty array means not given, so it never clears addresses taken from the letter;
        // getTo, getCc and getBcc must not return null here.
        if (parameters.getTo().length > 0) {
            toAddresses = PrefilledNewMailFragment.toRecipientArray(parameters.getTo());
        }
        if (parameters.getCc().length > 0) {
            ccAddresses = PrefilledNewMailFragment.toRecipientArray(parameters.getCc());
        }
        if (parameters.getBcc().length > 0) {
            bccAddresses = PrefilledNewMailFragment.toRecipientArray(parameters.getBcc());
        }
        // Only null means not given; an empty subject or body string is applied and overrides the
        // letter.
        if (parameters.getSubject() != null) {
            setSubject(parameters.getSubject());
        }
        if (parameters.getBody() != null) {
            body = parameters.getBody();
        }
        if (!parameters.getAttachments().isEmpty()) {
            // The attachments are added to those the editor already holds, not put in their place.
            getAttachmentsEditor().addAttachments(parameters.getAttachments());
        }
    }

    /**
     * Fills the fields from the loaded letter; the parameters are applied last, so what they give
     * wins over the letter.
     */
    protected void fillFields() {
        // Both read an empty string unless hasMailMessage is true; bcc is not taken from the
        // letter and stays as the parameters leave it.
        toAddresses = AddressParser.parse(getToAddresses());
        ccAddresses = AddressParser.parse(getCcAddresses());
        // mailMessageContent must be set before this runs; setMessageContent is the only caller
        // shown and sets it first.
        setSubject(mailMessageContent.getSubject());
        fillBody();
        fillFromArguments();
    }

    protected void fillBody() {
        String text = mailMessageContent.getBodyPlain();
        // Plain text wins; the HTML body is converted only when the plain one is null or empty.
        // For example, an empty plain body and the HTML "<b>Hi</b>" give "Hi".
        plainBody = TextUtils.isEmpty(text) ? normalizeBody(mailMessageContent.getBodyHTML()) : text;
    }

    /**
     * Turns an HTML body into the plain text of the editor.
     */
    protected String normalizeBody(String bodyHtml) {
        // Null or empty HTML gives an empty string, so Html.fromHtml never receives null.
        return TextUtils.isEmpty(bodyHtml) ? "" : Html.fromHtml(bodyHtml).toString();
    }

    /**
     * Puts the held values into the views; a null value leaves its view as it is.
     */
    void updateViews() {
        setRecipients(toAddresses, toField);
        setRecipients(ccAddresses, copyField);
        setRecipients(bccAddresses, blindCopyField);
        if (subject != null) {
            subjectField.setText(subject);
        }
        // The body is rewritten when a body was given or a letter is loaded, so a subclass that
        // builds a header prefix or suffix from the letter gets it in even with a null body.
        if (body != null || mailMessageContent != null) {
            setBodyText(buildBodyText());
        }
        bodyField.setEnabled(allowsEditing());
        // The subject follows isEditorEnabled, which by default equals allowsEditing, so a
        // subclass can lock the body and still leave the subject editable.
        subjectField.setEnabled(isEditorEnabled());
    }

    private void setRecipients(AddressToken[] tokens, CompoundLetterView field) {
        if (tokens != null) {
            // The field is cleared before adding, so it ends with exactly these tokens and nothing
            // from an earlier fill.
            field.clear();
            addRecipients(tokens, field);
        }
    }

    /**
     * Empties the address fields.
     */
    protected void resetFields() {
        toField.clear();
        copyField.clear();
        blindCopyField.clear();
    }

    protected void setBodyText(String fullBodyPlainText) {
        bodyField.setText(fullBodyPlainText);
    }

    /**
     * The text of the body field: the text given, then the signature.
     */
    protected String buildBodyText() {
        // The call chain passes prefix plus body, then the signature, then the suffix, and
        // composeText joins them in that order. With no prefix or suffix, the body "Hello" and a
        // signature S give "Hello" followed by S; a null body gives S alone.
        return buildForwardText(getHeaderPrefix() + (body == null ? "" : body), getDefaultSignature(), getHeaderSuffix());
    }

    protected String buildForwardText(String subjectString, String bodyText, String users) {
        // The arguments are joined in the order received, whatever their parameter names say.
        return composeText(subjectString, bodyText, users);
    }

    protected String composeText(String text, String signature, String tail) {
        return text + signature + tail;
    }

    protected String getHeaderPrefix() {
        return "";
    }

    protected String getHeaderSuffix() {
        return "";
    }

    /**
     * Above a quote the signature is not at the end of the body: it is then swapped where it
     * starts a line.
     */
    @Override
    protected String replaceSignature(String body, String oldSignature, String newSignature) {
        String result = super.replaceSignature(body, oldSignature, newSignature);
        // The superclass result is kept when it is not null. A null result with an empty old
        // signature also stays null, since there is nothing to look for. Otherwise
        // replaceFirstLine swaps the signature inside the body.
        return result != null || TextUtils.isEmpty(oldSignature) ? result : buildQuotedText(body, oldSignature, newSignature);
    }

    protected String buildQuotedText(String sendToEmail, String commonSignature, String headerText) {
        // The arguments reach replaceFirstLine as body, old signature and new signature, in that
        // order, despite their names.
        return replaceFirstLine(sendToEmail, commonSignature, headerText);
    }

    protected void setSubject(String subject) {
        this.subject = subject;
    }

    protected String withDefaultSubject(String subject) {
        return subject;
    }

    /**
     * With the recipients given the subject or the body takes the focus, else the To field.
     */
    protected void requestInitialFocus() {
        // The To field gets the focus only when it is enabled and all three address fields are
        // empty; otherwise an empty subject gets it, and else the body with the caret at position
        // 0. For example, a reply with its To filled and the subject "Re: x" starts in the body.
        if (isAddressFieldsEnabled() && !hasRecipients()) {
            toField.requestFocus();
        } else if (subjectField.getText().length() == 0) {
            focusSubject();
        } else {
            bodyField.requestFocus();
            bodyField.setSelection(0);
        }
    }

    protected void focusSubject() {
        subjectField.requestFocus();
    }

    protected boolean hasRecipients() {
        // Reads the views rather than the held arrays, so it reflects the user's edits.
        return !toField.getAddresses().isEmpty() || !copyField.getAddresses().isEmpty()
                || !blindCopyField.getAddresses().isEmpty();
    }

    protected Recipients getRecipientsData() {
        return new Recipients(toField.getAddresses(), copyField.getAddresses(), blindCopyField.getAddresses());
    }

    /**
     * The To addresses the letter gets; from the loaded letter only when it is the one edited.
     */
    protected String getToAddresses() {
        // An empty string rather than null, so AddressParser.parse always receives text.
        return hasMailMessage() ? mailMessageContent.getTo() : "";
    }

    protected String getCcAddresses() {
        return hasMailMessage() ? mailMessageContent.getCC() : "";
    }

    /**
     * Whether the loaded letter is itself the one edited (a draft), not one answered.
     */
    protected boolean hasMailMessage() {
        return false;
    }

    protected boolean hasMessageContent() {
        return mailMessageContent != null;
    }

    protected boolean isAddressFieldsEnabled() {
        return true;
    }

    protected boolean allowsEditing() {
        return true;
    }

    protected boolean isEditorEnabled() {
        return allowsEditing();
    }

    public boolean isRedirect() {
        return false;
    }

    /**
     * Sending waits for the letter's content, when there is one to load.
     */
    protected boolean isSendEnabled() {
        // With no letter id this is true at once; with an id it stays false until
        // setMessageContent stores content, and it stays false after a failed load.
        return getLoadMessageId() == null || hasMessageContent();
    }

    public boolean canSend() {
        return isSendEnabled();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem send = menu.findItem(R.id.toolbar_action_send);
        // The send item may be absent from the menu; setMessageContent invalidates the menu so
        // this runs again once content arrives.
        if (send != null) {
            send.setEnabled(canSend());
        }
    }

    /**
     * A redirect is never kept as a draft, and a letter left as it was filled asks nothing.
     */
    @Override
    protected boolean isMessageEmpty() {
        return !hasChanges || isRedirect() || super.isMessageEmpty();
    }

    protected void setHasChanges(boolean hasChanges) {
        this.hasChanges = hasChanges;
    }

    @Override
    protected void onMessageEnqueued(SendMessageData sendParams) {
        // The sending flag is cleared before the superclass handles the enqueued message.
        onPostSend();
        super.onMessageEnqueued(sendParams);
    }

    protected void onPostSend() {
        setSending(false);
    }

    /**
     * Once sent, nothing of the letter is left to save.
     */
    protected void completeSend() {
        setHasChanges(false);
    }

    /**
     * The letter answered, forwarded or edited goes with the send, so that the server links them;
     * before its content is loaded only the id it was opened with is known.
     */
    @Override
    protected String getSendingModeMessageId() {
        // By default getMailMessageId goes through getMessageId and getOriginalMessageId to
        // getLoadMessageId, so both branches give the same id unless a subclass overrides that
        // chain.
        return hasMessageContent() ? getMailMessageId() : getLoadMessageId();
    }

    protected String getMailMessageId() {
        return getMessageId();
    }

    protected String getMessageId() {
        return getOriginalMessageId();
    }

    protected String getOriginalMessageId() {
        return getLoadMessageId();
    }

    @Nullable
    private String getLoadMessageId() {
        NewMailParameters parameters = getNewMailParameters();
        // Null when there are no parameters or they name no letter, which means nothing is loaded.
        return parameters == null ? null : parameters.getMailMessageId();
    }

    @Nullable
    protected NewMailParameters getNewMailParameters() {
        Bundle arguments = getArguments();
        return arguments == null ? null : (NewMailParameters) arguments.getSerializable(EXTRA_NEW_MAIL_PARAMS);
    }

    @Nullable
    protected HeaderInfo getMailInfo() {
        NewMailParameters parameters = getNewMailParameters();
        return parameters == null ? null : parameters.getHeaderInfo();
    }

    private SelectMailContent.ContentType[] getContentTypes() {
        Bundle arguments = getArguments();
        Object types = arguments == null ? null : arguments.getSerializable(EXTRA_CONTENT_TYPES);
        // instanceof is also false for null, so a missing or differently typed value gives an
        // empty array instead of a cast failure.
        return types instanceof SelectMailContent.ContentType[] ? (SelectMailContent.ContentType[]) types
                : new SelectMailContent.ContentType[0];
    }

    protected MailMessageContent getMessageData() {
        return messageData;
    }

    protected MailMessageContent getMailMessage() {
        return mailMessageContent;
    }

    protected AttachmentsEditor getMailboxContent() {
        return getAttachmentsEditor();
    }

    protected String getAttachAdapterConfig() {
        return getLogin();
    }

    protected AttachController getAttachController() {
        return attachController;
    }

    protected List<Attach> getAttachesByDisposition(Attach.Disposition disposition) {
        // With no letter loaded the result is an empty, immutable list.
        return mailMessageContent == null ? Collections.<Attach>emptyList() : mailMessageContent.getAttachList(disposition);
    }

    /**
     * Draws the loaded letter again.
     */
    protected void refreshMessageView() {
        if (hasMessageContent()) {
            // Only plainBody is recomputed; the views are not written here.
            fillBody();
        }
    }

    private void loadContent() {
        // The content is cleared only before the first fill; after that, the old content stays
        // until the load answers.
        if (!fieldsFilled) {
            clearContent();
        }
        // The event carries the id and the requested content types; its answer comes back through
        // the handler built in getCallHandler.
        getAccessProvider().execute(new LoadContentEvent(this, getLoadMessageId(), getContentTypes()));
    }

    protected void clearContent() {
        mailMessageContent = null;
        messageData = null;
        mailContent = null;
    }

    /**
     * Keeps the loaded letter; the fields are filled from it only once.
     */
    protected void setMessageContent(MailMessageContent content) {
        mailMessageContent = content;
        messageData = content;
        mailContent = content;
        if (!fieldsFilled) {
            // Filling happens once per fragment state: the letter's values, then the parameters,
            // then the views and the focus.
            fillFields();
            updateViews();
            requestInitialFocus();
            fieldsFilled = true;
            // Cleared last because the setText calls in updateViews fire the ChangesWatcher, so a
            // letter nobody edited does not count as changed.
            setHasChanges(false);
        } else {
            // Later answers, such as the reload after recreation, only recompute plainBody, so
            // text the user left in the fields is kept.
            fillBody();
        }
        // Rebuilds the menu so the send item reflects isSendEnabled, which is now true.
        getActivity().invalidateOptionsMenu();
    }

    private void onContentLoadFailed() {
        LOG.w("Content of the letter " + getLoadMessageId() + " is not loaded");
        // No content is stored, so sending stays disabled.
        showValidationError(new UserDataValidator.ResStrResult(R.string.network_error));
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Only the two flags are saved; the letter itself is loaded again by onRestoreData.
        state.putBoolean(STATE_FIELDS_FILLED, fieldsFilled);
        state.putBoolean(STATE_HAS_CHANGES, hasChanges);
        super.onSaveInstanceState(state);
    }

    /**
     * The attachments of the loaded letter that go with the new one.
     */
    protected class AttachController {

        public void setAttaches(List<Attach> attaches) {
            // Each attachment is wrapped as a virtual entry, and the list goes to the editor as
            // its message attachments in the same order.
            List<MailAttacheEntry> entries = new ArrayList<>();
            for (Attach attach : attaches) {
                entries.add(new MailAttacheEntryVirtual(attach));
            }
            getAttachmentsEditor().setMessageAttachments(entries);
        }
    }

    /**
     * Any finished text edit in the body or subject, or any change of recipients, marks the letter
     * changed; the other two TextWatcher callbacks do nothing.
     */
    private class ChangesWatcher implements TextWatcher, EditableLetterView.OnLettersChangedListener {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setHasChanges(true);
        }

        @Override
        public void onLettersChanged() {
            setHasChanges(true);
        }
    }

    private static class LoadContentEvent extends FragmentAccessEvent<FilledMailFragment, MailContentApi.ContentSimpleCallback> {

        private static final long serialVersionUID = 2384790324577081641L;

        private final String messageId;
        private final SelectMailContent.ContentType[] contentTypes;

        LoadContentEvent(FilledMailFragment fragment, String messageId, SelectMailContent.ContentType[] contentTypes) {
            super(fragment);
            this.messageId = messageId;
            this.contentTypes = contentTypes;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The load is marked as manual and asks for the content types taken from the
            // arguments.
            getDataManagerOrThrow().loadMessageContentById(holder, messageId, this, RequestInitiator.MANUAL, contentTypes);
        }

        @NonNull
        @Override
        protected MailContentApi.ContentSimpleCallback getCallHandler(@NonNull final FilledMailFragment fragment) {
            // Both outcomes go back to the fragment supplied by the base class: the content to
            // setMessageContent and a failure to onContentLoadFailed.
            return new MailContentApi.ContentSimpleCallback() {
                @Override
                public void onLoaded(MailMessageContent content) {
                    fragment.setMessageContent(content);
                }

                @Override
                public void onError() {
                    fragment.onContentLoadFailed();
                }
            };
        }
    }
}
