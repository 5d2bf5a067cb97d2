/*
 * Describes one mail search by its criteria and turns them into request parameters and a stable
 * key. A Builder fills the fields of a single instance. acceptVisitor then walks the criteria that
 * are set in a fixed order and ends with onVisitComplete, and createParams builds its list that
 * way. getId joins every criterion into one string unless an id was set, and equals, hashCode and
 * compareTo all rest on that string. Besides the criteria, each search carries the match count the
 * server reported and the count loaded so far. It travels through parcels as one Java-serialized
 * object.
 */
package ru.pelraro.data.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.network.ParamNameValuePair;
import ru.pelraro.network.ParamsProvider;

/**
 * The criteria of one mail search. A search is the container of the messages it found: its id is
 * made of its criteria, so equal criteria give the same container.
 */
public class MailboxSearch implements Parcelable, Serializable, Comparable<MailboxSearch>, Identifier<String>, ParamsProvider {

    /**
     * Fixed so that serialized searches, including those written into parcels, read back; changing
     * it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = -2367120911465938342L;

    /**
     * Gets the criteria of a search one by one, then onVisitComplete.
     */
    public interface Visitor {
        /**
         * Called only with a non-empty text; from, to and subject below follow the same rule.
         */
        void onSearchText(String text);

        void onSearchFrom(String from);

        void onSearchTo(String to);

        void onSearchSubject(String subj);

        /**
         * Each of the three flag calls comes only when its flag is true; there is no call for a
         * false flag.
         */
        void onSearchWithAttachments();

        void onSearchFlagged();

        void onSearchUnread();

        void onSearchTransactionCategory(MailItemTransactionCategory category);

        void onSearchFolder(MailBoxFolder folder);

        /**
         * Called only when both dates are set, never with one end missing.
         */
        void onSearchBetweenDates(SearchBeginDate begin, SearchEndDate end);

        /**
         * Always called last and once, even when no criterion was set.
         */
        void onVisitComplete();
    }

    /**
     * First moment of the searched period, inclusive.
     */
    public static class SearchBeginDate implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Milliseconds, as Date takes them; createParams reads the field directly and divides it
         * by 1000.
         */
        private final long mTime;

        public SearchBeginDate(long time) {
            mTime = time;
        }

        public Date getDate() {
            // Returns a new Date on each call, so a caller can't change the stored time.
            return new Date(mTime);
        }
    }

    /**
     * End of the searched period, exclusive.
     */
    public static class SearchEndDate implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Milliseconds, read directly by createParams and getId like the begin time.
         */
        private final long mTime;

        public SearchEndDate(long time) {
            mTime = time;
        }

        public Date getDate() {
            return new Date(mTime);
        }
    }

    /**
     * Writes straight into the one search it creates; build hands out that same object, so setter
     * calls after build still change it and two build calls return the same instance.
     */
    public static class Builder {
        private final MailboxSearch mSearch = new MailboxSearch();

        public Builder setSearchText(String text) {
            mSearch.mSearchText = text;
            return this;
        }

        public Builder setFrom(String from) {
            mSearch.mFrom = from;
            return this;
        }

        public Builder setTo(String to) {
            mSearch.mTo = to;
            return this;
        }

        public Builder setSubject(String subject) {
            mSearch.mSubject = subject;
            return this;
        }

        public Builder setFolder(MailBoxFolder folder) {
            mSearch.mFolder = folder;
            return this;
        }

        public Builder setUnread(boolean unread) {
            mSearch.mUnread = unread;
            return this;
        }

        public Builder setFlagged(boolean flagged) {
            mSearch.mFlagged = flagged;
            return this;
        }

        /**
         * Takes no argument, so through the builder this flag can only be turned on.
         */
        public Builder setWithAttachments() {
            mSearch.mWithAttachments = true;
            return this;
        }

        public Builder setTransactionCategory(MailItemTransactionCategory category) {
            mSearch.mTransactionCategory = category;
            return this;
        }

        /**
         * Always sets both ends together, which acceptVisitor needs before it reports a period;
         * both values are milliseconds.
         */
        public Builder setDates(long begin, long end) {
            mSearch.mBeginDate = new SearchBeginDate(begin);
            mSearch.mEndDate = new SearchEndDate(end);
            return this;
        }

        public MailboxSearch build() {
            return mSearch;
        }
    }

    private String mSearchText;
    private String mFrom;
    private String mTo;
    private String mSubject;
    private MailBoxFolder mFolder;
    private boolean mUnread;
    private boolean mFlagged;
    private boolean mWithAttachments;
    private MailItemTransactionCategory mTransactionCategory;
    private SearchBeginDate mBeginDate;
    private SearchEndDate mEndDate;
    /**
     * Null until setId; while it is null, getId builds the key from the criteria.
     */
    private String mId;
    /**
     * -1 marks that no server count has arrived yet; see isInitialized.
     */
    private int mServerItemsCount = -1;
    /**
     * Starts at 0 and changes only through setLoadedItemsCount.
     */
    private int mLoadedItemsCount;

    /**
     * Package-private: outside code gets a search through Builder, the factory methods or the copy
     * constructor.
     */
    MailboxSearch() {
    }

    /**
     * A copy of the criteria, id and counts of another search.
     */
    public MailboxSearch(MailboxSearch other) {
        mSearchText = other.mSearchText;
        mFrom = other.mFrom;
        mTo = other.mTo;
        mSubject = other.mSubject;
        mFolder = other.mFolder;
        mUnread = other.mUnread;
        mFlagged = other.mFlagged;
        mWithAttachments = other.mWithAttachments;
        mTransactionCategory = other.mTransactionCategory;
        // The date objects are shared, which is harmless because their time is final.
        mBeginDate = other.mBeginDate;
        mEndDate = other.mEndDate;
        mId = other.mId;
        mServerItemsCount = other.mServerItemsCount;
        mLoadedItemsCount = other.mLoadedItemsCount;
    }

    public static MailboxSearch createSearchForFrom(String from) {
        // Only mFrom is set, so every other criterion keeps its default and is left out of the
        // visit.
        return new Builder().setFrom(from).build();
    }

    /**
     * The search that shows a virtual folder: all unread, all flagged or all with attachments.
     */
    public static MailboxSearch createSearchForVirtualFolder(Long folderId) {
        Builder builder = new Builder();
        // Only the first kind that matches is applied; a folder id that is none of the three gives
        // a search with no criteria at all.
        if (MailBoxFolder.isVirtualUnread(folderId)) {
            builder.setUnread(true);
        } else if (MailBoxFolder.isVirtualFlagged(folderId)) {
            builder.setFlagged(true);
        } else if (MailBoxFolder.isVirtualWithAttachments(folderId)) {
            builder.setWithAttachments();
        }
        return builder.build();
    }

    /**
     * Hands the criteria to the visitor and returns it.
     */
    public <V extends Visitor> V acceptVisitor(V visitor) {
        // TextUtils.isEmpty treats null and an empty string alike, so neither one reaches the
        // visitor.
        if (!TextUtils.isEmpty(mSearchText)) {
            visitor.onSearchText(mSearchText);
        }
        if (!TextUtils.isEmpty(mFrom)) {
            visitor.onSearchFrom(mFrom);
        }
        if (!TextUtils.isEmpty(mTo)) {
            visitor.onSearchTo(mTo);
        }
        if (!TextUtils.isEmpty(mSubject)) {
            visitor.onSearchSubject(mSubject);
        }
        if (mWithAttachments) {
            visitor.onSearchWithAttachments();
        }
        if (mFlagged) {
            visitor.onSearchFlagged();
        }
        if (mUnread) {
            visitor.onSearchUnread();
        }
        if (mTransactionCategory != null) {
            visitor.onSearchTransactionCategory(mTransactionCategory);
        }
        if (mFolder != null) {
            visitor.onSearchFolder(mFolder);
        }
        // With only one end set, the period is left out of the visit.
        if (mBeginDate != null && mEndDate != null) {
            visitor.onSearchBetweenDates(mBeginDate, mEndDate);
        }
        visitor.onVisitComplete();
        return visitor;
    }

    /**
     * The id given to this search, else one made of its criteria.
     */
    @Override
    public String getId() {
        if (mId != null) {
            return mId;
        }
        // Example: a search built with only setFrom("x") and no id gives
        // text=null;from=x;to=null;subject=null;folder=null;unread=false;flagged=false;attach=false;category=null;begin=null;end=null.
        // Null fields print as "null", and a folder is keyed by its id alone, so two folder
        // objects with the same id give the same key.
        return "text=" + mSearchText + ";from=" + mFrom + ";to=" + mTo + ";subject=" + mSubject
                + ";folder=" + (mFolder == null ? null : mFolder.getId()) + ";unread=" + mUnread
                + ";flagged=" + mFlagged + ";attach=" + mWithAttachments + ";category=" + mTransactionCategory
                + ";begin=" + (mBeginDate == null ? null : mBeginDate.mTime)
                + ";end=" + (mEndDate == null ? null : mEndDate.mTime);
    }

    @Override
    public void setId(String id) {
        // equals, hashCode and compareTo follow the id, so set it before the search goes into a
        // hashed or sorted collection.
        mId = id;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public String getSubject() {
        return mSubject;
    }

    public MailBoxFolder getMailBoxFolder() {
        return mFolder;
    }

    public Boolean getUnread() {
        // Boxes a primitive field, so the result is never null; the same holds for the two getters
        // below.
        return mUnread;
    }

    public Boolean getFlagged() {
        return mFlagged;
    }

    public Boolean getWithAttachments() {
        return mWithAttachments;
    }

    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }

    public SearchBeginDate getBeginDate() {
        return mBeginDate;
    }

    public SearchEndDate getEndDate() {
        return mEndDate;
    }

    /**
     * Whether the server has told how many messages match; -1 until then.
     */
    public boolean isInitialized() {
        return mServerItemsCount >= 0;
    }

    public int getServerItemsCount() {
        // Clamps the -1 marker to 0, so this value alone can't tell a count not yet known from a
        // count of zero.
        return Math.max(mServerItemsCount, 0);
    }

    public void setServerItemsCount(int serverItemsCount) {
        // A value of 0 or more marks the search initialized; a negative value makes it not known
        // again.
        mServerItemsCount = serverItemsCount;
    }

    public int getLoadedItemsCount() {
        return mLoadedItemsCount;
    }

    public void setLoadedItemsCount(int loadedItemsCount) {
        mLoadedItemsCount = loadedItemsCount;
    }

    @Override
    public int compareTo(@NonNull MailboxSearch another) {
        // Compares the two ids as strings, which matches equals because both use getId.
        return getId().compareTo(another.getId());
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MailboxSearch && getId().equals(((MailboxSearch) o).getId()));
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return "MailboxSearch{" + getId() + '}';
    }

    /**
     * The criteria as the query parameters of the legacy search (cgi-bin/gosearch): q_query, q_from,
     * q_to, q_subj, q_folder, the flags q_read=0, q_flag=1 and q_attach=1, q_category, and the
     * period q_date_from/q_date_to in seconds.
     */
    @Override
    public List<NameValuePair> createParams() {
        // Parameters come out in visitor order: q_query, q_from, q_to, q_subj, q_attach, q_flag,
        // q_read, q_category, q_folder, then q_date_from and q_date_to.
        final List<NameValuePair> params = new ArrayList<>();
        acceptVisitor(new Visitor() {
            public void onSearchText(String text) {
                params.add(new ParamNameValuePair("q_query", text));
            }

            public void onSearchFrom(String from) {
                params.add(new ParamNameValuePair("q_from", from));
            }

            public void onSearchTo(String to) {
                params.add(new ParamNameValuePair("q_to", to));
            }

            public void onSearchSubject(String subj) {
                params.add(new ParamNameValuePair("q_subj", subj));
            }

            public void onSearchWithAttachments() {
                params.add(new ParamNameValuePair("q_attach", "1"));
            }

            public void onSearchFlagged() {
                params.add(new ParamNameValuePair("q_flag", "1"));
            }

            public void onSearchUnread() {
                // The unread criterion asks for read equal to 0; a false mUnread adds nothing
                // rather than q_read=1.
                params.add(new ParamNameValuePair("q_read", "0"));
            }

            public void onSearchTransactionCategory(MailItemTransactionCategory category) {
                // Sends the enum constant's name, so renaming a constant changes what the server
                // receives.
                params.add(new ParamNameValuePair("q_category", category.name()));
            }

            public void onSearchFolder(MailBoxFolder folder) {
                params.add(new ParamNameValuePair("q_folder", String.valueOf(folder.getId())));
            }

            public void onSearchBetweenDates(SearchBeginDate begin, SearchEndDate end) {
                // Integer division drops the milliseconds: 86399999 becomes 86399 seconds.
                params.add(new ParamNameValuePair("q_date_from", String.valueOf(begin.mTime / 1000)));
                params.add(new ParamNameValuePair("q_date_to", String.valueOf(end.mTime / 1000)));
            }

            // Nothing is left to do here, because each callback has already added its parameters.
            public void onVisitComplete() {
            }
        });
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object by Java serialization, so every field, including folder and
        // category, must be serializable for parceling to work.
        dest.writeSerializable(this);
    }

    public static final Creator<MailboxSearch> CREATOR = new Creator<MailboxSearch>() {
        @Override
        public MailboxSearch createFromParcel(Parcel source) {
            // Reads back a new object, not the one written; the cast matches what writeToParcel
            // stores.
            return (MailboxSearch) source.readSerializable();
        }

        @Override
        public MailboxSearch[] newArray(int size) {
            return new MailboxSearch[size];
        }
    };
}
