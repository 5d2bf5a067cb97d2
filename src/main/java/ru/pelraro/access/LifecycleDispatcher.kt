/*
 * Fans each lifecycle callback out to every registered observer in turn. It is itself an observer,
 * so dispatchers can be nested, and each callback passes the same bundle to all observers.
 */
package ru.pelraro.access

import android.os.Bundle

class LifecycleDispatcher : ActivityLifecycle, ActivityLifecycle.LifecycleObserver {
    /**
     * A HashSet, so duplicate registrations collapse to one, and the order of callbacks is not
     * defined.
     */
    private val observers = HashSet<ActivityLifecycle.LifecycleObserver>()

    override fun onCreate(bundle: Bundle?) {
        observers.forEach {
            it.onCreate(bundle)
        }
    }

    override fun onSaveInstanceState(bundle: Bundle?) {
        observers.forEach {
            it.onSaveInstanceState(bundle)
        }
    }

    override fun onDestroy() {
        observers.forEach {
            it.onDestroy()
        }
    }

    override fun addObserver(observer: ActivityLifecycle.LifecycleObserver) {
        observers.add(observer)
    }
}
