/*
 * Attachment entry for cloud content that reads its bytes by opening its stored uri through the
 * ContentResolver. It reports the CLOUD source type and supports Parcelable round trips through
 * its own CREATOR, which delegates to the parent's parcel constructor.
 */
package ru.pelraro.logic.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileNotFoundException;
import java.io.InputStream;

import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailAttachEntryCloud")
public class MailAttachEntryCloud extends MailAttacheEntryLocalFile {

    private static final long serialVersionUID = 3025112051015168392L;
    private static final Log log = Log.getLog(MailAttachEntryCloud.class);

    public MailAttachEntryCloud(AttachPersistInfo persistInfo) {
        super(persistInfo);
    }

    public MailAttachEntryCloud(long fileSizeInBytes, String fullName,
                                Uri uri) {
        super(fileSizeInBytes, fullName, uri);
    }

    @Override
    public InputStream getInputStreamBlocking(Context context) {
        ContentResolver resolver = context.getContentResolver();
        InputStream inputStream = null;
        try {
            // The stored uri string is parsed and opened through the resolver. If the target
            // cannot be found, the error is only logged and null is returned, so callers must
            // handle a null stream.
            inputStream = resolver.openInputStream(Uri.parse(getUri()));
        } catch (FileNotFoundException e) {
            log.d("error", e);
        }
        return inputStream;
    }

    @Override
    public SourceType getSourceType() {
        return SourceType.CLOUD;
    }

    /**
     * Unparcelling looks up this field, so it yields this subclass rather than its parent. It
     * delegates to the private parcel constructor.
     */
    public static final Parcelable.Creator<MailAttachEntryCloud> CREATOR = new Parcelable.Creator<MailAttachEntryCloud>() {

        @Override
        public MailAttachEntryCloud createFromParcel(Parcel in) {
            return new MailAttachEntryCloud(in);
        }

        @Override
        public MailAttachEntryCloud[] newArray(int size) {
            return new MailAttachEntryCloud[size];
        }
    };

    /**
     * Reads fields in the order the parent expects, since this class writes nothing of its own.
     */
    private MailAttachEntryCloud(Parcel parcel) {
        super(parcel);
    }
}
