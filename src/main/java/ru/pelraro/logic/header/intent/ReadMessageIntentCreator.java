/*
 * Builds an Intent with the action_read_ordinal_message action and the no-animation flag, carrying
 * the given header info under "extra_mail_header_info". The class has no fields, so its Parcel
 * form is empty and each read makes a new instance.
 */
package ru.pelraro.logic.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.my.mail.R;

import ru.pelraro.logic.header.HeaderInfo;

public class ReadMessageIntentCreator implements IntentCreator {
	private static final long serialVersionUID = -2905308945585304756L;

    @Override
    public Intent createIntent(Context context, HeaderInfo headerInfo) {
        final Intent ret = new Intent(context.getString(R.string.action_read_ordinal_message));
        // setFlags replaces any flags already on the intent rather than adding to them.
        ret.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The cast throws ClassCastException unless the runtime HeaderInfo also implements
        // Parcelable.
        ret.putExtra("extra_mail_header_info", (Parcelable) headerInfo);
        return ret;
    }

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
		}

		public static final Creator<ReadMessageIntentCreator> CREATOR = new Creator<ReadMessageIntentCreator>() {

			@Override
			public ReadMessageIntentCreator createFromParcel(Parcel source) {
				return new ReadMessageIntentCreator();
			}

			@Override
			public ReadMessageIntentCreator[] newArray(int size) {
				return new ReadMessageIntentCreator[size];
			}
		};
}
