/*
 * Wraps an int as an immutable set of bit flags, built through a mutable Builder that sets or
 * clears bits one at a time with the shared withBit helper. Values are compared and hashed by the
 * raw int.
 */
package ru.pelraro.logic.content;

/**
 * Immutable int bitset; bit indexes 0..31 are meaningful since shifts use only the low five bits.
 */
public class Bitmask {

    /**
     * The only state; because it is final, a built Bitmask never changes even if its Builder goes
     * on being used.
     */
    private final int flags;

    private Bitmask(int flags) {
        this.flags = flags;
    }

    public boolean hasFlagZero() {
        return hasFlag(0);
    }

    public boolean hasFlagOne() {
        return hasFlag(1);
    }

    /**
     * For flags 0b101, hasFlag(0) and hasFlag(2) are true and hasFlag(1) is false.
     */
    public boolean hasFlag(int flag) {
        // Checks a single bit, so a negative or larger index wraps to bit index mod 32.
        return (flags & (1 << flag)) == 1 << flag;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Bitmask bitmask = (Bitmask) o;

        if (flags != bitmask.flags) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Equal masks share the same int, so returning it keeps equals and hashCode consistent.
        return flags;
    }

    private static int withBit(int flags, int bit, boolean value) {
        // Sets or clears one bit: withBit(0b100, 0, true) gives 0b101, withBit(0b101, 2, false)
        // gives 0b001.
        return value ? flags | (1 << bit) : flags & ~(1 << bit);
    }

    /**
     * Starts from a given int or from 0 and returns itself from each setter so calls can chain;
     * build copies the current int, so later setter calls leave earlier masks untouched.
     */
    public static class Builder {

        private int flags;

        public Builder(int flags) {
            this.flags = flags;
        }

        public Builder() {
            this(0);
        }

        public Builder setFlagZero(boolean value) {
            flags = withBit(flags, 0, value);
            return this;
        }

        public Builder setFlagOne(boolean value) {
            flags = withBit(flags, 1, value);
            return this;
        }

        public Builder setFlag(int flag, boolean value) {
            flags = withBit(flags, flag, value);
            return this;
        }

        /**
         * Applies the same value to each index; an empty array leaves the flags unchanged.
         */
        public Builder setFlags(int[] flags, boolean value) {
            for (int flag : flags) {
                setFlag(flag, value);
            }
            return this;
        }

        public Bitmask build() {
            return new Bitmask(flags);
        }
    }

}
