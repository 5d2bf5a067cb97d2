/*
 * Replaces the locally stored contacts of one account with a given list, matching rows by email.
 * saveContacts queries the account's existing rows (id and email), then mergeContacts makes three
 * passes. The first updates matched contacts and clears their phones, or inserts new ones. The
 * second inserts every contact's phones. The third deletes stored rows whose email is no longer in
 * the list. Operations collect in one shared list that is flushed to the provider in batches, and
 * after the last pass a refresh notice is posted to the main thread.
 */
package ru.pelraro.logic.sync;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.Phone;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MergeContacsLocal")
public class MergeContacsLocal {

	/**
	 * Flush threshold for applyIfFull; because that check tests size greater than this value, a
	 * batch flushed there holds 51 operations.
	 */
	private final int batchSize = 50;

	private final String accountName;

	/**
	 * Copied into a set so a contact listed twice (by Contact equality) is merged once; emptied at
	 * the end of saveContacts, so an instance saves its list only once.
	 */
	private final Set<Contact> contacts;

	private static final Log log = Log.getLog(MergeContacsLocal.class);

	private Context context;


	public MergeContacsLocal(Context context, String accountName, List<Contact> contacts) {
		this.context = context;
		this.accountName = accountName;
		this.contacts = new HashSet<>(contacts);
	}

	/**
	 * Runs the whole merge synchronously on the calling thread; any exception from the query or
	 * the merge is logged and not rethrown, and the cursor is closed either way.
	 */
	public void saveContacts() {
		log.d("saveContacts() start");
		Cursor oldContactsCursor = null;
		try {
			Uri uri = Contact.CONTENT_URI.buildUpon()
					.appendPath("account").appendPath(accountName).build();
			oldContactsCursor = context.getContentResolver().query(uri,
					new String[]{"_id", "email"}, null, null, null);
			mergeContacts(oldContactsCursor);

		} catch (Exception e) {
			log.e("mergeContacts Exception", e);
		} finally {
			if (oldContactsCursor != null) {
				oldContactsCursor.close();
			}
		}
		// Cleared even when the merge failed, so a later call on this instance works from an empty
		// list.
		contacts.clear();
		log.d("saveContacts() end");
	}

	private Set<String> getContactEmails() {
		Set<String> emails = new HashSet<>();
		for (Contact contact : contacts) {
			emails.add(contact.getEmail());
		}
		return emails;
	}

	private Set<String> getEmailsFromCursor(Cursor cursor) {
		Set<String> emails = new HashSet<>();
		// A null cursor yields an empty set, which turns every contact into an insert.
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				emails.add(cursor.getString(cursor.getColumnIndex("email")));
				cursor.moveToNext();
			}
		}
		return emails;
	}

	/**
	 * Order matters: updates and inserts are applied before the phone pass, so phone inserts,
	 * addressed by account and email, target contact rows that already exist; an updated contact's
	 * old phones are deleted in the first pass, before its phones are inserted again.
	 */
	private void mergeContacts(Cursor oldContactsCursor) {
		log.d("merge start");
		ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
		Set<String> oldEmails = getEmailsFromCursor(oldContactsCursor);

		for (Contact contact : contacts) {
			// A stored email means update in place plus removal of that contact's phones;
			// otherwise the contact is a fresh insert.
			if (oldEmails.contains(contact.getEmail())) {
				batchOperations.add(buildUpdateOperation(contact));
				batchOperations.add(buildPhoneDeleteOperation(contact));
				// The size check runs again after the branch; a flush here only means that second
				// check finds a short list.
				applyIfFull(batchOperations);
			} else {
				batchOperations.add(buildInsertOperation(contact));
			}
			applyIfFull(batchOperations);
		}

		oldEmails.clear();

		// Flushes the rest of the first pass so the phone inserts run against committed contact
		// rows.
		applyOperations(batchOperations);
		addPhoneOperations(batchOperations);

		log.d("merge add/update ops end");
		// Reuses the same cursor; addDeleteOperations rewinds it because getEmailsFromCursor left
		// it past the last row.
		addDeleteOperations(oldContactsCursor, batchOperations);

		applyOperations(batchOperations);
		log.d("merge end");

		// Posted to the main looper, so the invalidation runs on the UI thread after all batches
		// have been applied.
		new Handler(Looper.getMainLooper()).post(new NotifyDataSetInvalidatedEvent(context));
	}

	private void addPhoneOperations(ArrayList<ContentProviderOperation> batchOperations) {
		for (Contact contact : contacts) {
			for (Phone phone : contact.getPhones()) {
				batchOperations.add(buildPhoneInsertOperation(phone));
				applyIfFull(batchOperations);
			}
		}
	}

	private void addDeleteOperations(Cursor oldContactsCursor, ArrayList<ContentProviderOperation> batchOperations) {
		// Emails of the new list; any stored row whose email is absent from it is deleted by its
		// id.
		Set<String> emails = getContactEmails();
		oldContactsCursor.moveToFirst();
		while (!oldContactsCursor.isAfterLast()) {
			String oldEmail = oldContactsCursor.getString(oldContactsCursor.getColumnIndex("email"));
			if (!emails.contains(oldEmail)) {
				// Column 0 is _id because the projection in saveContacts lists _id first.
				long id = oldContactsCursor.getLong(0);
				batchOperations.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(Contact.CONTENT_URI, id)).build());
				applyIfFull(batchOperations);
			}
			oldContactsCursor.moveToNext();
		}
		log.d("merge delete ops end");
	}

	/**
	 * Example: at 51 queued operations nothing happens; adding the 52nd triggers applyOperations.
	 */
	private void applyIfFull(ArrayList<ContentProviderOperation> batchOperations) {
		if (batchOperations.size() > batchSize) {
			applyOperations(batchOperations);
		}
	}

	/**
	 * A batch that throws is only printed; the finally block clears the list regardless, so those
	 * operations are dropped and later batches still run.
	 */
	private void applyOperations(ArrayList<ContentProviderOperation> batchOperations) {
		if (batchOperations.size() == 0) {
			return;
		}
		try {
			context.getContentResolver().applyBatch("com.my.mailbox.contacts", batchOperations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} finally {
			batchOperations.clear();
		}
	}

	/**
	 * Targets the account-scoped URI and selects by email, so it rewrites every row of this
	 * account with that email, using the same values as buildInsertOperation.
	 */
	private ContentProviderOperation buildUpdateOperation(Contact contact) {
		return ContentProviderOperation.newUpdate(Contact.CONTENT_URI.buildUpon()
				.appendPath("account").appendPath(accountName).build())
				.withSelection("email = ?", new String[]{contact.getEmail()})
				.withValue("account", accountName)
				.withValue("email", contact.getEmail())
				.withValue("display_name", contact.getDisplayName())
				.withValue("name", contact.getName())
				.withValue("lastname", contact.getLastName())
				.withValue("priority", contact.getPriority())
				.withValue("email_words", contact.getEmailWords())
				.withValue("name_words", contact.getNameWords())
				.build();
	}

	private ContentProviderOperation buildInsertOperation(Contact contact) {
		return ContentProviderOperation.newInsert(Contact.CONTENT_URI)
				.withValue("account", accountName)
				.withValue("email", contact.getEmail())
				.withValue("display_name", contact.getDisplayName())
				.withValue("name", contact.getName())
				.withValue("lastname", contact.getLastName())
				.withValue("priority", contact.getPriority())
				.withValue("email_words", contact.getEmailWords())
				.withValue("name_words", contact.getNameWords())
				.build();
	}

	/**
	 * Phone rows are addressed by account and by the email of phone.getContact(), so each Phone
	 * must refer back to its contact.
	 */
	private ContentProviderOperation buildPhoneInsertOperation(Phone phone) {
		return ContentProviderOperation.newInsert(
				Contact.CONTENT_URI.buildUpon().appendPath("contact_phones").appendPath(accountName).appendPath(phone.getContact().getEmail()).build())
				.withValue("type", phone.getType())
				.withValue("phone_number", phone.getPhoneNumber())
				.build();
	}


	/**
	 * Deletes every phone stored under this account and email.
	 */
	private ContentProviderOperation buildPhoneDeleteOperation(Contact contact) {
		return ContentProviderOperation.newDelete(
				Contact.CONTENT_URI.buildUpon().appendPath("contact_phones").appendPath(accountName).appendPath(contact.getEmail()).build()).build();
	}

	/**
	 * Runnable that invalidates the contacts resource under the main profile's login URI; it does
	 * nothing when there is no main profile context or its profile is null.
	 */
	private static class NotifyDataSetInvalidatedEvent implements Runnable {
		private final Context mContext;

		private NotifyDataSetInvalidatedEvent(Context context) {
			// Keeps the application context, so the posted runnable does not hold the caller's
			// context.
			mContext = context.getApplicationContext();
		}

		@Override
		public void run() {
			CommonDataManager dataManager = CommonDataManager.getInstance(mContext);
			MailboxContext mailboxContext = dataManager.getMainProfile();
			if (mailboxContext == null) {
				return;
			}
			MailboxProfile profile = mailboxContext.getProfile();
			if (profile == null) {
				return;
			}
			String login = profile.getLogin();
			Uri loginContentUri = MailboxProfile.getContentUri(login).buildUpon()
					.appendPath("contacts").build();
			dataManager.notifyResourceInvalidated(loginContentUri);
		}
	}
}
