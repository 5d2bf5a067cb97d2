/*
 * Groups advertising value types: an immutable width-height pair for the mail list and the three
 * kinds of ad.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;
import java.util.Objects;

public interface Advertising {

    final class MailListSize implements Serializable {
        private static final long serialVersionUID = -1001098633598391519L;

        /**
         * Shared zero-size instance returned by zeros(); equals compares values, so it also equals
         * any from(0, 0).
         */
        private static final MailListSize ZEROS = new MailListSize(0, 0);

        private final int mWidth;
        private final int mHeight;

        /**
         * Always creates a new instance, even for 0 by 0, so sizes must be compared with equals
         * rather than ==.
         */
        public static MailListSize from(int width, int height) {
            return new MailListSize(width, height);
        }

        public static MailListSize zeros() {
            return ZEROS;
        }

        private MailListSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Exact class comparison; the class is final, so no subclass can break symmetry.
            if (o == null || getClass() != o.getClass()) return false;
            MailListSize size = (MailListSize) o;
            return mWidth == size.mWidth &&
                    mHeight == size.mHeight;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, which keeps equal sizes in the same
            // hash bucket.
            return Objects.hash(mWidth, mHeight);
        }
    }

    enum Type implements Serializable {
        BANNERS,
        INTERSTITIAL,
        PARALLAX,
    }
}
