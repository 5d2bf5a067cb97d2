/*
 * The class argument is the key that a shared event is found by, and creator receives the owner to
 * build a new event for that owner.
 */
package ru.pelraro.access

import ru.pelraro.logic.content.BaseAccessEvent

/**
 * Raises access events on behalf of one owner; an event of the same class is shared while it
 * lives, and the creator builds it only when there is none.
 */
interface AccessEventController<T> {
    fun <C, E : BaseAccessEvent<AccessOwner<T>, C>, F> raiseEvent(clazz: Class<F>, creator: (AccessOwner<T>) -> E): E
}
