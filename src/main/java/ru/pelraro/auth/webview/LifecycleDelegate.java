/*
 * Parcelable hook that is attached to a context and message handler, receives intents, and is
 * released.
 */
package ru.pelraro.auth.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import ru.pelraro.auth.MessageHandler;

public interface LifecycleDelegate extends Parcelable {
    void attach(Context context, MessageHandler messageHandler);
    void release();
    void handleIntent(Intent intent);
}
