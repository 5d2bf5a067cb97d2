/*
 * Compose screen for a note to oneself. create sets To to the main profile's login and the subject
 * to the configured name. On the first focus change seen by SubjectFocusListener, and only when
 * the config is enabled, the body is replaced with the clipboard text plus the default signature.
 * This happens either right away with a snackbar, or only after the user taps the snackbar's yes
 * action when confirmation is required. When the message is enqueued, analytics record how the
 * sent subject relates to the configured name.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.my.mail.R;

import java.util.Collections;
import java.util.Map;

import ru.pelraro.config.ConfigOptions;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.SendMessageData;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.address.AddressToken;

public class MailToMyselfFragment extends PrefilledNewMailFragment {

    public static MailToMyselfFragment create(Context context) {
        final NewMailParameters.Builder builder = new NewMailParameters.Builder();
        // The login of the main profile becomes the only To address, built with null for the other
        // AddressToken fields.
        final String login = CommonDataManager.getInstance(context).getMainProfile().getProfile().getLogin();
        final Configuration config = Locator.from(context).locate(ConfigurationProvider.class).getConfiguration();
        builder.setTo(Collections.singletonList(new AddressToken(null, login, null).toString()));
        builder.setSubject(config.getMailToMyselfConfig().getName());
        Bundle args = createArgs(builder.build(), SelectMailContent.ContentType.HTML, SelectMailContent.ContentType.PLAIN_TEXT);
        MailToMyselfFragment fragment = new MailToMyselfFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public SendMessageType getSendMessageType() {
        return SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF;
    }

    @Override
    protected void trackEnqueue(Map<String, String> params, SendMessageData data) {
        // The usage key is added only for a non-empty configured name, and it is added before
        // super so the base tracking receives it.
        final String defaultHint = Locator.from(getContext()).locate(ConfigurationProvider.class).getConfiguration().getMailToMyselfConfig().getName();
        if (!TextUtils.isEmpty(defaultHint)) {
            params.put("subject_from_config_usage", getSubjectUsage(defaultHint));
        }
        super.trackEnqueue(params, data);
    }

    /**
     * Equality is checked before contains because an equal subject also contains the hint. With
     * hint "Note": "Note" gives from_config, "Note: milk" gives from_config_and_custom, and "milk"
     * gives custom.
     */
    private String getSubjectUsage(String defaultHint) {
        final String currentSubject = subjectEdit.getText().toString();
        if (defaultHint.equals(currentSubject)) {
            return "from_config";
        } else if (currentSubject.contains(defaultHint)) {
            return "from_config_and_custom";
        } else {
            return "custom";
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One instance wraps the existing focus listener and is installed in two places, so its
        // single firstFocus flag covers both: whichever gets the first focus change uses it up.
        SubjectFocusListener subjectFocusListener = new SubjectFocusListener(getFocusListener());
        setFocusChangeListener(subjectFocusListener);
        bodyEdit.setOnFocusChangeListener(subjectFocusListener);
    }

    private void insertClipboardText() {
        // Overwrites any body text already typed, and the signature is appended after the
        // clipboard content.
        String subject = getClipboardText();
        subject += getDefaultSignature();
        bodyEdit.setText(subject);
    }

    /**
     * Looks only at the first clip item and its first MIME type, reading getText for plain text
     * and getHtmlText for HTML. Any other type, or an empty clipboard, yields "".
     */
    private String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        String clipText = "";
        if (clip != null) {
            ClipDescription desc = clip.getDescription();
            if (desc != null && clip.getItemCount() > 0 && desc.getMimeTypeCount() > 0 ) {
                if (desc.getMimeType(0).equals(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    CharSequence text = clip.getItemAt(0).getText();
                    if (text != null) {
                        clipText = text.toString();
                    }
                } else if (desc.getMimeType(0).equals(ClipDescription.MIMETYPE_TEXT_HTML)) {
                    clipText = clip.getItemAt(0).getHtmlText();
                }
            }
        }
        return clipText;

    }

    private class SubjectFocusListener implements View.OnFocusChangeListener {
        private View.OnFocusChangeListener delegate;
        private boolean firstFocus = true;

        public SubjectFocusListener(View.OnFocusChangeListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            delegate.onFocusChange(v, hasFocus);
            if (firstFocus) {
                firstFocus = false;
                ConfigOptions config = Locator.from(getContext()).locate(ConfigurationProvider.class).getConfiguration().getMailToMyselfConfig();
                if (config.isEnabled()) {
                    if (config.isConfirmationRequired()) {
                        showSuggestionDialog(config.getUrl(), getString(R.string.yes));
                    } else {
                        showMessage(config.getUrl());
                    }
                }
            }
        }

        private void showSuggestionDialog(String url, String button) {
            SnackbarMessage sc = new SnackbarMessage();
            sc.setDuration(2750);
            // The body is filled only if the user taps the action; letting the snackbar expire
            // leaves the body unchanged.
            sc.setMessage(url).setAction(button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insertClipboardText();
                }
            });
            showSnackbar(sc);
        }

        private void showMessage(String url) {
            // Without confirmation, the body is filled before the snackbar is shown.
            insertClipboardText();
            SnackbarMessage sc = new SnackbarMessage();
            sc.setMessage(url);
            sc.setDuration(2750);
            showSnackbar(sc);

        }
    }

}
