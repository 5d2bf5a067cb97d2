/*
 * Mail items event whose results are plain lists of visitable entities, copied through a list
 * strategy. Each list goes to the receiver with its size, and clearing sends an empty list.
 */
package ru.pelraro.logic.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.copy.MailItemsListStrategy;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;

public abstract class CommonMailItemsEvent<ID extends Serializable> extends MailItemsEvent<VisitableEntity<?>, ID, List<VisitableEntity<?>>> {

    private static final long serialVersionUID = 836509423375398601L;

    public CommonMailItemsEvent(final TypedMailboxFragment target, MailItemsEvent.Params<ID> params) {
        super(target, params, new MailItemsListStrategy());
    }

    @Override
    protected void updateList(ResultListener<List<VisitableEntity<?>>> receiver, List<VisitableEntity<?>> result) {
        // The count is the list's own size: a list of 20 entities is reported with 20.
        receiver.onResult(result, result.size());
    }

    @Override
    protected void clearList(ResultListener<List<VisitableEntity<?>>> receiver) {
        // Clearing sends a new empty list with a count of 0 rather than null.
        receiver.onResult(new ArrayList<VisitableEntity<?>>(), 0);
    }
}
