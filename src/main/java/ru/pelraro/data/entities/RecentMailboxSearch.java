/*
 * Maps one saved search of the recent_search table through ORMLite: the text searched, which field
 * it targeted, and when it was made. The converting constructor reduces a MailboxSearch to a
 * single text and type, and equality ignores the generated id.
 */
package ru.pelraro.data.entities;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;

@DatabaseTable(tableName = "recent_search")
public class RecentMailboxSearch implements Serializable, Identifier<Long> {

    public static final int MAX_RECENT_SEARCHES_COUNT = 10;

    public static final String TABLE_NAME = "recent_search";

    private static final long serialVersionUID = 3861686185805185789L;

    public static final String COLUMN_NAME_SEARCH_TEXT = "search_text";
    public static final String COLUMN_NAME_SEARCH_TYPE = "search_type";
    public static final String COLUMN_NAME_SEARCH_DATE = "search_date";

    @DatabaseField(generatedId = true, columnName = "id")
    private long mId;
    @DatabaseField(columnName = COLUMN_NAME_SEARCH_TEXT)
    private String mSearchText;
    /**
     * ENUM_STRING stores the constant's name rather than its ordinal, so reordering SearchType
     * constants has no effect on stored rows. Renaming a constant breaks the match with rows
     * stored under the old name.
     */
    @DatabaseField(columnName = COLUMN_NAME_SEARCH_TYPE, dataType = DataType.ENUM_STRING)
    private SearchMailsFragment.SearchType mSearchType;
    @DatabaseField(columnName = COLUMN_NAME_SEARCH_DATE)
    private long mSearchDate;

    @Override
    public Long getId() {
        return mId;
    }

    @Override
    public void setId(Long id) {
        mId = id;
    }

    public RecentMailboxSearch() {
    }

    /**
     * Keeps only one criterion, checked in the order to, from, subject, then free text.
     * TextUtils.isEmpty treats null and "" alike, so a search with both to and subject set is
     * saved as a TO search with the to text. A search with none of them set falls through to TEXT
     * with whatever getSearchText returns.
     */
    public RecentMailboxSearch(MailboxSearch mailboxSearch) { // Type converting from MailboxSearch
        if (!TextUtils.isEmpty(mailboxSearch.getTo())) {
            this.setSearchType(SearchMailsFragment.SearchType.TO);
            this.setSearchText(mailboxSearch.getTo());
        } else if (!TextUtils.isEmpty(mailboxSearch.getFrom())) {
            this.setSearchType(SearchMailsFragment.SearchType.FROM);
            this.setSearchText(mailboxSearch.getFrom());
        } else if (!TextUtils.isEmpty(mailboxSearch.getSubject())) {
            this.setSearchType(SearchMailsFragment.SearchType.SUBJECT);
            this.setSearchText(mailboxSearch.getSubject());
        } else {
            this.setSearchText(mailboxSearch.getSearchText());
            this.setSearchType(SearchMailsFragment.SearchType.TEXT);
        }
        // Stamps the creation time in epoch milliseconds; this value takes part in equals and
        // hashCode.
        this.setSearchDate(System.currentTimeMillis());
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public SearchMailsFragment.SearchType getSearchType() {
        return mSearchType;
    }

    public void setSearchType(SearchMailsFragment.SearchType searchType) {
        mSearchType = searchType;
    }

    public long getSearchDate() {
        return mSearchDate;
    }

    public void setSearchDate(long searchDate) {
        this.mSearchDate = searchDate;
    }

    /**
     * Returns only the search text, which is null if none was set.
     */
    @Override
    public String toString() {
        return mSearchText;
    }

    /**
     * Compares text, type and date but not mId, so the same text searched at two different
     * milliseconds gives unequal objects.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecentMailboxSearch that = (RecentMailboxSearch) o;

        if (mSearchDate != that.mSearchDate) return false;
        if (mSearchText != null ? !mSearchText.equals(that.mSearchText) : that.mSearchText != null)
            return false;
        return mSearchType == that.mSearchType;

    }

    @Override
    public int hashCode() {
        int result = mSearchText != null ? mSearchText.hashCode() : 0;
        result = 31 * result + (mSearchType != null ? mSearchType.hashCode() : 0);
        result = 31 * result + (int) (mSearchDate ^ (mSearchDate >>> 32));
        return result;
    }
}
