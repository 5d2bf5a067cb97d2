/*
 * Builds the compose screen for forwarding an existing message, sent with the FORWARD type under
 * the id taken from the launch parameters. The subject gets a forward prefix, with a localized
 * text standing in for an empty one. When editing starts, the body becomes the user's text
 * followed by a forward header, the original plain body and attachment links. The HTML body comes
 * from the EXISTING_FORWARD factory, and the has-recipients check always passes.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.util.SubjectFormatter;

public class ForwardMailFragment extends FilledWithWebViewMailFragment {

    public static ForwardMailFragment newInstance(NewMailParameters newMailParameters) {
        ForwardMailFragment fragment = new ForwardMailFragment();
        fragment.setArguments(createArguments(newMailParameters, SelectMailContent.ContentType.HTML, SelectMailContent.ContentType.PLAIN_TEXT));
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateContentView(inflater, container, savedInstanceState);
    }
    @Override
    protected void setSubject(String subject) {
        // Every subject passes through withDefaultSubject before it reaches the superclass.
        super.setSubject(withDefaultSubject(subject));
    }

    @Override
    protected void focusSubject() {
        subjectEdit.requestFocus();
    }

    @Override
    protected String withDefaultSubject(String subject) {
        // The formatter is given the localized empty-subject text before it is asked for the
        // forward prefix.
        return new SubjectFormatter(subject)
                .withEmptySubject(getString(com.my.mail.R.string.mailbox_mailmessage_empty_subject))
                .addForwardPrefix().build();
    }

    @Override
    protected void setBodyText(final String fullBodyText) {
        // The shown text comes from buildBodyText, not from the argument.
        bodyEdit.setText(buildBodyText(), TextView.BufferType.SPANNABLE);
    }

    @Override
    public HtmlBodyFactory getBodyFactory(){
        return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_FORWARD;
    }

    @Override
    protected void onEditStarted() {
        // Link and cloud attachments are listed without the <br> separator that the HTML forward
        // body uses.
        AttachmentsText attachInfo = AttachmentsText.builder(getActivity(), mailMessageContent)
                .withLinkAttaches()
                .withCloudAttaches()
                .build();
        // Replaces the edit field with the factory's editable forward body: the current text, the
        // header, the original plain body and the attachment list.
        bodyEdit.setText(getBodyFactory().toEditableBody(getContext(), mailMessageContent, getBodyText(), HtmlBodyFactory.AttachMetadata.fromAttachInfo(attachInfo)));
    }

    @NonNull
    @Override
    protected HtmlBodyFactory createBodyFactory() {
        // Returns the same factory as getBodyFactory, so both paths build the same forward body.
        return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_FORWARD;
    }

    @Override
    protected void fillFields() {
        super.fillFields();
        updateViews();
    }

    @Override
    public SendMessageType getSendMessageType() {
        return SendMessageType.FORWARD;
    }

    @Override
    protected String getMailMessageId() {
        // Takes the forwarded message's id from the launch parameters rather than from loaded
        // content.
        return getNewMailParameters().getMailMessageId();
    }

    @Override
    protected String buildForwardText(String subjectString, String bodyText, String users) {
        return composeText(subjectString, bodyText, users);
    }

    @Override
    protected String getHeaderPrefix() {
        // No header prefix or suffix wraps the forwarded text.
        return "";
    }

    @Override
    protected String getHeaderSuffix() {
        return "";
    }

    @Override
    protected boolean hasRecipients() {
        // Always true, so a forward passes this check with no addresses entered.
        return true;
    }

}
