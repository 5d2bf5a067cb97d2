/*
 * Turns an owner of non-null type T into the AccessEventController that raises its events.
 */
package ru.pelraro.access

/**
 * Builds the event controller of one owner.
 */
interface ControllerFactory<T : Any> {
    fun createController(owner: T): AccessEventController<T>
}
