/*
 * Loads all filters for an account through the shared data manager and hands them, together with
 * the owning fragment, to a subclass hook. Subclasses decide what to do with the list by
 * implementing onFiltersLoadingCompleted.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;

public abstract class GetFiltersEvent<T extends MailboxBaseFragment> extends FragmentAccessEvent<T, MailContentApi.FilterListCallback> {

    private static final long serialVersionUID = -2495225151232597907L;
    private final String mAcc;

    protected GetFiltersEvent(T owner, String acc) {
        super(owner);
        mAcc = acc;
    }

    @Override
    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        getDataManagerOrThrow().loadFiltersForAccount(mAcc, this);
    }

    @NonNull
    @Override
    protected MailContentApi.FilterListCallback getCallHandler(@NonNull final T fragment) {
        return new MailContentApi.FilterListCallback() {
            @Override
            public void onLoaded(List<Filter> filters) {
                // A null result is replaced by an empty list, so the hook never receives null.
                onFiltersLoadingCompleted(fragment, filters != null ? filters : Collections.<Filter>emptyList());
            }

            @Override
            public void onError() {

            }
        };
    }

    /**
     * Called from the loaded callback with a list that is never null but may be empty.
     */
    protected abstract void onFiltersLoadingCompleted(@NonNull T fragment, @NonNull List<Filter> filters);
}
