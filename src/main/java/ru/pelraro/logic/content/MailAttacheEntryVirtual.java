/*
 * Attachment that refers to content already on the server, either a message part or a cloud stock
 * item. It never yields a local stream and is sent as a forward. It keeps the thumbnail flag, the
 * optional source Attach and an optional content id. The flag joins equality and hashing, and all
 * three are parcelled after the base fields.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachPersistInfo;

public class MailAttacheEntryVirtual extends MailAttacheEntry {

	private static final long serialVersionUID = 5327066874041654804L;
	private final Attach mAttach;
	private final boolean mShowThumbnail;
	private String mCid;

	public static final Parcelable.Creator<MailAttacheEntryVirtual> CREATOR;

	static {
		CREATOR = new Parcelable.Creator<MailAttacheEntryVirtual>() {
			@Override
			public MailAttacheEntryVirtual createFromParcel(Parcel parcel) {
				return new MailAttacheEntryVirtual(parcel);
			}

			@Override
			public MailAttacheEntryVirtual[] newArray(int size) {
				return new MailAttacheEntryVirtual[size];
			}
		};
	}

	/**
	 * Both id and part id come from the attach's part id. A content id is kept only when the
	 * disposition is INLINE; otherwise it is null.
	 */
	public MailAttacheEntryVirtual(Attach attach) {
		super(attach.getFileSizeInBytes(), attach.getFullName(), attach.getUri());

		setId(attach.getPartId());
		setPartId(attach.getPartId());
		setFileId(attach.getFileId());

		mAttach = attach;
		mShowThumbnail = attach.needShowThumbnail();

		mCid = mAttach.getDisposition() == Attach.Disposition.INLINE ? mAttach.getCid() : null;
	}

	/**
	 * The part id is set to the cloud file id, no Attach is kept and mCid stays null.
	 */
	public MailAttacheEntryVirtual(AttachCloudStock cloudStock) {
		super(cloudStock.getFileSizeInBytes(), cloudStock.getFullName(), cloudStock.getUri());

		mAttach = null;

		setFileId(cloudStock.getFileId());
		setPartId(cloudStock.getFileId());

		mShowThumbnail = cloudStock.hasThumbnail();
	}

	/**
	 * Order: base fields, thumbnail byte, Attach parcelable (may be null), then content id with a
	 * presence byte. It mirrors writeToParcel.
	 */
	private MailAttacheEntryVirtual(Parcel parcel) {
		super(parcel);
		mShowThumbnail = parcel.readByte() == 1;
		mAttach = parcel.readParcelable(Attach.class.getClassLoader());

		if (parcel.readByte() == 1) {
			mCid = parcel.readString();
		} else {
			mCid = null;
		}
	}

	/**
	 * Persisted records keep no Attach and always give a false thumbnail flag.
	 */
	public MailAttacheEntryVirtual(AttachPersistInfo attachPersistInfo) {
		super(attachPersistInfo);
		mAttach = null;
		mShowThumbnail = false;
		mCid = attachPersistInfo.getCid();
	}

	@Override
	public boolean hasThumbnail() {
		return needShowThumbnail();
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public SourceType getSourceType() {
		return SourceType.VIRTUAL;
	}

	/**
	 * Always null, because the content lives on the server and is referenced by part or file id.
	 */
	@Override
	public InputStream getInputStreamBlocking(Context context) {
		return null;
	}

	@Override
	public String getType() {
		return TYPE_FORWARD;
	}

	public Attach getAttach() {
		return mAttach;
	}

	@Override
	public String getCid() {
		return mCid;
	}

	public boolean needShowThumbnail() {
		return mShowThumbnail;
	}

	/**
	 * Extends the base path hash by the flag. A path hash h becomes h*31+1 when the flag is set
	 * and h*31 otherwise.
	 */
	@Override
	public int hashCode() {
		int res = super.hashCode();
		res = res * 31 + (mShowThumbnail ? 1 : 0);
		return res;
	}

	/**
	 * Requires the same file path and the same thumbnail flag, and the other object must be a
	 * virtual entry too.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MailAttacheEntryVirtual)) return false;
		if (!super.equals(o)) return false;
		MailAttacheEntryVirtual that = (MailAttacheEntryVirtual) o;
		return mShowThumbnail == that.mShowThumbnail;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeByte((byte) (mShowThumbnail ? 1 : 0));
		out.writeParcelable(mAttach, flags);
		out.writeByte((byte) (mCid == null ? 0 : 1));
		if (mCid != null) {
			out.writeString(mCid);
		}
	}
}
