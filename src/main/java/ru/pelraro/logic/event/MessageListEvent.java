/*
 * Loads the messages of one container identified by a Long id as batches of MailMessage. Batches
 * are copied through the message strategy, and the loader is built from the params' container id
 * and meta-thread flag.
 */
package ru.pelraro.logic.event;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.copy.MailMessageStrategy;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MessageListEvent")
public class MessageListEvent extends ConcreteMailItemsEvent<MailMessage, Long> {
    private static final long serialVersionUID = 7847502030699951262L;

    public MessageListEvent(final TypedMailboxFragment target, MailItemsEvent.Params<Long> params) {
        super(target, params, new MailMessageStrategy());
    }

    @Override
    protected LoaderObserver<Long, ItemBatch<MailMessage>> createUseCase(AccessCallBackHolder callback, MailContentApi api) {
        // getParams returns the params kept by ConcreteMailItemsEvent, which are the ones given at
        // construction.
        return api.createMessageListUseCase(callback, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }
}
