/*
 * Supplies folder items and recent mailbox searches; both methods are annotated @NonNull, so an
 * implementation with nothing to offer returns an empty list.
 */
package ru.pelraro.logic.cmd;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.ui.fragments.mailbox.MailboxFolderItem;

public interface SearchSuggestionsSource {

    @NonNull
    List<MailboxFolderItem> getFolders();

    @NonNull
    List<RecentMailboxSearch> getRecentSearches();
}
