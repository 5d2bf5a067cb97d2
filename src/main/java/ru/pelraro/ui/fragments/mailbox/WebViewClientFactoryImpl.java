/*
 * Builds a new MailWebViewClient for each request, passing the fragment, the message data, the
 * attach source and the optional fallback listener straight through.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.Nullable;

import ru.pelraro.ui.fragments.mailbox.newmail.MessageData;

/**
 * Gives every letter screen a MailWebViewClient.
 */
public class WebViewClientFactoryImpl<T extends AbstractAccessFragment> extends ViewModelFactory<T> {

    @Override
    public MailWebViewClient<T> get(T fragment, MessageData messageData, MailWebViewClient.AttachSource attachSource,
                                    @Nullable MailWebViewClient.FallbackListener fallbackListener) {
        return new MailWebViewClient<>(fragment, messageData, attachSource, fallbackListener);
    }
}
