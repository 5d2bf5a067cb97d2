/*
 * Loads one filter by id and account through the shared data manager and passes it to the owning
 * mailbox fragment. access starts the load with this event as the receiver. getCallHandler builds
 * the callback that delivers the result to the fragment.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;

public class GetFilterEvent<T extends MailboxBaseFragment & GetFilterEvent.FilterListener> extends FragmentAccessEvent<T, MailContentApi.FilterResultCallback> {

    private static final long serialVersionUID = 2705462689401343970L;
    private final String mId;
    private final String mAccount;

    /**
     * The id and account are fixed at construction and reused by every access call.
     */
    public GetFilterEvent(T owner, String id, String account) {
        super(owner);
        mId = id;
        mAccount = account;
    }

    @Override
    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        getDataManagerOrThrow().loadFilter(mId, mAccount, this);
    }

    @NonNull
    @Override
    protected MailContentApi.FilterResultCallback getCallHandler(@NonNull final T fragment) {
        return new MailContentApi.FilterResultCallback() {
            @Override
            public void onFilterLoaded(Filter filter) {
                Context context = getAppContext();
                // A null filter shows a long toast instead of reaching the fragment, but only when
                // an app context exists. With no context, a null filter is still forwarded, which
                // is why the listener accepts null.
                if (filter == null && context != null) {
                    Toast.makeText(context, context.getString(R.string.unable_to_load_filter), Toast.LENGTH_LONG).show();
                    return;
                }
                fragment.onFilterLoaded(filter);
            }

            @Override
            public void onError() {

            }
        };
    }

    /**
     * Implemented by the owning fragment to receive the loaded filter, which may be null.
     */
    public interface FilterListener {
        void onFilterLoaded(@Nullable Filter filter);
    }
}
