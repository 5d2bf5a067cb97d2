/*
 * Looks up the registered factory through the Locator. The factory creates the web view client for
 * a message from a fragment, the message data, an attachment source and an optional fallback
 * listener.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.ui.fragments.mailbox.newmail.MessageData;
import ru.pelraro.utils.Locator;

public abstract class ViewModelFactory<T extends AbstractAccessFragment> {

    public static ViewModelFactory from(Context context) {
        return Locator.from(context).locate(ViewModelFactory.class);
    }

    public abstract MailWebViewClient<T> get(T fragment,
                                             MessageData messageData,
                                             MailWebViewClient.AttachSource attachSource,
                                             @Nullable MailWebViewClient.FallbackListener fallbackListener);
}
