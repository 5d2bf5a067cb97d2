/*
 * Turns a saved file into a content URI from the app's file provider, then wraps a view or send
 * intent for it in a chooser with no title.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Intents that hand a saved attachment to another app, to open it or to send it on. The file goes
 * through the app's file provider with read permission.
 */
public class FileIntentBuilder {

    /**
     * Must match the authority under which the file provider is declared; getUriForFile throws for
     * a file outside the provider's configured paths.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.my.mail.fileprovider";

    private final Context context;
    private final String mimeType;

    public FileIntentBuilder(Context context, String mimeType) {
        this.context = context;
        this.mimeType = mimeType;
    }

    private Uri toUri(File file) {
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    public Intent createViewIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The normalizing setter lowercases the MIME type, so "Image/PNG" is matched as
        // "image/png".
        intent.setDataAndTypeAndNormalize(toUri(file), mimeType);
        // Without this grant the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(intent, null);
    }

    public Intent createSendIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setTypeAndNormalize(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, toUri(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(intent, null);
    }
}
