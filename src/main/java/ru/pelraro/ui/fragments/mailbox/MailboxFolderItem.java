/*
 * Mutable holder for a folder's id, title and account, all kept as strings and null until they are
 * set.
 */
package ru.pelraro.ui.fragments.mailbox;

public class MailboxFolderItem {
	private String id;
	private String title;
	private String account;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Returns only the title, so any list that renders items through toString shows the title, or
	 * null if no title was set.
	 */
	@Override
	public String toString() {
		return title;
	}
}
