/*
 * Creates one LifecycleAccessBinder per owner. Every binder shares the lifecycle, access state and
 * error delegate held by this factory, and each registers itself with both when it is built.
 */
package ru.pelraro.access

import ru.pelraro.logic.content.AccessDeniedListener

class BinderFactory<T : Any>(
        private val lifecycle: ActivityLifecycle,
        private val accessProcessorState: AccessProcessorState,
        private val errorDelegate: AccessDeniedListener
) : ControllerFactory<T> {

    override fun createController(owner: T): LifecycleAccessBinder<T> {
        return LifecycleAccessBinder(lifecycle, accessProcessorState, owner, errorDelegate)
    }
}
