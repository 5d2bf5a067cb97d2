/*
 * Attachment reached through a content URI. It opens through the ContentResolver, reports the
 * REMOTE source kind, has no content id and is parcelled with only the base fields.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileNotFoundException;
import java.io.InputStream;

import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.filemanager.media.FileTypeResolver;
import ru.pelraro.utils.FileUtils;

public class MailAttacheEntryRemote extends MailAttacheEntry {
    private static final long serialVersionUID = -4843507587919719715L;

    public MailAttacheEntryRemote(AttachPersistInfo persistInfo) {
        super(persistInfo);
    }

    public MailAttacheEntryRemote(long size, String displayName, String uri) {
        super(size, displayName, uri);
    }

    /**
     * Reached only through CREATOR, because this class adds nothing to the base parcel layout.
     */
    private MailAttacheEntryRemote(Parcel in) {
        super(in);
    }

    /**
     * Unlike local files, only images count here; videos get no thumbnail.
     */
    @Override
    public boolean hasThumbnail() {
        String fileName = getFullName();
        fileName = FileUtils.getExtension(fileName).toLowerCase();
        return FileTypeResolver.isImage(fileName);
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    /**
     * Parses the stored URI and asks the ContentResolver for a stream. A FileNotFoundException is
     * logged and turned into null, so callers must check for null.
     */
    @Override
    public InputStream getInputStreamBlocking(Context context) {
        try {
            return context.getContentResolver().openInputStream(Uri.parse(getUri()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public SourceType getSourceType() {
        return SourceType.REMOTE;
    }

    @Override
    public String getCid() {
        return null;
    }

    @Override
    public String getType() {
        return TYPE_ATTACH;
    }

    public static final Parcelable.Creator<MailAttacheEntryRemote> CREATOR;

    static {
        CREATOR = new Parcelable.Creator<MailAttacheEntryRemote>() {
            @Override
            public MailAttacheEntryRemote createFromParcel(Parcel in) {
                return new MailAttacheEntryRemote(in);
            }

            @Override
            public MailAttacheEntryRemote[] newArray(int size) {
                return new MailAttacheEntryRemote[size];
            }
        };
    }
}
