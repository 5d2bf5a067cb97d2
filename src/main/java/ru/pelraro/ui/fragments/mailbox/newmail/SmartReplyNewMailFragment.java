/*
 * Compose screen for replying to an opened message, which can also start from a smart-reply
 * suggestion carried either in the host activity's intent or in SmartReplyFragmentParams stored in
 * the arguments. fillFromArguments reads the intent first: a non-empty suggestion there sets the
 * two intent flags, replaces the body and logs a push click. Otherwise the body comes from
 * NewMailParameters. Recipients come from mailContent and the "reply_all" intent extra, and the
 * same flags decide the send type. When a send is enqueued, the plain body minus the default
 * signature is compared with the original suggestion to log whether it was sent as-is or edited.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.addressbook.EmailTarget;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.SendMessageData;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.mailapp.service.MailServiceImpl;
import ru.pelraro.ui.fragments.mailbox.SmartReplyFragmentParams;
import ru.pelraro.util.SubjectFormatter;

public class SmartReplyNewMailFragment extends FilledWithWebViewMailFragment {

    /**
     * Set once fillFromArguments finds non-empty smart-reply text in the activity intent, and read
     * back through resetAttaches.
     */
    private boolean fromExternalIntent = false;
    /**
     * Stage flag taken from the same intent, and read back through setupWebView.
     */
    private boolean stageFromIntent = false;

    public static SmartReplyNewMailFragment createSmartReplyFragment(NewMailParameters params, SmartReplyFragmentParams smartReplyParams) {
        SmartReplyNewMailFragment fragment = new SmartReplyNewMailFragment();
        Bundle bundle = createArguments(params, SelectMailContent.ContentType.HTML, SelectMailContent.ContentType.PLAIN_TEXT);
        bundle.putSerializable("extra_smart_reply_params", smartReplyParams);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void requestInitialFocus() {
        bodyField.requestFocus();
        // Puts the cursor at the end of the body, so body must be non-null by the time this runs.
        bodyField.setSelection(body.length());
    }

    @Override
    protected void setSubject(final String subject) {
        // Every subject set on this screen passes through withDefaultSubject first.
        super.setSubject(withDefaultSubject(subject));
    }

    @Override
    protected String withDefaultSubject(String subject) {
        // An empty subject is replaced by the localized placeholder before the formatter
        // normalizes it.
        SubjectFormatter subjectFormatter = new SubjectFormatter(subject);
        String mailbox_mailmessage_empty_subject = getString(R.string.mailbox_mailmessage_empty_subject);
        return subjectFormatter.withEmptySubject(mailbox_mailmessage_empty_subject).normalize().build();
    }

    @Override
    protected void fillFromArguments() {
        super.fillFromArguments();
        Bundle arguments = getArguments();
        if (arguments != null) {
            NewMailParameters parameters = (NewMailParameters) arguments.getSerializable("extra_new_mail_params");
            // Must run before resetAttaches is checked, since it is what sets fromExternalIntent.
            getConfiguration();
            // A suggestion from the intent wins over the body in the parameters. Otherwise a
            // non-null parameters body replaces whatever the parent set.
            if (resetAttaches()) {
                getMixedContentMode();
            } else if (parameters != null && parameters.getBody() != null) {
                body = parameters.getBody().toString();
            }
        }
    }

    private void getMixedContentMode() {
        // Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, which closes system windows such as the
        // notification shade. It is skipped when the fragment has no context.
        Context context = getContext();
        if (context != null) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeDialog);
        }
    }

    private void getConfiguration() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String message = MailServiceImpl.getSmartReplyText(activity.getIntent());
            if (!TextUtils.isEmpty(message)) {
                fromExternalIntent = true;
                stageFromIntent = MailServiceImpl.isSmartReplyStage(activity.getIntent());
                body = message;
                trackSmartReplyPush(stageFromIntent);
            }
        }
    }

    @Analytics
    private void trackSmartReplyPush(final boolean stageSmartReply) {
        // Logs only while the fragment is added. Otherwise the context is an AnalyticsContext and
        // the event is dropped. The other track methods follow the same pattern.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("Action", String.valueOf("Click"));
        data.put("Type", String.valueOf("Edit"));
        data.put("stage", String.valueOf(stageSmartReply));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("SmartReplyPush_Action", data);
        }
    }

    @Override
    protected HtmlBodyFactory getEditBodyFactory() {
        return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EDIT_REPLY;
    }

    protected void loadHtml(final String html) {
        bodyField.setText(html);
    }

    @Override
    protected void onEditStarted() {
        // Rebuilds the editable body from the replied message and the current body text, with
        // empty attachment metadata, and sets it as the body field's text.
        final String editBody =
                getBodyFactory().toEditableBody(getContext(), mailContent, getBodyText(), HtmlBodyFactory.AttachMetadata.empty());
        loadHtml(editBody);
    }

    @Override
    protected void trackEnqueue(Map<String, String> data, SendMessageData messageData) {
        // Parent tracking always runs first. Smart-reply events follow only when arguments exist,
        // and params in the arguments take priority over a suggestion launched from the intent.
        super.trackEnqueue(data, messageData);
        final Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        final boolean hasSmartReplyParams = hasSmartReplyParams();
        if (hasSmartReplyParams) {
            trackSmartReplyView(arguments, messageData);
        } else if (resetAttaches()) {
            trackNotificationChoice(messageData);
        }
    }

    private void trackNotificationChoice(SendMessageData data) {
        final Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        // Strips the default signature from the sent plain body so that a suggestion sent
        // unchanged compares equal to the intent text. The stage value logged is the intent flag.
        final String editedText = data.getMessageBodyPlain().replace(getDefaultSignature(), "");
        if (intent != null) {
            if (MailServiceImpl.getSmartReplyText(intent).equals(editedText)) {
                trackSmartReplySent("NotificationChoice", setupWebView());
            } else {
                trackSmartReplySentWithEdit("NotificationChoice", setupWebView());
            }
        }
    }

    private void trackSmartReplyView(Bundle arguments, SendMessageData data) {
        final SmartReplyFragmentParams smartReplyParams = getSmartReplyParams(arguments);
        // When the reply was not launched from a smart reply, this logs that it went out without
        // one, along with whether a suggestion was viewed and whether it was staged.
        if (!smartReplyParams.isLaunchFromSmartReply()) {
            trackSentWithoutSmartReply(smartReplyParams.beenViewedSmartReply(), smartReplyParams.hasStageSmartReply());
        } else {
            final NewMailParameters params = (NewMailParameters) arguments.getSerializable("extra_new_mail_params");
            // Same signature stripping as for the intent case, but here the original suggestion is
            // the body in NewMailParameters.
            final String editedText = data.getMessageBodyPlain().replace(getDefaultSignature(), "");
            if (params != null) {
                if (params.getBody().equals(editedText)) {
                    trackSmartReplySent("MailView", smartReplyParams.hasStageSmartReply());
                } else {
                    trackSmartReplySentWithEdit("MailView", smartReplyParams.hasStageSmartReply());
                }
            }
        }
    }

    @Analytics
    private void trackSentWithoutSmartReply(boolean beenViewed, boolean stage) {
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("beenViewed", String.valueOf(beenViewed));
        data.put("stage", String.valueOf(stage));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("SentWithoutSmartReply_Action", data);
        }
    }

    @Analytics
    private void trackSmartReplySent(String from, boolean stage) {
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("from", String.valueOf(from));
        data.put("stage", String.valueOf(stage));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("SmartReplySent_Action", data);
        }
    }

    @Analytics
    private void trackSmartReplySentWithEdit(String from, boolean stage) {
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("from", String.valueOf(from));
        data.put("stage", String.valueOf(stage));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("SmartReplySentWithEdit_Action", data);
        }
    }

    @Override
    @NonNull
    protected HtmlBodyFactory createBodyFactory() {
        return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REPLY;
    }

    /**
     * Layout is the signature, three line breaks, the reply header in edit-text form, two line
     * breaks, then the original plain body.
     */
    public static String buildReplyBody(Context context, MailMessageContent mailContent, String mailTo) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(NewMailFragment.buildSignature(context, mailTo));
        stringBuilder.append("\n\n\n");
        stringBuilder.append(HeaderFactory.REPLY.createHeader(context, HeaderFormatter.EDIT_TEXT, mailContent));
        stringBuilder.append("\n\n");
        stringBuilder.append(mailContent.getBodyPlain());
        return stringBuilder.toString();
    }

    @Override
    protected String getToAddresses() {
        final boolean isReplyAll = isReplyAll();
        // Reply-all addressing needs both the message to allow it and the intent flag. In any
        // other case, every address-book listener is told the reply-to address, which is then
        // returned.
        if (mailContent.canReplyAll() && isReplyAll) {
            return mailContent.getReplyAllTo();
        } else {
            for (EmailTarget listener : getAddressBookListeners()) {
                listener.addEmail(mailContent.getReplyTo());
            }
            return mailContent.getReplyTo();
        }
    }


    @Override
    protected String getCcAddresses() {
        // Unlike the To field, CC follows the intent flag alone, without checking canReplyAll.
        if (isReplyAll()) {
            return mailContent.getReplyAllCC();
        }
        return "";
    }

    private boolean isReplyAll() {
        // Reads the "reply_all" intent extra, which is false when absent, and needs an attached
        // activity.
        return getActivity().getIntent().getBooleanExtra("reply_all", false);
    }

    @Override
    public SendMessageType getSendMessageType() {
        // Smart-reply send types apply when the arguments carry smart-reply params or the
        // suggestion came from the intent. Staging comes from the intent flag or, when argument
        // params exist, their stage flag. For example, an intent launch without the stage flag and
        // with no params gives SMART_REPLY. With neither source, the "reply_all" extra picks
        // REPLY_ALL or REPLY.
        final boolean hasSmartReplyParams = hasSmartReplyParams() || resetAttaches();
        if (hasSmartReplyParams) {
            final boolean stage = setupWebView()
                    || (hasSmartReplyParams() && getSmartReplyParams(getArguments()).hasStageSmartReply());
            return stage ? SendMessageType.STAGE_SMART_REPLY : SendMessageType.SMART_REPLY;
        }
        return isReplyAll() ? SendMessageType.REPLY_ALL : SendMessageType.REPLY;
    }

    private boolean hasSmartReplyParams() {
        Bundle arguments = getArguments();
        boolean hasParams = false;
        if (arguments != null) {
            final SmartReplyFragmentParams smartReplyParams = getSmartReplyParams(arguments);
            // True only when arguments exist, they hold params under the key, and those params
            // report a smart reply.
            hasParams = (smartReplyParams != null && smartReplyParams.hasSmartReply());
        }
        return hasParams;
    }

    protected boolean resetAttaches() {
        return fromExternalIntent;
    }

    protected boolean setupWebView() {
        return stageFromIntent;
    }

    private SmartReplyFragmentParams getSmartReplyParams(Bundle arguments) {
        return (SmartReplyFragmentParams) (arguments.getSerializable("extra_smart_reply_params"));
    }

    @Override
    protected boolean isEditorEnabled() {
        return true;
    }

    @Override
    protected String getMessageId() {
        return getMailMessage().getMailMessageId();
    }

    @Override
    protected String buildQuotedText(String sendToEmail, String commonSignature, String headerText) {
        // Delegates quoting to replaceFirstLine with the same arguments.
        return replaceFirstLine(sendToEmail, commonSignature, headerText);
    }
}
