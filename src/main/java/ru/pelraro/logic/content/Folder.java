/*
 * Declares the read-only view of a mail folder: its name, with or without a Context, parent flag,
 * total and unread counts, and access restriction.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import ru.pelraro.data.entities.Identifier;

/**
 * Read-only folder view with counts, a parent flag and an access restriction flag.
 */
public interface Folder extends Identifier<Long> {

	/**
	 * The Context variant can produce a localized name.
	 */
	String getName(Context context);
	String getName();

	boolean hasParent();

	int getMessagesCount();

	boolean isAccessRestricted();

	int getUnreadMessagesCount();
}
