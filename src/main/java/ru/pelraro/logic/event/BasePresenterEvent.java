/*
 * Presenter-owned base event: attaching runs the base attach and then an overridable hook.
 * Completing the event detaches it from the owner's event registry.
 */
package ru.pelraro.logic.event;

import ru.pelraro.access.AccessOwner;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Detachable;

public abstract class BasePresenterEvent<T, C> extends BaseAccessEvent<AccessOwner<T>, C> {
    private static final long serialVersionUID = -2798813542424098719L;

    public BasePresenterEvent(AccessOwner<T> owner) {
        super(owner);
    }

    @Override
    public void onAttach(AccessOwner<T> owner) {
        super.onAttach(owner);

        onAttached(owner);
    }

    /**
     * Empty by default; called only after the base attach has set the owner.
     */
    protected void onAttached(AccessOwner<T> owner) {

    }

    @Override
    public void onEventComplete() {
        final AccessOwner<T> owner = getOwner();
        if (owner != null) {
            // Skipped when the owner is already gone, so completion then does nothing.
            owner.getEventRegistry().detach((Detachable) this);
        }
    }
}
