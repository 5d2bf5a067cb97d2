/*
 * Adapts a MailAttacheEntry to the JavaBeans Activation DataSource interface, so a mail part can
 * read attachment content from it. Reading opens the entry's stream through the held Context, and
 * writing is refused.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

import ru.pelraro.logic.content.MailAttacheEntry;

class AttachmentDataSource implements DataSource {
    private final MailAttacheEntry entry;
    private final Context context;

    public AttachmentDataSource(MailAttacheEntry entry, Context context) {
        this.entry = entry;
        this.context = context;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return entry.getInputStreamBlocking(context);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // Asking for a writable stream always throws, so this source can only supply content.
        throw new RuntimeException("Only upload is supported");
    }

    @Override
    public String getContentType() {
        String type = entry.getContentType();
        // A null or empty type falls back to the generic binary type.
        return TextUtils.isEmpty(type) ? "application/octet-stream" : type;
    }

    @Override
    public String getName() {
        return entry.getFullName();
    }
}
