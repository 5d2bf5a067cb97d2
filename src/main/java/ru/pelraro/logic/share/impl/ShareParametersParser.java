/*
 * parse first reads the standard send extras, then adds what a mailto: data uri carries. When
 * toSelf is set, it replaces the recipients with the current account's login. Last, it collects
 * the shared streams into attachments. Recipient lists from the extras and the uri are joined,
 * while the extras' subject and body win over the uri's. A file: uri inside the app's own data
 * folder is refused by throwing, and the attachments read before that point are kept. create, from
 * and getInstance all give a new parser with toSelf off.
 */
package ru.pelraro.logic.share.impl;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryLocalFile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.logic.share.NewMailParametersParser;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Reads a new letter from what another app shares or from a mailto: link: recipients, subject,
 * text and the shared files as attachments. Reading the files stops at one that cannot be read,
 * and the failure is kept as the parsing exception. The parser for mail to oneself addresses the
 * letter to the current account.
 */
@LogConfig(logLevel = Level.D, logTag = "ShareParametersParser")
public class ShareParametersParser implements NewMailParametersParser {

    private static final Log log = Log.getLog(ShareParametersParser.class);

    private final Context context;
    private final boolean toSelf;

    private ShareParametersParser(Context context, boolean toSelf) {
        this.context = context.getApplicationContext();
        this.toSelf = toSelf;
    }

    public static ShareParametersParser create(Context context) {
        return new ShareParametersParser(context, false);
    }

    public static ShareParametersParser from(Context context) {
        return create(context);
    }

    public static ShareParametersParser getInstance(Context context) {
        return create(context);
    }

    /**
     * toSelf makes parse replace every To recipient with the profile's login; Cc and Bcc stay as
     * read.
     */
    public static ShareParametersParser createForSelf(Context context) {
        return new ShareParametersParser(context, true);
    }

    @Override
    @Nullable
    public NewMailParameters parse(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }
        NewMailParameters.Builder builder = new NewMailParameters.Builder();
        // Wrapped in ArrayList because the lists from asList cannot grow, and the mailto addresses
        // are added to them below.
        List<String> to = new ArrayList<>(asList(intent.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        List<String> cc = new ArrayList<>(asList(intent.getStringArrayExtra(Intent.EXTRA_CC)));
        List<String> bcc = new ArrayList<>(asList(intent.getStringArrayExtra(Intent.EXTRA_BCC)));
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // toString drops any styling spans of the shared text.
        String body = text != null ? text.toString() : null;

        Uri data = intent.getData();
        // The scheme is compared without case, so MAILTO: is read too.
        if (data != null && "mailto".equalsIgnoreCase(data.getScheme())) {
            MailtoUri mailto = new MailtoUri(data);
            to.addAll(mailto.to);
            cc.addAll(mailto.getList("cc"));
            bcc.addAll(mailto.getList("bcc"));
            // The extra wins: the uri's subject is used only when the extra is missing. For
            // example, EXTRA_SUBJECT "Hi" with mailto:?subject=Yo gives "Hi".
            subject = subject != null ? subject : mailto.get("subject");
            body = body != null ? body : mailto.get("body");
        }
        if (toSelf) {
            MailboxContext mailbox = CommonDataManager.getInstance(context).getMailboxContext();
            // With no profile, the recipients read from the intent stay.
            if (mailbox.getProfile() != null) {
                // An unmodifiable list is enough here, because the builder copies it.
                to = Collections.singletonList(mailbox.getProfile().getLogin());
            }
        }
        List<MailAttacheEntry> attachments = new ArrayList<>();
        // Only RuntimeException is caught, which covers the SecurityException from createEntry and
        // whatever the content resolver throws. Entries added before the throw stay.
        try {
            for (Uri uri : getStreams(intent)) {
                attachments.add(createEntry(uri));
            }
        } catch (RuntimeException e) {
            log.e("Unable to read shared file", e);
            // The letter is still built, and the caller sees the failure through
            // getParsingException.
            builder.setParsingException(e);
        }
        return builder.setTo(to).setCc(cc).setBcc(bcc).setSubject(subject).setBody(body)
                .setAttachments(attachments).build();
    }

    private List<Uri> getStreams(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        // SEND_MULTIPLE carries a list of streams, any other action at most one. Parcelables that
        // are not Uri are dropped.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            List<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Parcelable stream : streams) {
                    if (stream instanceof Uri) {
                        uris.add((Uri) stream);
                    }
                }
            }
        } else {
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream instanceof Uri) {
                uris.add((Uri) stream);
            }
        }
        // A picker answers with the file picked as its data, or with the files as its clip data.
        ClipData clip = uris.isEmpty() ? intent.getClipData() : null;
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            if (clip.getItemAt(i).getUri() != null) {
                uris.add(clip.getItemAt(i).getUri());
            }
        }
        Uri data = intent.getData();
        // The data uri counts as a stream only when nothing else came and it is not a mailto:
        // link, which was read as recipients above.
        if (uris.isEmpty() && data != null && !"mailto".equalsIgnoreCase(data.getScheme())) {
            uris.add(data);
        }
        return uris;
    }

    private MailAttacheEntry createEntry(Uri uri) {
        // Only file: uris get the private folder check; any other scheme is resolved by its
        // provider.
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            // A file: uri that points into the app's own data folder is refused, so a share cannot
            // attach the app's private files.
            if (isPrivate(file)) {
                throw new SecurityException("Not a shared file: " + uri);
            }
            // Name and size come from disk; a missing file gives length 0.
            return new MailAttacheEntryLocalFile(file.length(), file.getName(), file.getPath(), uri.toString(), null);
        }
        // Read through the content resolver, as the cloud picker's files are (a local file's entry
        // reads file uris alone, which a big file going through the cloud stays without a copy).
        return AttachEntryFactory.fromContentUri(context, uri, true);
    }

    private boolean isPrivate(File file) {
        try {
            // Both sides are made canonical, so ".." segments and symbolic links cannot carry a
            // path into the folder unnoticed. For example, with dataDir /data/data/app, the file
            // /data/data/app/../app/x resolves to /data/data/app/x and counts as private.
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            // The separator is appended so that a sibling such as /data/data/app2 does not match
            // the prefix /data/data/app.
            return file.getCanonicalPath().startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as private and is refused.
            return true;
        }
    }

    private static List<String> asList(@Nullable String[] values) {
        // Arrays.asList is a fixed-size view, so callers must copy it before adding.
        return values != null ? Arrays.asList(values) : Collections.<String>emptyList();
    }

    /**
     * The parts of a mailto: uri: the addresses before the "?" and the query fields after it.
     */
    private static class MailtoUri {
        /**
         * Decoded, trimmed addresses. Empty ones, such as the one from "a,,b" or from a trailing
         * comma, are dropped.
         */
        final List<String> to = new ArrayList<>();
        private final Uri query;

        MailtoUri(Uri mailto) {
            // The encoded form keeps an escaped comma or question mark from splitting, because
            // decoding comes only after the split.
            String spec = mailto.getEncodedSchemeSpecificPart();
            int queryStart = spec.indexOf('?');
            String addresses = queryStart >= 0 ? spec.substring(0, queryStart) : spec;
            // For example, "a,%20b?cc=c" gives the addresses "a" and "b".
            for (String address : addresses.split(",")) {
                if (!TextUtils.isEmpty(Uri.decode(address).trim())) {
                    to.add(Uri.decode(address).trim());
                }
            }
            // The query is moved onto a hierarchical uri with a placeholder host, because
            // getQueryParameter throws on opaque uris and a mailto: uri is opaque.
            query = Uri.parse("mailto://x" + (queryStart >= 0 ? spec.substring(queryStart) : ""));
        }

        @Nullable
        String get(String key) {
            // The first value for the key, decoded, or null when the key is absent.
            return query.getQueryParameter(key);
        }

        List<String> getList(String key) {
            String value = get(key);
            // Split on commas without trimming, so "cc=a, b" gives "a" and " b", and an empty
            // value gives one empty string.
            return value != null ? Arrays.asList(value.split(",")) : Collections.<String>emptyList();
        }
    }
}
