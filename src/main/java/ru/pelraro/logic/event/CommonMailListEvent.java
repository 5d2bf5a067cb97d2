/*
 * Loads a mixed list of mail entities for a container identified by a Long id, building the loader
 * use case from the event's params.
 */
package ru.pelraro.logic.event;

import java.util.List;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CommonMailListEvent")
public class CommonMailListEvent extends CommonMailItemsEvent<Long> {

    private static final long serialVersionUID = -5653365328438054256L;

    public CommonMailListEvent(final TypedMailboxFragment target, MailItemsEvent.Params<Long> params) {
        super(target, params);
    }

    @Override
    protected LoaderObserver<Long, List<VisitableEntity<?>>> createUseCase(AccessCallBackHolder callback, MailContentApi api) {
        // The container id and meta-thread flag come from the params fixed at construction, so
        // loading a different container needs a new event.
        return api.createMailItemsUseCase(callback, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }
}
