/*
 * Handler that passes the subclass's provideValue result straight to the consumer on every handle
 * call.
 */
package ru.pelraro.logic.content;

public abstract class ValueHandler<T> implements MailContentApi.CallbackHandler<T> {
    @Override
    public void handle(MailContentApi.ValueConsumer<T> callback) {
        callback.call(provideValue());
    }

    protected abstract T provideValue();
}
