/*
 * Bundles an owner object with its accessor component and access-denied listener, so that one
 * AccessOwner value can be handed around; each getter returns its constructor argument as given.
 */
package ru.pelraro.access

import ru.pelraro.logic.content.AccessDeniedListener

class AccessOwnerHolder<T>(private val owner: T,
                           private val accessorComponent: AccessorComponent,
                           private val accessibilityErrorDelegate: AccessDeniedListener) : AccessOwner<T> {
    override fun getPresenter(): T {
        return owner
    }

    override fun getEventRegistry(): AccessorComponent {
        return accessorComponent
    }

    override fun getAuthenticator(): AccessDeniedListener {
        return accessibilityErrorDelegate
    }
}
