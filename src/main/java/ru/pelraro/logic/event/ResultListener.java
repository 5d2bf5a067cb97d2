/*
 * Callback contract for a result-producing load: results with an int cachedData value, completion,
 * refresh outcome, errors, finish and progress display.
 */
package ru.pelraro.logic.event;

import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.TripleFlags;

public interface ResultListener<R> {
    void onResult(R results, int cachedData);

    void onCompleted();

    void onCompletedWithId(long id);

    void onRefreshResult(RefreshResult refreshResult);

    void onError(TripleFlags errorParam);

    void onFinished(boolean next);

    void onProgress(boolean isShow);
}
