/*
 * Orders MailMessage entities by ascending date; if either date is null, compare throws a
 * NullPointerException.
 */
package ru.pelraro.data.cmd.imap;

import java.io.Serializable;
import java.util.Comparator;

import ru.pelraro.data.entities.MailMessage;

class DateComparator implements Serializable, Comparator<MailMessage> {

	private static final long serialVersionUID = -7419784767770692539L;

	@Override
	public int compare(MailMessage lhs, MailMessage rhs) {
		return lhs.getDate().compareTo(rhs.getDate());
	}

}
