/*
 * Binds a fixed HeaderInfo to another IntentCreator. createIntent hands work to the wrapped
 * creator but passes the header info stored at construction, not the one it receives. Both parts
 * are written to a Parcel and read back, so the binding survives being passed between components.
 */
package ru.pelraro.logic.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import ru.pelraro.logic.header.HeaderInfo;

@SuppressWarnings("unchecked")
public class IntentCreatorWrapper implements IntentCreator {
	private static final long serialVersionUID = -7453037790559566593L;
	private final IntentCreator mWrappedIntentCreator;
	private final HeaderInfo mHeaderInfo;

	@Override
	public Intent createIntent(Context context, HeaderInfo headerInfo) {
		// The headerInfo argument is not used here; the captured mHeaderInfo is passed on instead.
		return mWrappedIntentCreator.createIntent(context, mHeaderInfo);
	}

	public IntentCreatorWrapper(IntentCreator intentCreator, HeaderInfo headerInfo) {
		mWrappedIntentCreator = intentCreator;
		mHeaderInfo = headerInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match createFromParcel: the wrapped creator first, then the header
		// info.
		out.writeParcelable(mWrappedIntentCreator, flags);
		out.writeParcelable(mHeaderInfo, flags);
	}

	public static final Creator<IntentCreatorWrapper> CREATOR = new Creator<IntentCreatorWrapper>() {

		@Override
		public IntentCreatorWrapper createFromParcel(Parcel source) {
			// Each value is read with its own type's class loader, in the same order it was
			// written.
			IntentCreator intentCreator = source.readParcelable(IntentCreator.class.getClassLoader());
			HeaderInfo headerInfo = source.readParcelable(HeaderInfo.class.getClassLoader());
			return new IntentCreatorWrapper(intentCreator, headerInfo);
		}

		@Override
		public IntentCreatorWrapper[] newArray(int size) {
			return new IntentCreatorWrapper[size];
		}
	};
}
