/*
 * Picks the current login's thread mode on each call and hands the read to a fresh
 * FolderItemsLoader over a ThreadModeContainer. The result, with its token, hasMore and flags, is
 * exactly what FolderItemsLoader reports.
 */
package ru.pelraro.logic.loader;

import android.content.Context;

import java.util.List;

import ru.pelraro.logic.analytics.cache.ThreadModeContainer;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentOperationFactory;
import ru.pelraro.logic.repository.LoadResultCallback;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

/**
 * Reads a folder's list items (letters, threads and meta threads merged) as they are cached, in
 * the account's current thread mode.
 */
public class PassThroughLoader implements LocalLoader<Long, List<VisitableEntity<?>>> {

    private final Context context;
    private final CommonDataManager dataManager;

    public PassThroughLoader(Context context, CommonDataManager dataManager) {
        this.context = context;
        this.dataManager = dataManager;
    }

    @Override
    public void loadThread(AccessCallBackHolder holder, Long id, boolean fromCache, int count, LoadResultCallback<List<VisitableEntity<?>>> callback) {
        // Read on every call, so a mode change applies to the next load without building a new
        // loader.
        boolean threads = ThreadPreferenceActivity.isThreadModeEnabled(context, dataManager.getCurrentLogin());
        // The loader and the operation factory are built per call; nothing is kept between loads.
        new FolderItemsLoader<Long, VisitableEntity<?>>(dataManager, new ContentOperationFactory(dataManager),
                new ThreadModeContainer(context, dataManager, threads)).loadThread(holder, id, fromCache, count, callback);
    }
}
