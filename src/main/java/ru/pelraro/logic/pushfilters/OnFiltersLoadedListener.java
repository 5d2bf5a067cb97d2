/*
 * Bridges filter-loading results from the content API to a Subscriber that it holds only weakly,
 * so the listener does not keep the subscriber alive. Each handle call looks up the subscriber
 * once; if it is present, it builds a FilterAccessCallback that forwards success and error to the
 * subscriber. After unsubscribe, or after the subscriber is collected, handle does nothing.
 */
package ru.pelraro.logic.pushfilters;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import ru.pelraro.logic.content.MailContentApi;

public class OnFiltersLoadedListener implements MailContentApi.CallbackHandler<MailContentApi.FilterAccessCallback> {

    private final WeakReference<Subscriber> mSubscriberRef;

    public OnFiltersLoadedListener(Subscriber subscriber) {
        mSubscriberRef = new WeakReference<>(subscriber);
    }

    public void unsubscribe() {
        mSubscriberRef.clear();
    }

    @Override
    public void handle(MailContentApi.ValueConsumer<MailContentApi.FilterAccessCallback> callback) {
        Subscriber callHandler = mSubscriberRef.get();
        if (callHandler != null) {
            // The subscriber is resolved once, here. The callback then holds it strongly for as
            // long as the callback itself is kept.
            callback.call(getCallHandler(callHandler));
        }
    }

    /**
     * Protected so that a subclass can supply a different callback, for example one that switches
     * threads first.
     */
    protected MailContentApi.FilterAccessCallback getCallHandler(@NonNull final Subscriber subscriber) {
        return new MailContentApi.FilterAccessCallback() {
            @Override
            public void onSuccess(FilterAccessor accessor) {
                subscriber.onFiltersLoaded(accessor);
            }

            @Override
            public void onError() {
                subscriber.onFiltersLoadingFailed();
            }
        };
    }

    public interface Subscriber {
        void onFiltersLoaded(FilterAccessor blackListFilterAccessor);
        void onFiltersLoadingFailed();
    }
}
