/*
 * Runs on the file I/O executor. It takes the avatar email from the image parameters and finds the
 * first contact with that email address in the contacts provider. It then opens that contact's
 * photo, preferring the high-resolution one, and copies it into the stream given to the
 * constructor. The stream is written to but never flushed or closed here, so it stays with the
 * caller. A read or write failure, like a missing permission, returns ERROR carrying the
 * exception. The other failures return ERROR with no cause.
 */
package ru.pelraro.imageloader.cmd;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Command to copy the photo of the address book contact with the avatar's email into the stream.
 * OK carries the date until which the copy counts as fresh; a missing contact, a contact without a
 * photo or no permission to read contacts give ERROR.
 */
@LogConfig(logLevel = Level.D, logTag = "LoadAvatarFromLocalAdressbookCommand")
public class LoadAvatarFromLocalAdressbookCommand extends Command<ImageParameters, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(LoadAvatarFromLocalAdressbookCommand.class);

    /**
     * A contact photo is looked up again one day after it was read.
     */
    private static final long LOCAL_AVATAR_LIFETIME_MS = 24 * 60 * 60 * 1000L;

    private final OutputStream stream;
    private final Context context;

    public LoadAvatarFromLocalAdressbookCommand(OutputStream stream, Context context, ImageParameters params) {
        super(params);
        this.stream = stream;
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    @Nullable
    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        return loadAvatar(commandContext);
    }

    protected CommandStatus<?> loadAvatar(CommandContext commandContext) {
        String email = getParams().getAvatarEmail();
        // Checked before any query; TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(email)) {
            return new CommandStatus.ERROR<>();
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            Long contactId = findContactId(resolver, email);
            if (contactId == null) {
                return new CommandStatus.ERROR<>();
            }
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            // Passing true asks for the high-resolution photo; when there is none, the thumbnail
            // is returned.
            InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri, true);
            if (photo == null) {
                return new CommandStatus.ERROR<>();
            }
            try {
                // A failure midway leaves the bytes already copied in the stream and ends in the
                // ERROR branch below.
                copy(photo, stream);
            } finally {
                // Closing in finally releases the photo stream when the copy throws as well.
                photo.close();
            }
            return new CommandStatus.OK<>(new ExpiringDate(new Date(System.currentTimeMillis() + LOCAL_AVATAR_LIFETIME_MS)));
        } catch (SecurityException | IOException e) {
            LOG.w("Unable to read contact photo", e);
            return new CommandStatus.ERROR<>(e);
        }
    }

    @Nullable
    private static Long findContactId(ContentResolver resolver, String email) {
        // Only the contact id column is read, with the email passed as a bound argument of an
        // exact match.
        Cursor c = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID},
                ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?",
                new String[]{email},
                null);
        if (c == null) {
            return null;
        }
        try {
            // Only the first matching row is used, so when several contacts share the email the
            // provider's row order decides. No row gives null.
            return c.moveToFirst() ? c.getLong(0) : null;
        } finally {
            c.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read reports end of stream with -1.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Until when a contact photo just read stays fresh.
     */
    public static class ExpiringDate {
        private final Date expiry;

        public ExpiringDate(Date expiry) {
            this.expiry = expiry;
        }

        public Date getExpiry() {
            return expiry;
        }
    }
}
