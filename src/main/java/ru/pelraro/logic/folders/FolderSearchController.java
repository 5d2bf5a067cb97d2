/*
 * Narrows MailSearchController to search inside a folder: it fixes the empty state to the
 * no-results decoration, drops banners from the result list, and turns on meta-thread click
 * reporting in the header info built for a selected message.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.SearchMailMessagesAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EmptyStateDecoration;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;

public class FolderSearchController extends MailSearchController {
	public FolderSearchController(TypedMailboxFragment fragment, SwipeRefreshLayout swipeRefreshLayout, BaseMailItemsController.ItemsCallback<ItemBatch<MailMessage>> finder, OnMailItemSelectedListener messagesHandler2, MailboxSearch search, EditModeController editMode, FolderLoginListener folderLoginListener, long folderId) {
        super(fragment, swipeRefreshLayout, finder, messagesHandler2, EmptyStateDecoration.createSearchNoResults(), search, editMode, folderLoginListener, folderId);
	}

	@Override
	protected BannersAdapterWrapper createBannersWrapper(SearchMailMessagesAdapter adapter, Activity activity, long folderId) {
		return new BannersAdapterWrapper(adapter);
	}

	@Override
	protected boolean reportMetaThreadClick() {
		// The superclass passes this value to HeaderInfoFactory.withSearch when it builds header
		// info; its own version returns false.
		return true;
	}
}
