/*
 * Builds the Intent for reading a message reached through a search. It uses the
 * action_read_search_message action and carries three extras: the search, a flag telling whether
 * the request came from the search screen, and the header info. The search and the flag are fixed
 * at construction and go through the Parcel; only the header info changes from call to call.
 */
package ru.pelraro.logic.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.my.mail.R;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.header.HeaderInfo;

public class SearchIntentCreator implements IntentCreator {
	private static final long serialVersionUID = 5160285304459247246L;
	private final MailboxSearch mMailboxSearch;
	private final boolean mFromSearchActivity;

    public SearchIntentCreator(MailboxSearch search, boolean fromSearchActivity) {
        mMailboxSearch = search;
		mFromSearchActivity = fromSearchActivity;
	}

    @Override
    public Intent createIntent(Context context, HeaderInfo headerInfo) {
        final Intent ret = new Intent(context.getString(R.string.action_read_search_message));
        // The cast requires the MailboxSearch to implement Parcelable at runtime; otherwise it
        // throws ClassCastException.
        ret.putExtra("extra_search", (Parcelable) mMailboxSearch);
        ret.putExtra("extra_from_search_activity", mFromSearchActivity);
		// setFlags replaces any earlier flags but leaves extras alone, so its place among the
		// putExtra calls makes no difference.
		ret.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ret.putExtra("extra_mail_header_info", (Parcelable) headerInfo);
        return ret;
    }

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeParcelable(mMailboxSearch, flags);
			// The flag is stored as byte 1 or 0, after the search; the reader treats only 1 as
			// true.
			out.writeByte((byte) (mFromSearchActivity ? 1 : 0));
		}

		public static final Creator<SearchIntentCreator> CREATOR = new Creator<SearchIntentCreator>() {

			@Override
			public SearchIntentCreator createFromParcel(Parcel source) {
				MailboxSearch mailboxSearch = source.readParcelable(MailboxSearch.class.getClassLoader());
				// Must be read after the search, matching the write order in writeToParcel.
				boolean fromSearchActivity = source.readByte() == 1;
				return new SearchIntentCreator(mailboxSearch, fromSearchActivity);
			}

			@Override
			public SearchIntentCreator[] newArray(int size) {
				return new SearchIntentCreator[size];
			}
		};
}
