/*
 * Builds an Intent with the view_thread action that carries the thread representation given at
 * construction, under "thread_representation". The header info argument is never read, so every
 * call on one instance yields the same extras. The representation is the only state and is
 * parceled with its own class loader.
 */
package ru.pelraro.logic.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.my.mail.R;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.header.HeaderInfo;

public class ViewThreadIntentCreator implements IntentCreator {
	private final MailThreadRepresentation mRepresentation;

    public ViewThreadIntentCreator(MailThreadRepresentation representation) {
        mRepresentation = representation;
    }

    @Override
    public Intent createIntent(Context context, HeaderInfo headerInfo) {
        final Intent ret = new Intent(context.getString(R.string.action_view_thread));
        // The cast throws ClassCastException unless the representation implements Parcelable at
        // runtime.
        ret.putExtra("thread_representation", (Parcelable) mRepresentation);
        return ret;
    }

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeParcelable(mRepresentation, flags);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<ViewThreadIntentCreator> CREATOR = new Creator<ViewThreadIntentCreator>() {

			@Override
			public ViewThreadIntentCreator createFromParcel(Parcel source) {
				MailThreadRepresentation representation = source.readParcelable(MailThreadRepresentation.class.getClassLoader());
				return new ViewThreadIntentCreator(representation);
			}

			@Override
			public ViewThreadIntentCreator[] newArray(int size) {
				return new ViewThreadIntentCreator[size];
			}
		};
}
