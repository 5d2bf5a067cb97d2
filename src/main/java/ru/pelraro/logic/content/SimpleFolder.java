/*
 * Immutable snapshot of a folder, exposed through the Folder contract: id, name, a parent flag,
 * message and unread counts, and an access restriction flag.
 */
package ru.pelraro.logic.content;

public final class SimpleFolder extends MailFolder implements Folder {

	private final Long id;
	private final String name;
	private final boolean hasParentFlag;
	private final int messagesCount;
	private final boolean accessRestricted;
	private final int unreadMessagesCount;

	@Override
	public Long getId() {
		// getId goes through getIdValue and returns the id given to the constructor. It may be
		// null, since it is a boxed Long.
		return getIdValue();
	}

	@Override
	public void setId(Long id) {
		setIdValue(id);
	}

	public SimpleFolder(Long id, String name, boolean hasParentFlag, int messagesCount, boolean accessRestricted, int unreadMessagesCount) {
		this.id = id;
		this.name = name;
		this.hasParentFlag = hasParentFlag;
		this.messagesCount = messagesCount;
		this.accessRestricted = accessRestricted;
		this.unreadMessagesCount = unreadMessagesCount;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean hasParent() {
		return hasParentFlag;
	}

	@Override
	public int getMessagesCount() {
		return messagesCount;
	}

	@Override
	public boolean isAccessRestricted() {
		return accessRestricted;
	}

	@Override
	public int getUnreadMessagesCount() {
		return unreadMessagesCount;
	}

	public Long getIdValue() {
		return id;
	}

	public void setIdValue(Long id) {
		// Every setId call ends here and throws, so the id can be set only at construction.
		throw new UnsupportedOperationException("setId doesn't supported for this entry, clazz = " + String.valueOf(getClass()) + " id = " + id);
	}
}
