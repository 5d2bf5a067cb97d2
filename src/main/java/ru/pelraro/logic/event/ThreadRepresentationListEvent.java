/*
 * Loads thread representations for one folder as a mail-items event, copying them with
 * MailThreadRepresentationStrategy. createUseCase passes the folder id and meta-thread flag from
 * the parameters to the API's thread-representation loader. EventFactoryImpl always sets that flag
 * to true for this event.
 */
package ru.pelraro.logic.event;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.copy.MailThreadRepresentationStrategy;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThreadRepresentationListEvent")
public class ThreadRepresentationListEvent extends ConcreteMailItemsEvent<MailThreadRepresentation, Long> {

    private static final long serialVersionUID = 2517634917456238375L;

    public ThreadRepresentationListEvent(TypedMailboxFragment fragment, MailItemsEvent.Params<Long> params) {
        super(fragment, params, new MailThreadRepresentationStrategy());
    }

    @Override
    protected LoaderObserver<Long, ItemBatch<MailThreadRepresentation>> createUseCase(AccessCallBackHolder accessCallBackHolder, final MailContentApi api) {
        // getContainerId() here is the folder id that EventFactoryImpl wrapped in the parameters.
        return api.getThreadRepresentations(accessCallBackHolder, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }
}
