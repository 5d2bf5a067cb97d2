/*
 * Loads the messages of a thread identified by a String id as MailMessage batches. It uses the
 * same copy strategy as the Long-keyed message list.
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

@LogConfig(logLevel = Level.D, logTag = "MessageListInThreadEvent")
public class MessageListInThreadEvent extends ConcreteMailItemsEvent<MailMessage, String> {

    private static final long serialVersionUID = 4219115199803132665L;

    public MessageListInThreadEvent(TypedMailboxFragment target, MailItemsEvent.Params<String> params) {
        super(target, params, new MailMessageStrategy());
    }

    @Override
    protected LoaderObserver<String, ItemBatch<MailMessage>> createUseCase(AccessCallBackHolder callback, MailContentApi api) {
        // The thread id and meta-thread flag come from the params fixed at construction, so
        // another thread needs a new event.
        return api.createThreadMessageListUseCase(callback, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }
}
