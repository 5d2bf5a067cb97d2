/*
 * Lets a helper read a live item count without depending on a concrete adapter type.
 */
package ru.pelraro.ui.fragments.adapter;

/**
 * Something that knows how many items it shows.
 */
public interface ItemCountProvider {
    int getItemCount();
}
