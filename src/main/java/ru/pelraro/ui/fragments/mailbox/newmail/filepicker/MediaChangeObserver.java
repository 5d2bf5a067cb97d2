/*
 * Watches the media store's external image and video tables and reports any change to one attached
 * picker callback as onFinished. The Handler on the main looper makes onChange arrive on the main
 * thread. attach sets the callback and registers the observer. detach and onStart both clear the
 * callback and unregister, so events flow only between an attach and the next detach or onStart.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import ru.pelraro.logic.cmd.ResultListener;

public class MediaChangeObserver extends ContentObserver implements ResultListener<FilePickerCallback> {
    private Context context;
    @Nullable
    private FilePickerCallback listener;

    public MediaChangeObserver(Context context) {
        super(new Handler(Looper.getMainLooper()));
        // Keeps the application context, so the observer doesn't hold the caller's context.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onChange(boolean selfChange) {
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public void attach(FilePickerCallback data) {
        listener = data;
        // The true flag also reports changes to URIs below each table, such as single items.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, this);
    }

    @Override
    public void detach(FilePickerCallback data) {
        onStart();
    }

    @Override
    public void onStart() {
        listener = null;
        context.getContentResolver().unregisterContentObserver(this);
    }
}
