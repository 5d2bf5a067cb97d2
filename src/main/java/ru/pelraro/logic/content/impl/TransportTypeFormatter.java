/*
 * Formats a profile as its transport type name; a null profile yields an empty string and sets a
 * flag that stays set for the formatter's lifetime.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.MailboxProfile;

public class TransportTypeFormatter implements Formatter<MailboxProfile> {

	private boolean unknownProfile;

	@Override
	public String format(MailboxProfile profile) {
		if (profile == null) {
			unknownProfile = true;
			return "";
		}
		return profile.getTransportType().name();
	}

	public boolean isProfileMissing() {
		return unknownProfile;
	}
}
