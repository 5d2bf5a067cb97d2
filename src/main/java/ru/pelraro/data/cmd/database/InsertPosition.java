/*
 * A plain three-value enum, handed to ItemListener.onItemInserted with each insert.
 */
package ru.pelraro.data.cmd.database;

/**
 * Where a merged-in message landed in its folder's list: above every stored message, below the
 * newest one, or somewhere not known.
 */
public enum InsertPosition {
    ABOVE_ALL,
    BELOW_NEWEST,
    UNKNOWN
}
