package ru.pelraro.access

import ru.pelraro.logic.content.AccessDeniedListener

/**
 * Plain holder handing the owner, its component and error delegate to access events.
 */
class AccessOwnerHolder<T>(private val owner: T,
                           private val accessorComponent: AccessorComponent,
                           private val accessibilityErrorDelegate: AccessDeniedListener) : AccessOwner<T> {
    override fun getOwner(): T {
        return owner
    }

    override fun getAccessorComponent(): AccessorComponent {
        return accessorComponent
    }

    override fun getErrorDelegate(): AccessDeniedListener {
        return accessibilityErrorDelegate
    }
}
