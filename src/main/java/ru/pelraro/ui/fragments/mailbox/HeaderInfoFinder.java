/*
 * Finds the header that comes after a given one in the controller's current list of mail items. It
 * collects the MailItem entries from the adapter and binary-searches them for the current header's
 * id. When the id is found, it walks forward past headers the editor factory reports as edited.
 * When the id is absent, it returns the header at the insertion point as it is.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.entities.MailMessageId;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.folders.BaseMailItemsController;
import ru.pelraro.logic.header.HeaderInfo;

class HeaderInfoFinder {
	private BaseMailItemsController<?, ?, ?> folderSource;

	HeaderInfoFinder(BaseMailItemsController<?, ?, ?> folderSource) {
		this.folderSource = folderSource;
	}

	@Nullable
	HeaderInfo findNextHeader(@NonNull final HeaderInfo current, EditorFactory factory) {
		List<MailItem> mailMessages = folderSource.getAdapter().collectByType(MailItem.class);
		// The comparator checks other against id, which reverses the order, so the search expects
		// the list sorted by message id in descending order. Both the items and the key are cast
		// to MailMessageId.
		int index = Collections.binarySearch(mailMessages, current, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareIds((MailMessageId) o1, (MailMessageId) o2);
			}

			public int compareIds(MailMessageId id, MailMessageId other) {
				return other.getMailMessageId().compareTo(id.getMailMessageId());
			}
		});
		// When the id is found, the last position gives null and any other position starts the
		// scan one further on. When it is not found, binarySearch returns -(insertion point)-1, so
		// -index-1 gives the insertion point: an index of -3 gives position 2. That item is
		// returned without the edited check, or null if the position lies past the end.
		if (index >= 0) {
			return index >= mailMessages.size() - 1 ? null : findNextItem(index + 1, mailMessages, factory);
		} else
			return -index - 1 > mailMessages.size() - 1 ? null : getHeaderInfo(folderSource, mailMessages.get(-index - 1));
	}

	@Nullable
	private <T extends VisitableEntity<?>> HeaderInfo getHeaderInfo(BaseMailItemsController<T, ?, ?> folder, MailItem<?> mailItem) {
		// Unchecked cast of the mail item to the controller's entity type.
		return folder.getHeaderInfo((T) mailItem);
	}

	@Nullable
	private HeaderInfo findNextItem(int nextIndex, List<MailItem> mailMessages, EditorFactory factory) {
		for (int i = nextIndex;i < mailMessages.size();i++) {
			HeaderInfo headerInfo = getHeaderInfo(folderSource, mailMessages.get(i));
			if (!factory.isHeaderEdited(headerInfo)) {
				return headerInfo;
			}
		}
		return null;
	}
}
