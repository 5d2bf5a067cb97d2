/*
 * Attachment backed by a file on the device. It is opened directly from a file URI unless the app
 * file store marks the path as restricted. It carries an optional content id that is parcelled
 * after the base fields with an int presence flag, and it reports the LOCAL source kind.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.filemanager.media.FileTypeResolver;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;

public class MailAttacheEntryLocalFile extends MailAttacheEntry {

	private static final long serialVersionUID = 1041914181381369740L;
	/**
	 * Null for entries built from an android Uri. Otherwise it comes from the caller or the
	 * persisted record.
	 */
	private final String mCid;

	public static final Parcelable.Creator<MailAttacheEntryLocalFile> CREATOR;

	static {
		CREATOR = new Parcelable.Creator<MailAttacheEntryLocalFile>() {
			@Override
			public MailAttacheEntryLocalFile createFromParcel(Parcel parcel) {
				return new MailAttacheEntryLocalFile(parcel);
			}

			@Override
			public MailAttacheEntryLocalFile[] newArray(int size) {
				return new MailAttacheEntryLocalFile[size];
			}
		};
	}

	/**
	 * The Uri's string form becomes both the URI and the file path.
	 */
	public MailAttacheEntryLocalFile(long size, String displayName, Uri uri) {
		super(size, displayName, uri.toString());
		mCid = null;
	}

	public MailAttacheEntryLocalFile(long size, String displayName, String filePath, String uri, String cid) {
		super(size, displayName, filePath, uri);
		mCid = cid;
	}

	protected MailAttacheEntryLocalFile(Parcel parcel) {
		super(parcel);
		// Uses an int flag, not the base's byte flag, matching writeToParcel. It must come after
		// super(parcel) has consumed the base fields.
		mCid = parcel.readInt() > 0 ? parcel.readString() : null;
	}

	public MailAttacheEntryLocalFile(AttachPersistInfo attachPersistInfo) {
		super(attachPersistInfo);
		mCid = attachPersistInfo.getCid();
	}

	/**
	 * The extension is lowercased first, so "PHOTO.JPG" is checked as "jpg". Images and videos
	 * both get a thumbnail.
	 */
	@Override
	public boolean hasThumbnail() {
		String fileName = getFullName();
		fileName = FileUtils.getExtension(fileName).toLowerCase();
		return FileTypeResolver.isImage(fileName) || FileTypeResolver.isVideo(fileName);
	}

	@Override
	public InputStream getInputStreamBlocking(Context context) {
		return getInputStreamBlocking(context, getUri());
	}

	/**
	 * The string is parsed as a java.net.URI, and File(URI) needs an absolute file: URI. The
	 * method returns null when the path is restricted, when the URI is malformed, or when the file
	 * cannot be opened.
	 */
	protected InputStream getInputStreamBlocking(Context context, String uri) {
		try {
			File file = new File(new URI(uri));
			AppFileStore appFileStore = Locator.from(context).locate(AppFileStore.class);
			// The restriction check runs before any file is opened, so a restricted path never
			// yields a stream.
			if (appFileStore.isRestricted(file.getPath())) {
				return null;
			}
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getCid() {
		return mCid;
	}

	@Override
	public SourceType getSourceType() {
		return SourceType.LOCAL;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		if (mCid == null) {
			out.writeInt(0);
		} else {
			out.writeInt(1);
			out.writeString(mCid);
		}
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	@Override
	public String getType() {
		return TYPE_ATTACH;
	}
}
