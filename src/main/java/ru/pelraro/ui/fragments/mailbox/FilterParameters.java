/*
 * Bundles the settings of a filter rule: sender strings, a folder id to move messages to, a
 * mark-as-read flag and a list of folder ids. Instances come only from Builder. equals and
 * hashCode cover all four fields, so two sets with equal lists and values count as equal.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterParameters implements Serializable {

    private static final long serialVersionUID = -841374685028865602L;

    private final List<String> froms;
    private final long moveFolderId;
    private final boolean markAsRead;
    private final List<Long> applytToFolders;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FilterParameters that = (FilterParameters) o;

        if (markAsRead != that.markAsRead) return false;
        if (moveFolderId != that.moveFolderId) return false;
        // Null-aware list comparison: two null lists match, but a null and a non-null list do not.
        if (applytToFolders != null ? !applytToFolders.equals(that.applytToFolders) : that.applytToFolders != null)
            return false;
        if (froms != null ? !froms.equals(that.froms) : that.froms != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = froms != null ? froms.hashCode() : 0;
        // Folds the 64-bit id into the 31-based hash by XORing its high and low halves, as
        // Long.hashCode does.
        result = 31 * result + (int) (moveFolderId ^ (moveFolderId >>> 32));
        result = 31 * result + (markAsRead ? 1 : 0);
        result = 31 * result + (applytToFolders != null ? applytToFolders.hashCode() : 0);
        return result;
    }

    private FilterParameters(Builder builder) {
        // Lists are kept by reference: the froms list passed to setFroms is the one stored here,
        // not a copy.
        this.froms = builder.froms;
        this.moveFolderId = builder.moveFolderId;
        this.markAsRead = builder.markAsRead;
        this.applytToFolders = builder.applyToFolders;
    }

    public static class Builder {
        private List<String> froms;
        private long moveFolderId;
        private boolean markAsRead;
        /**
         * Unset values default to null froms, move id 0, false and an empty folder list.
         */
        private List<Long> applyToFolders = new ArrayList<Long>();

        public Builder setFroms(List<String> froms) {
            this.froms = froms;
            return this;
        }

        public Builder setMoveFolderId(long moveFolderId) {
            this.moveFolderId = moveFolderId;
            return this;
        }

        public Builder setMarkAsRead(boolean markAsRead) {
            this.markAsRead = markAsRead;
            return this;
        }

        public Builder setApplyToFolders(Long... applyToFolders) {
            // Replaces any earlier list; calling it with no ids leaves an empty list.
            this.applyToFolders = new ArrayList<Long>();
            this.applyToFolders.addAll(Arrays.asList(applyToFolders));
            return this;
        }

        public FilterParameters build() {
            return new FilterParameters(this);
        }
    }

    public List<String> getFroms() {
        return froms;
    }

    public List<Long> getApplyToFolders() {
        return applytToFolders;
    }

    public boolean isMarkAsRead() {
        return markAsRead;
    }

    public long getMoveFolderId() {
        return moveFolderId;
    }
}
