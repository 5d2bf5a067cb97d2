/*
 * Dialog fragment base that ties each instance to an access-checking component. The component is
 * bound with the saved state in onCreate and given the host activity's access checker while the
 * fragment is attached. The checker is cleared on detach, the component's detachables are released
 * on destroy, and its state goes into the saved bundle. The fragment exposes the component as its
 * access provider and visitor target, and takes its access-denied callback from the host when the
 * host is a BaseMailActivity.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.access.AccessorComponent;
import ru.pelraro.access.ListenerAccessorComponent;
import ru.pelraro.access.PresenterOwner;
import ru.pelraro.logic.content.AccessDeniedListener;
import ru.pelraro.logic.content.AccessProvider;
import ru.pelraro.logic.content.AccessStateVisitorAcceptor;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;
import ru.pelraro.utils.ActivityLocator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AbstractAccessDialogFragment")
public abstract class BaseDialogFragment extends ResultReceiverDialog implements PresenterOwner, AccessStateVisitorAcceptor, AccessProvider {

    private static final Log LOG = Log.getLog(MailboxBaseFragment.class);

    private final ListenerAccessorComponent accessHelper = new ListenerAccessorComponent(BaseDialogFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding after super.onCreate lets the component restore from savedInstanceState, which
        // is null on first creation.
        accessHelper.bind(this, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LOG.d("onAttach " + this);
        // The located activity is used without a null check, so the host must resolve to a
        // BaseMailActivity.
        BaseMailActivity baseActivity = ActivityLocator.locate(activity, BaseMailActivity.class);
        accessHelper.setAccessor(baseActivity.getAccessChecker());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing on detach stops the component from keeping the old activity's checker.
        accessHelper.clearAccessor();
        LOG.d("onDetach " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.d("onDestroy " + this);
        accessHelper.clearDetachables();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        accessHelper.saveState(outState);
    }

    @Override
    @NonNull
    public AccessorComponent getAccessProvider() {
        return accessHelper;
    }

    @Override
    public void acceptVisitor(AccessStateVisitor visitor) {
        accessHelper.acceptVisitor(visitor);
    }

    @Nullable
    @Override
    public AccessDeniedListener getAuthenticator() {
        Activity activity = getActivity();
        // Any other host yields null, matching the @Nullable contract.
        if (activity instanceof BaseMailActivity) {
            return ((BaseMailActivity) activity).getAccessCallback();
        }
        return null;
    }
}
