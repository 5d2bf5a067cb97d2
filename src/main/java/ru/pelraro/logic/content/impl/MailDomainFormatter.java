/*
 * Turns a profile login into an analytics domain label: the part after a single '@' if it is in
 * the known set, "other" if not, and null with the invalid flag set for anything else.
 */
package ru.pelraro.logic.content.impl;

import java.util.Set;

import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.MailboxProfile;

public class MailDomainFormatter implements Formatter<MailboxProfile> {

	private final Set<String> knownDomains;
	private boolean invalidProfile;

	public MailDomainFormatter(Set<String> knownDomains) {
		this.knownDomains = knownDomains;
	}

	@Override
	public String format(MailboxProfile profile) {
		if (knownDomains != null && profile != null) {
			String login = profile.getLogin();
			if (login != null) {
				// split drops trailing empty strings, so a login ending in '@' yields one part and
				// is treated as invalid.
				String[] loginParts = login.split("@");
				if (loginParts.length == 2) {
					String domain = loginParts[1];
					return knownDomains.contains(domain) ? domain : "other";
				}
			}
		}
		invalidProfile = true;
		return null;
	}

	public boolean isInvalid() {
		return invalidProfile;
	}
}
