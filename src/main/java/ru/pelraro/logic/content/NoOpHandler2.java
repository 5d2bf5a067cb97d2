/*
 * Callback handler that never invokes the consumer, so no value is ever delivered.
 */
package ru.pelraro.logic.content;

public class NoOpHandler2<T> implements MailContentApi.CallbackHandler<T> {
    @Override
    public void handle(MailContentApi.ValueConsumer<T> consumer) {
        // Does nothing.
    }
}
