/*
 * Scheduling and cancelling go through the same dispatcher, and a job is matched by the id it was
 * scheduled with.
 */
package ru.pelraro.util.scheduling;

import android.support.annotation.NonNull;

/**
 * Runs jobs later, under the conditions their JobParams give; a job is known by its id.
 */
public interface JobDispatcher {
    void schedule(@NonNull JobParams jobParams);

    void cancel(@NonNull String jobId);
}
