/*
 * Builds an Intent whose action is the action_read_common_message string resource and whose
 * "extra_mail_header_info" extra carries the given header info. The class holds no fields, so
 * parceling writes nothing and unparceling just makes a new instance.
 */
package ru.pelraro.logic.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.my.mail.R;

import ru.pelraro.logic.header.HeaderInfo;

public class ReadCommonMessageIntentCreator implements IntentCreator {
	private static final long serialVersionUID = -4454242358654015342L;

    @Override
    public Intent createIntent(Context context, HeaderInfo headerInfo) {
        final Intent ret = new Intent(context.getString(R.string.action_read_common_message));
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
		public void writeToParcel(Parcel out, int flags) {}

		public static final Creator<ReadCommonMessageIntentCreator> CREATOR = new Creator<ReadCommonMessageIntentCreator>() {

			@Override
			public ReadCommonMessageIntentCreator createFromParcel(Parcel source) {
				return new ReadCommonMessageIntentCreator();
			}

			@Override
			public ReadCommonMessageIntentCreator[] newArray(int size) {
				return new ReadCommonMessageIntentCreator[size];
			}
		};
}
