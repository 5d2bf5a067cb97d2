/*
 * Picks the first AdsCardImageSize, in declaration order, whose pixel size is at least the
 * requested size, and falls back to LARGE when no size is big enough.
 */
package ru.pelraro.ui.fragments.adapter;

import java.util.Iterator;

import kotlin.collections.ArraysKt;

import ru.pelraro.logic.content.AdsCardImageSize;

public final class ImageSizeSelector {
    public final AdsCardImageSize findSizeAtLeast(int pixelSize) {
        AdsCardImageSize[] sizes = AdsCardImageSize.values();
        AdsCardImageSize found = null;

        // Walks the enum by index and stops at the first match, so declaration order decides which
        // size wins.
        for (Iterator iterator = kotlin.collections.CollectionsKt.toList((Iterable) ArraysKt.getIndices(sizes)).iterator(); iterator.hasNext(); ) {
            AdsCardImageSize size = sizes[((Number) iterator.next()).intValue()];
            if (size.getPixelSize() >= pixelSize) {
                found = size;
                break;
            }
        }

        if (found == null) {
            found = AdsCardImageSize.LARGE;
        }

        return found;
    }

}
