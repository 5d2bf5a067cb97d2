/*
 * Command that loads contacts on the "IPC" executor. It combines contacts stored in the ORMLite
 * database with system contacts, which are read only when READ_CONTACTS is granted. The two lists
 * are merged through a HashSet, so duplicates, as defined by Contact's equals, collapse into one.
 * The merged list is sorted by ContactsComparator and cut to the limit in ContactsParams. Merging
 * also sends an analytics event based on the number of system contacts.
 */
package ru.pelraro.data.cmd.account_manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.ContactsProvider;
import ru.pelraro.data.contact.SystemContactsProviderHelper;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.ui.fragments.mailbox.AddressBookFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GetContactsCmd")
public class GetContactsCmd extends Command {

	public static class ContactsParams {
		/**
		 * Zero or a negative value means no limit is applied in loadContacts.
		 */
		private final int limit;
		private final boolean sortByPriority;
		/**
		 * Passed as the third argument to SystemContactsProviderHelper.getSystemContacts.
		 */
		private final boolean includeSystem;

		/**
		 * Defaults: no limit, no priority sorting, and system contacts not included.
		 */
		public ContactsParams() {
			this(0, false);
		}

		public ContactsParams(int limit, boolean sortByPriority) {
			this(limit, sortByPriority, false);
		}

		public ContactsParams(int limit, boolean sortByPriority, boolean includeSystem) {
			this.limit = limit;
			this.sortByPriority = sortByPriority;
			this.includeSystem = includeSystem;
		}

		public int getLimit() {
			return limit;
		}

		public boolean isIncludeSystem() {
			return includeSystem;
		}

		public boolean isSortByPriority() {
			return sortByPriority;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ContactsParams that = (ContactsParams) o;

			if (limit != that.limit) return false;
			if (sortByPriority != that.sortByPriority) return false;
			return includeSystem == that.includeSystem;

		}

		@Override
		public int hashCode() {
			int result = limit;
			result = 31 * result + (sortByPriority ? 1 : 0);
			result = 31 * result + (includeSystem ? 1 : 0);
			return result;
		}
	}

	private static final Log log = Log.getLog(GetContactsCmd.class);

	private final Context context;

	public GetContactsCmd(Context context, ContactsParams params) {
		super(params);
		this.context = context;
	}

	private Context getContext() {
		return context;
	}

	@NonNull
	@Override
	protected CodeExecutor selectCodeExecutor(CommandContext context) {
		return context.getExecutor("IPC");
	}

	@Override
	protected Object onExecute(CommandContext context) {
		return loadContacts(context);
	}

	protected List<Contact> loadContacts(CommandContext context) {
		final List<Contact> storedContacts = loadStoredContacts();
		final List<Contact> systemContacts = new ArrayList<>();
		if (Permission.READ_CONTACTS.isGranted(this.context)) {
			systemContacts.addAll(SystemContactsProviderHelper.getSystemContacts(this.context, false, ((ContactsParams) getParams()).isIncludeSystem()));
		}
		List<Contact> result = mergeContacts(storedContacts, systemContacts);
		int limit = ((ContactsParams) getParams()).getLimit();
		// The result is cut to min(limit, size). With limit 10 and 25 contacts, the first 10 are
		// returned; with limit 10 and 4 contacts, all 4 are returned. subList returns a view
		// backed by result.
		return limit > 0 && result.size() > 0 ? result.subList(0, limit < result.size() ? limit : result.size()) : result;
	}

	private List<Contact> loadStoredContacts() {
		Dao<Contact, Integer> dao = ContactsProvider.getDao(getContext(), Contact.class);
		List<Contact> contacts = new ArrayList<>();
		if (dao != null) {
			try {
				// When getDao returns null or the query throws SQLException, the stored list stays
				// empty and only system contacts are merged.
				contacts = dao.queryForAll();
			} catch (SQLException e) {
				log.e("error retrieving contacts", e);
			}
		}
		return contacts;
	}

	@Analytics
	private List<Contact> mergeContacts(List<Contact> storedContacts, List<Contact> systemContacts) {
		// HashSet removes contacts that are equal under Contact's equals and hashCode, so a
		// contact present in both sources appears once. The set order is arbitrary until the sort
		// below.
		Set<Contact> contactsSet = new HashSet<>();
		contactsSet.addAll(storedContacts);
		contactsSet.addAll(systemContacts);

		List<Contact> contacts = new ArrayList<>(contactsSet);
		Collections.sort(contacts, new ContactsComparator(((ContactsParams) getParams()).isSortByPriority()));
		contactsSet.clear();

		Context context = getContext();
		Map<String, String> params = new LinkedHashMap<>();
		AddressBookFragment.ContactAnalytics contactAnalytics = new AddressBookFragment.ContactAnalytics("50");
		// The event records only the system contact count, passed through trackId. Stored contacts
		// are not counted.
		params.put("size", String.valueOf(contactAnalytics.trackId(systemContacts.size())));
		final boolean isAnalyticsContext = contactAnalytics.isEnabled();
		// The event is logged only when the Context is not an AnalyticsContext and
		// contactAnalytics.isEnabled() returns false.
		if (!(context instanceof AnalyticsContext) && !isAnalyticsContext) {
			AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
			logger.logEvent("Addr_Book_System_State", params);
		}

		return contacts;
	}

	private static class ContactsComparator implements Serializable, Comparator<Contact> {

		private static final long serialVersionUID = 1752426154794947812L;

		private final boolean mSortByPriority;

		public ContactsComparator(boolean sortByPriority) {
			mSortByPriority = sortByPriority;
		}

		@Override
		public int compare(final Contact c1, final Contact c2) {
			if (mSortByPriority) {
				final int priority1 = c1.getPriority();
				final int priority2 = c2.getPriority();
				if (priority1 != priority2) {
					// A higher priority sorts first. Priorities 5 and 2 give 2 - 5 = -3, so the
					// priority-5 contact comes earlier.
					return priority2 - priority1;
				}
			}

			int result = 0;
			// The last name is used, or the display name when the last name is null. Each contact
			// needs at least one of these non-null, since both names go into compareToIgnoreCase.
			String c1Name = c1.getLastName() != null ? c1.getLastName() : c1.getDisplayName();
			String c2Name = c2.getLastName() != null ? c2.getLastName() : c2.getDisplayName();
			if ((result = (c1Name.compareToIgnoreCase(c2Name))) != 0) {
				return result;
			} else if (c1.getEmail() != null && c2.getEmail() != null) {
				return c1.getEmail().compareToIgnoreCase(c2.getEmail());
			}

			return result;
		}
	}
}
