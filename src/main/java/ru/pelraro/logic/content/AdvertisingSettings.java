package ru.pelraro.logic.content;

/**
 * Where banners go in the message list and how far ahead they are prefetched.
 */
public interface AdvertisingSettings {

    /** List position of the first banner. */
    int getFirstPosition();

    /** Messages between two banners. */
    int getInterval();

    /** Fewest messages the list must have for banners to be injected. */
    int getLetterInjectionMin();

    /** How many positions ahead of the first visible one banners are prefetched; 0 turns it off. */
    int getPrefetchDistance();
}
