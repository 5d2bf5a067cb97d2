/*
 * Wraps an attachment entry so it appears as a downscaled image. Size queries return the scaled
 * size. Reading the stream decodes the wrapped image with a sample-size factor, re-encodes it as
 * JPEG and, when the original metadata can be read, copies its EXIF back in. Almost every other
 * accessor, as well as equals, hashCode and toString, forwards to the wrapped entry, so the
 * wrapper acts like the original except for its bytes and size. The wrapped entry is parcelled
 * after the parent's fields and read back in the same order.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class MailAttachEntryWrapper extends MailAttacheEntry {

    private static final long serialVersionUID = -2875555723700779610L;
    private final MailAttacheEntry mWrapped;

    public MailAttachEntryWrapper(MailAttacheEntry e, int scaleFactor, long scaledSize) {
        // The parent is built from the wrapped entry's fields plus the scaled size and scale
        // factor. getFileSizeInBytes and getInputStreamBlocking later read these values back.
        super(e.getFileSizeInBytes(), e.getFullName(), e.getFilePath(), e.getUri(), scaledSize, scaleFactor);
        mWrapped = e;

    }
    @Override
    public String getFilePath() {
        return mWrapped.getFilePath();
    }

    @Override
    public int hashCode() {
        return mWrapped.hashCode();
    }

    @Override
    public boolean isLocal() {
        return mWrapped.isLocal();
    }

    @Override
    public long getFileSizeInBytes() {
        // Reports the scaled size given at construction rather than the wrapped entry's original
        // size.
        return getScaledSize();
    }

    @Override
    public String getContentType() {
        return mWrapped.getContentType();
    }

    @Override
    public String getCid() {
        return mWrapped.getCid();
    }

    @Override
    public boolean hasThumbnail() {
        return mWrapped.hasThumbnail();
    }

    @Override
    public Uri buildUri(AttachUriBuilder.AttachUriResolver resolver) throws UnsupportedEncodingException {
        return mWrapped.buildUri(resolver);
    }

    @Override
    public String getFullName() {
        return mWrapped.getFullName();
    }

    @Override
    public InputStream getInputStreamBlocking(Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // The scale factor becomes the decode sample size. For example, a factor of 4 on a 4000 by
        // 3000 image gives roughly 1000 by 750, and BitmapFactory treats values below 1 as 1.
        options.inSampleSize = getScaleFactor();

        // The wrapped entry's stream is opened here and opened again for EXIF below, because
        // decoding consumes it. A null bitmap means the bytes could not be decoded as an image.
        Bitmap resized = BitmapFactory.decodeStream(mWrapped.getInputStreamBlocking(context), new Rect(), options);
        if (resized == null) {
            throw new IOException("Unable to decode image");
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Re-encoded at quality 100 whatever the source format was, then recycled at once to
        // release pixel memory before the metadata work.
        resized.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        resized.recycle();

        // A second read of the original is needed because a bitmap re-encoded with compress
        // carries no EXIF of its own.
        TiffOutputSet outputSet = buildExifOutputSet(mWrapped.getInputStreamBlocking(context));
        if (outputSet != null) {
            ByteArrayOutputStream exifOut = new ByteArrayOutputStream();
            try {
                // Inserts the original EXIF into the new JPEG bytes without touching the pixel
                // data. On a read or write failure, the plain JPEG below is returned instead.
                new ExifRewriter().updateExifMetadataLossless(new ByteArrayInputStream(bos.toByteArray()), exifOut, outputSet);
                return new ByteArrayInputStream(exifOut.toByteArray());
            } catch (ImageReadException e) {
                e.printStackTrace();
            } catch (ImageWriteException e) {
                e.printStackTrace();
            }
        }

        return new ByteArrayInputStream(bos.toByteArray());
    }

    /**
     * Returns null when there is no metadata, no EXIF directory, or a parse error. JPEG metadata
     * supplies its embedded EXIF, and TIFF metadata is used directly. The wrapped entry's display
     * name is passed to Sanselan along with the stream.
     */
    private TiffOutputSet buildExifOutputSet(InputStream stream) throws IOException {
        TiffOutputSet exifOutputSet = null;
        try {
            IImageMetadata metadata = Sanselan.getMetadata(stream, mWrapped.getDisplayName());
            if (metadata != null) {
                TiffImageMetadata exif = null;
                if (metadata instanceof JpegImageMetadata) {
                    exif = ((JpegImageMetadata) metadata).getExif();
                } else if (metadata instanceof TiffImageMetadata) {
                    exif = (TiffImageMetadata) metadata;
                }

                if (exif != null) {
                    exifOutputSet = exif.getOutputSet();
                }
            }
        } catch (ImageReadException e) {
            e.printStackTrace();
        } catch (ImageWriteException e) {
            e.printStackTrace();
        }
        return exifOutputSet;
    }

    @Override
    public boolean equals(Object o) {
        // Delegated to the wrapped entry, matching the delegated hashCode.
        return mWrapped.equals(o);
    }

    @Override
    public String getUri() {
        return mWrapped.getUri();
    }

    @Override
    public String toString() {
        return mWrapped.toString();
    }

    @Override
    public String getId() {
        return mWrapped.getId();
    }

    @Override
    public void setId(String id) {
        // Writes through to the wrapped entry, so the new id is visible from both objects.
        mWrapped.setId(id);
    }

    @Override
    public String getType() {
        return mWrapped.getType();
    }

    @Override
    public SourceType getSourceType() {
        return mWrapped.getSourceType();
    }

    public MailAttacheEntry getWrappedEntry() {
        return mWrapped;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The wrapped entry is written after the parent's fields, and the private constructor
        // reads it back in that same order.
        dest.writeParcelable(mWrapped, flags);
    }

    private MailAttachEntryWrapper(Parcel parcel) {
        super(parcel);
        // Uses the MailAttacheEntry class loader so the parcelled entry's concrete subclass can be
        // resolved.
        mWrapped = parcel.readParcelable(MailAttacheEntry.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MailAttachEntryWrapper> CREATOR = new Parcelable.Creator<MailAttachEntryWrapper>() {

        @Override
        public MailAttachEntryWrapper createFromParcel(Parcel in) {
            return new MailAttachEntryWrapper(in);
        }

        @Override
        public MailAttachEntryWrapper[] newArray(int size) {
            return new MailAttachEntryWrapper[size];
        }
    };
}
