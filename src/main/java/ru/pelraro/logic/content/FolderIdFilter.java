/*
 * Builds the set of accepted folder ids for one account once, at construction. The set holds the
 * ids of the account's FOLDER push filters plus a fixed list of default ids. contains then answers
 * membership queries against it.
 */
package ru.pelraro.logic.content;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterItem;

public class FolderIdFilter {
    private final Set<Long> folderIds = new HashSet<Long>();

    public FolderIdFilter(FilterAccessor filterAccessor, String account) {
        Collection<PushFilterItem> filters = filterAccessor.get(PushFilter.Type.FOLDER);
        // The set is filled only in this constructor, so filters changed afterwards are not seen
        // until a new FolderIdFilter is created. Duplicate ids collapse in the HashSet.
        Collection<PushFilterItem> filtered = ListUtils.select(filters, new FilterAccessor.PushFilterByParams(account, false));
        folderIds.addAll(CollectionUtils.collect(filtered, FilterAccessor.CONVERTER_FILTERS_TO_ITEM_ID));
        addDefaultIds();
    }

    // Fixed folder ids that are always accepted in addition to the configured ones
    private void addDefaultIds() {
        folderIds.add(500001L);
        folderIds.add(500000L);
        folderIds.add(950L);
        folderIds.add(500002L);
        folderIds.add(500009L);
    }

    /**
     * The long is boxed to a Long for the HashSet lookup.
     */
    public boolean contains(long folderId) {
        return folderIds.contains(folderId);
    }
}
