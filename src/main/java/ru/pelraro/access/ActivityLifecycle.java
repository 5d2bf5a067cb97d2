/*
 * Registered observers receive the screen's create, save-state and destroy steps. Both Bundle
 * arguments may be null, for example on a first create with no saved state.
 */
package ru.pelraro.access;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * The lifecycle steps of a screen that the parts it holds follow.
 */
public interface ActivityLifecycle {

    void addObserver(LifecycleObserver observer);

    interface LifecycleObserver {

        void onCreate(@Nullable Bundle bundle);

        void onSaveInstanceState(@Nullable Bundle bundle);

        void onDestroy();
    }
}
