/*
 * Abstract base for one mail attachment entry. It holds size, URI, display name, file path, server
 * part and file ids, scale data and upload type, and adds abstract hooks that let each source kind
 * open its own stream. Equality and hashing use the file path alone. Parcelling writes four
 * fields, and each subclass appends its own fields after calling super. The Parcel constructors
 * read them back in the same order. SourceType rebuilds the matching subclass from an
 * AttachPersistInfo record.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import ru.pelraro.data.entities.AttachPersistInfo;

public abstract class MailAttacheEntry implements Parcelable, Serializable, AttachInformation {
	private static final long serialVersionUID = 7882702261890390597L;

	public static final String TYPE_ATTACH = "attach";
	public static final String TYPE_FORWARD = "forward";

	private final long mSize;

	private final String mUri;

	private final String mDisplayName;

	/**
	 * Decides equals and hashCode on its own. The three-argument constructor sets it to the same
	 * string as mUri.
	 */
	private final String mFilePath;

	private String mPartId;
	private String mFileId;

	/**
	 * Stays 1 unless the persisted-info or six-argument constructor supplies a value. mScaledSize
	 * likewise stays 0.
	 */
	private int mScaleFactor = 1;

	private long mScaledSize;
	private UploadType mUploadType = UploadType.DEFAULT;

	/**
	 * The uri doubles as the file path, so equality for such entries compares URIs.
	 */
	public MailAttacheEntry(long size, String displayName, String uri) {
		mSize = size;
		mDisplayName = displayName;
		mUri = uri;
		mFilePath = uri;
	}

	public MailAttacheEntry(long size, String displayName, String filePath, String uri) {
		mSize = size;
		mDisplayName = displayName;
		mFilePath = filePath;
		mUri = uri;
	}

	/**
	 * Must read in exactly the order writeToParcel writes. Each string is preceded by a presence
	 * byte, 1 for present. Part id, file id, id, scale values and upload type are not in the
	 * parcel, so a rebuilt entry holds their defaults.
	 */
	public MailAttacheEntry(Parcel in) {
		mSize = in.readLong();
		if (in.readByte() == 1)
			mUri = in.readString();
		else mUri = null;
		if (in.readByte() == 1)
			mDisplayName = in.readString();
		else mDisplayName = null;
		if (in.readByte() == 1)
			mFilePath = in.readString();
		else mFilePath = null;

	}

	public MailAttacheEntry(AttachPersistInfo persistInfo) {
		mSize = persistInfo.getSize();
		mUri = persistInfo.getUri();
		mDisplayName = persistInfo.getFullName();
		mFilePath = persistInfo.getFilePath();
		mPartId = persistInfo.getPartId();
		mFileId = persistInfo.getFileId();
		mScaledSize = persistInfo.getScaledSize();
		mScaleFactor = persistInfo.getScaleFactor();
	}

	public MailAttacheEntry(long size, String displayName, String filePath, String uri, long scaledSize, int scaleFactor) {
		this(size, displayName, filePath, uri);
		mScaledSize = scaledSize;
		mScaleFactor = scaleFactor;
	}

	public String getFileId() {
		return mFileId;
	}

	public void setFileId(String fileId) {
		this.mFileId = fileId;
	}

	public String getPartId() {
		return mPartId;
	}

	public void setPartId(String partId) {
		this.mPartId = partId;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public long getSize() {
		return mSize;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public int getScaleFactor() {
		return mScaleFactor;
	}

	public long getScaledSize() {
		return mScaledSize;
	}

	@Override
	public UploadType getUploadType() {
		return mUploadType;
	}

	public void setUploadType(UploadType uploadType) {
		mUploadType = uploadType;
	}

	/**
	 * Only the file path is compared, so entries of different subclasses with the same path are
	 * equal. Two null paths also count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MailAttacheEntry)) return false;

		MailAttacheEntry that = (MailAttacheEntry) o;

		if (mFilePath != null ? !mFilePath.equals(that.mFilePath) : that.mFilePath != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return getFilePath() != null ? getFilePath().hashCode() : 0;
	}

	@Override
	public long getFileSizeInBytes() {
		return mSize;
	}

	/**
	 * Takes the text after the last dot as the extension and looks it up in MimeTypeMap. For
	 * example, "report.pdf" gives pos 6 and extension "pdf". "notes", ".hidden" and "file." all
	 * return null.
	 */
	@Override
	public String getContentType() {
		int pos = mDisplayName.lastIndexOf('.');
		String type = null;
		// Requiring pos > 0 treats a leading dot as part of the name, not an extension.
		if (pos > 0) {
			type = mDisplayName.substring(pos + 1);
		}

		if (!TextUtils.isEmpty(type)) {
			MimeTypeMap singleton = MimeTypeMap.getSingleton();
			return singleton.getMimeTypeFromExtension(type);
		}
		return null;
	}

	/**
	 * Hands this entry to the resolver, which decides how its URI is built.
	 */
	@Override
	public Uri buildUri(AttachUriBuilder.AttachUriResolver uriResolver) throws UnsupportedEncodingException {
		return uriResolver.resolveUri(this);
	}

	@Override
	public String getFullName() {
		return mDisplayName;
	}

	@Override
	public String getUri() {
		return mUri;
	}

	@Override
	public String toString() {
		return "MailAttacheEntry{" +
				"mSize=" + mSize +
				", mUri='" + mUri + '\'' +
				", mDisplayName='" + mDisplayName + '\'' +
				", mFilePath='" + mFilePath + '\'' +
				", mPartId='" + mPartId + '\'' +
				", mFileId='" + mFileId + '\'' +
				", mId='" + mId + '\'' +
				'}';
	}

	/**
	 * Not parcelled and not part of equality. The virtual subclass fills it with the attach's part
	 * id.
	 */
	private String mId;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public abstract String getType();

	public abstract String getCid();

	public abstract SourceType getSourceType();

	public abstract InputStream getInputStreamBlocking(Context context) throws IOException;

	public abstract boolean isLocal();

	/**
	 * Subclasses call this first and then append their own fields, so the base fields always lead
	 * the parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mSize);
		dest.writeByte((byte) (mUri != null ? 1 : 0));
		if (mUri != null)
			dest.writeString(mUri);
		dest.writeByte((byte) (mDisplayName != null ? 1 : 0));
		if (mDisplayName != null)
			dest.writeString(mDisplayName);
		dest.writeByte((byte) (mFilePath != null ? 1 : 0));
		if (mFilePath != null)
			dest.writeString(mFilePath);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void trimForSerialization() {
	}

	/**
	 * Maps a persisted source kind back to a concrete entry. Each constant builds its subclass
	 * from the same AttachPersistInfo.
	 */
	public enum SourceType {
		CLOUD {
			@Override
			public MailAttacheEntry createEntry(AttachPersistInfo info) {
				return new MailAttachEntryCloud(info);
			}
		},
		LOCAL {
			@Override
			public MailAttacheEntry createEntry(AttachPersistInfo info) {
				return new MailAttacheEntryLocalFile(info);
			}
		},
		REMOTE {
			@Override
			public MailAttacheEntry createEntry(AttachPersistInfo info) {
				return new MailAttacheEntryRemote(info);
			}
		},
		VIRTUAL {
			@Override
			public MailAttacheEntry createEntry(AttachPersistInfo info) {
				return new MailAttacheEntryVirtual(info);
			}
		};

		abstract public MailAttacheEntry createEntry(AttachPersistInfo persistInfo);
	}

}
