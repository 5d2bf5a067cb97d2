/*
 * A single callback that receives the list of ad sections once they have loaded.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.util.List;

import ru.pelraro.ui.fragments.adapter.AdSection;

/**
 * Receives the ad sections loaded for a native ad slot.
 */
public interface ItemsLoadedListener {

    void onItemsLoaded(List<AdSection> items);
}
