/*
 * Contract for receiving a list of mailbox folders once they have been obtained.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

public interface FoldersCallback {

	void onFoldersReceived(List<MailBoxFolder> folders);

}
