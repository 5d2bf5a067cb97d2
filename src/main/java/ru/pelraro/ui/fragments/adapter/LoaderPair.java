/*
 * Adapts an AccessQueryBuilder to ActionCallbacks. A plain click returns the result of
 * withDefaultProfile, and a deep-link click returns the result of withAllFolders. Each call asks
 * the same builder again.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;

import ru.pelraro.logic.content.AccessQueryBuilder;

public class LoaderPair implements ActionType.ActionCallbacks {

    private final AccessQueryBuilder<?> source;

    public LoaderPair(@NonNull AccessQueryBuilder<?> source) {
        this.source = source;
    }

    public AccessQueryBuilder<?> getFirst() {
        return source.withDefaultProfile();
    }

    public AccessQueryBuilder<?> getSecond() {
        return source.withAllFolders();
    }

    @Override
    public Object onClick() {
        return getFirst();
    }

    @Override
    public Object onDeepLinkClick() {
        return getSecond();
    }
}
