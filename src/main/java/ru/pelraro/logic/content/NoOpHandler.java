/*
 * CallbackHandler that drops the consumer it is given, so that callback is never invoked.
 */
package ru.pelraro.logic.content;

public class NoOpHandler<T> implements MailContentApi.CallbackHandler<T> {

    @Override
    public void handle(MailContentApi.ValueConsumer<T> callback) {
        //Do nothing
    }
}
