/*
 * Serves as the base for presenter-side events that remove themselves from the owner's controller
 * once they are done. handle runs that removal in a finally block, so it happens even if the
 * handler throws. Cancellation removes the event too and reports true, and an owner that is
 * already gone leaves nothing to remove.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.MailContentApi;

public abstract class PresenterAccessEvent<T extends MailboxScreen, C> extends BaseAccessEvent<T, C> {

    private static final long serialVersionUID = -2798813542424098719L;

    public PresenterAccessEvent(T owner) {
        super(owner);
    }

    @Override
    public void onEventComplete() {
        T owner = getOwner();
        if (owner != null) {
            owner.getController().removeDetachable((Detachable) this);
        }
    }

    @Override
    public void handle(MailContentApi.ValueConsumer<C> handler) {
        try {
            super.handle(handler);
        } finally {
            onEventComplete();
        }
    }

    @Override
    public boolean onCancelled() {
        onEventComplete();
        return true;
    }


}
