/*
 * Splits a raw address header into a display name, the list of emails and a short comma-separated
 * line for mail lists.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.text.TextUtils;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;

public class ParsedAddress implements Serializable {

	final String mName;
	final List<String> mEmails;
	final String mAddressConcise;

	public ParsedAddress(String address) {
		if (TextUtils.isEmpty(address)) {
			address = "";
		}
		AddressToken[] addresses = AddressParser.parse(address);
		// When the parser yields no tokens, the name is the input itself, which is the empty
		// string for null or empty input.
		if (addresses.length == 0) {
			mName = address;
		} else {
			String addrName = addresses[0].getName();
			mName = addrName == null ? "" : addrName;
		}
		mEmails = new ArrayList<>();
		List<String> guests = new ArrayList<>();
		// Every token adds its email, even an empty one, and adds its name, or its email when the
		// name is empty, to the concise line. For tokens (Ann, a@x) and (no name, b@y) the line is
		// "Ann, b@y".
		for (AddressToken addr : addresses) {
			String guest = addr.getName();
			String email = addr.getEmail();
			mEmails.add(email);
			if (!TextUtils.isEmpty(guest)) {
				guests.add(guest);
			} else if (!TextUtils.isEmpty(email)) {
				guests.add(email);
			}
		}
		mAddressConcise = TextUtils.join(", ", guests);
	}

	public String getName() {
		return mName;
	}

	public String getEmail() {
		List<String> emails = getEmails();
		if (emails.isEmpty()) {
			return "";
		}
		return emails.get(0);
	}

	public List<String> getEmails() {
		return mEmails;
	}

	/**
	 * An empty concise line, as for blank input, shows the list placeholder string instead.
	 */
	public String getAddrsConcise(Context context) {
		if (TextUtils.isEmpty(mAddressConcise)) {
			return context.getString(R.string.from_is_empty_in_list);
		} else {
			return mAddressConcise;
		}
	}
}
