/*
 * Two-step contract: subscribe with a callback handler, then unsubscribe.
 */
package ru.pelraro.logic.observer;

import ru.pelraro.logic.content.MailContentApi;

public interface Observer<L> {
    void unsubscribe();

    void subscribe(MailContentApi.CallbackHandler<L> bus);
}
