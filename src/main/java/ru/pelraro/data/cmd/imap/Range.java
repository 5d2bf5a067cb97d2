/*
 * Integer ranges given as start and length. A range covers start up to but not including getEnd,
 * and getLastIndex is the final included index. Ranges come only from the factories: create
 * returns one shared empty instance for length zero, and the non-empty subclass handles
 * intersection, shifting and slicing a collection.
 */
package ru.pelraro.data.cmd.imap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

abstract class Range {

    public abstract int getStart();

    public abstract int getLength();

    public abstract int getLastIndex();

    public abstract int getEnd();

    public abstract Range intersect(Range other);

    public abstract <T> List<T> subListOf(Collection<T> collection);

    public abstract Range shift(int to);

    /**
     * Range for page number start with page size scale: ofScaled(2, 10) covers 20 to 29.
     */
    public static Range ofScaled(int start, int scale) {
        return create(start * scale, scale);
    }

    /**
     * A negative start is allowed. Zero length discards the start, so create(5, 0).getStart() is
     * 0.
     */
    public static Range create(int start, int length) {
        if (length < 0) throw new IllegalArgumentException("length should be non-negative");
        if (length == 0) return emptyRange;
        return new NotEmptyRange(start, length);
    }

    // inclusive on both ends
    public static Range between(int a, int b) {
        // Argument order does not matter: between(7, 3) gives start 3, length 5, last index 7.
        int start = Math.min(a, b);
        int end = Math.max(a, b);
        int length = end - start + 1;
        return new NotEmptyRange(start, length);
    }

    private final static Range emptyRange = new EmptyRange();

    /**
     * Reports 0 for start, end and last index, and returns itself from intersect and shift.
     */
    private static class EmptyRange extends Range {


        @Override
        public <T> List<T> subListOf(Collection<T> collection) {
            return Collections.emptyList();
        }

        @Override
        public int getStart() {
            return 0;
        }

        @Override
        public Range shift(int to) {
            return this;
        }

        @Override
        public Range intersect(Range other) {
            return this;
        }

        @Override
        public int getLength() {
            return 0;
        }

        @Override
        public int getLastIndex() {
            return 0;
        }

        @Override
        public int getEnd() {
            return 0;
        }

        @Override
        public String toString() {
            return "NullRange";
        }

    }

    private static class NotEmptyRange extends Range {

        private final int mOffset;
        private final int mLength;

        private NotEmptyRange(int offset, int length) {
            mOffset = offset;
            mLength = length;
        }

        @Override
        public int getStart() {
            return mOffset;
        }

        @Override
        public int getLength() {
            return mLength;
        }

        @Override
        public int getLastIndex() {
            return mOffset + mLength - 1;
        }

        @Override
        public int getEnd() {
            return mOffset + mLength;
        }

        @Override
        public Range intersect(Range other) {
            // The length check on other is needed because the empty range reports start and last
            // index 0; without it, a range covering 0 would intersect the empty range into
            // between(0, 0), which has length one. Example: [0, 10) with [5, 20) gives between(5,
            // 9), start 5, length 5.
            if (getLastIndex() >= other.getStart() && getStart() <= other.getLastIndex() && other.getLength() != 0) {
                return between(Math.max(getStart(), other.getStart()), Math.min(getLastIndex(), other.getLastIndex()));
            } else {
                // With no overlap the result is the shared empty range, because create ignores the
                // offset when the length is zero.
                return Range.create(mOffset, 0);
            }
        }

        @Override
        public <T> List<T> subListOf(Collection<T> collection) {
            // Clamps the range to the collection. For example, [5, 15) on 8 items intersects [0,
            // 8) to give [5, 8), which is items 5 to 7; no overlap gives subList(0, 0), which is
            // empty. The result is a view of a new ArrayList copy.
            Range range = intersect(create(0, collection.size()));
            return new ArrayList<T>(collection).subList(range.getStart(), range.getEnd());
        }

        @Override
        public Range shift(int to) {
            // Moves the range by the given amount, not to an absolute position: start 3, length 2
            // shifted by 4 becomes start 7, length 2.
            return create(mOffset + to, mLength);
        }

        @Override
        public String toString() {
            return "NotEmptyRange{" +
                    "mOffset=" + mOffset +
                    ", mLength=" + mLength +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NotEmptyRange that = (NotEmptyRange) o;

            if (mOffset != that.mOffset) return false;
            return mLength == that.mLength;

        }

        @Override
        public int hashCode() {
            int result = mOffset;
            result = 31 * result + mLength;
            return result;
        }
    }

}
