/*
 * Base fragment that ties itself to the access-checking objects of its host BaseMailActivity. On
 * attach it takes the activity's access checker into two holders, the listener-based accessor
 * component and the visitor holder, and clears both on detach. onCreate runs after onAttach and
 * passes the activity's intent to that component. Visitors go through both holders, and saved
 * state is written by the lifecycle dispatcher and the accessor component. Each lifecycle callback
 * adds a step to an in-memory log that toString prints, so debug messages carry the fragment's
 * history.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.access.AccessStateHolder;
import ru.pelraro.access.AccessorComponent;
import ru.pelraro.access.ActivityLifecycle;
import ru.pelraro.access.LifecycleDispatcher;
import ru.pelraro.access.ListenerAccessorComponent;
import ru.pelraro.access.PresenterOwner;
import ru.pelraro.logic.content.SimpleAccessor;
import ru.pelraro.logic.content.AccessDeniedListener;
import ru.pelraro.logic.content.AccessProvider;
import ru.pelraro.logic.content.AccessStateVisitorAcceptor;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.ActivityLocator;
import ru.pelraro.utils.NetworkUtils;

@LogConfig(logLevel = Level.D, logTag = "AbstractAccessFragment")
public abstract class AbstractAccessFragment extends DeferredOptionsMenuFragment implements PresenterOwner, AccessStateVisitorAcceptor, AccessProvider {
    private final static Log log = Log.getLog(AbstractAccessFragment.class);
    /**
     * Listener-based accessor component, also returned by getAccessProvider and
     * getAccessListeners; it gets the host's accessor on attach, loses it on detach and drops its
     * detachables on destroy.
     */
    private final ListenerAccessorComponent accessController = new ListenerAccessorComponent(AbstractAccessFragment.class);
    private final LifecycleDispatcher stateHolder = new LifecycleDispatcher();
    private final AccessStateHolder visitorHolder = new AccessStateHolder();
    private ResultReceiverDialog.DialogResultReceiver resultReceiver;
    /**
     * Lifecycle step names in call order, such as onCreate or "onAttach to" plus the activity; it
     * only grows and is read only by toString.
     */
    private List<String> lifecycleLog = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateHolder.onCreate(savedInstanceState);
        lifecycleLog.add("onCreate");
        // Runs after onAttach, so the accessor set there is already in place when the intent is
        // handled.
        loadAccessState();
    }

    protected ActivityLifecycle getStateHolder() {
        return stateHolder;
    }

    protected AccessStateHolder getVisitorHolder() {
        return visitorHolder;
    }

    /**
     * Does nothing while no activity is attached; otherwise passes the activity's launch intent
     * and the factory from createAccessStateFactory to the accessor component.
     */
    protected void loadAccessState() {
        if (getActivity() != null) {
            getAccessProvider().handleIntent(getActivity().getIntent(), createAccessStateFactory());
        }
    }

    @NonNull
    public DetachableSource createAccessStateFactory() {
        return new DetachableSource.EmptyDetachableSource<>();
    }

    @NonNull
    @Override
    public AccessorComponent getAccessProvider() {
        return accessController;
    }

    public SavedStateBinder<AccessProvider> getAccessListeners() {
        return accessController;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        lifecycleLog.add("onAttach to " + activity);
        // The message includes toString, so it carries the lifecycle log recorded so far.
        log.d("onAttach " + this);
        // Both holders get the access checker of the host BaseMailActivity, found through
        // ActivityLocator.
        accessController.setAccessor(resolveAccessState(activity));
        visitorHolder.setAccessor(resolveAccessState(activity));
        resultReceiver = resolveResultReceiver(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Second attempt to get the result receiver when the one resolved in onAttach was null,
        // now that the activity is created.
        if (resultReceiver == null) {
            resultReceiver = resolveResultReceiver(getActivity());
        }
    }

    /**
     * Subclasses can override this to supply another receiver; by default the receiver is the host
     * BaseMailActivity.
     */
    protected ResultReceiverDialog.DialogResultReceiver resolveResultReceiver(Activity activity) {
        return findBaseActivity(activity);
    }

    protected SimpleAccessor resolveAccessState(Activity activity) {
        return findBaseActivity(activity).getAccessChecker();
    }

    private BaseMailActivity findBaseActivity(Activity activity) {
        return ActivityLocator.locate(activity, BaseMailActivity.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        lifecycleLog.add("onDetach from " + getActivity());
        log.d("onDetach " + this);
        // Drops the references taken from the activity, so nothing here uses them after detach.
        resultReceiver = null;
        visitorHolder.clearAccessor();
        accessController.clearAccessor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stateHolder.onDestroy();
        lifecycleLog.add("onDestroy");
        log.d("onDestroy " + this);
        accessController.clearDetachables();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateHolder.onSaveInstanceState(outState);
        lifecycleLog.add("onSaveInstanceState");
        // The dispatcher and the accessor component both write into the same bundle.
        accessController.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleLog.add("onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleLog.add("onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleLog.add("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleLog.add("onPause");
    }

    protected ResultReceiverDialog.DialogResultReceiver getResultReceiver() {
        return resultReceiver;
    }

    @Override
    public void acceptVisitor(AccessStateVisitorAcceptor.AccessStateVisitor visitor) {
        visitorHolder.acceptVisitor(visitor);
        accessController.acceptVisitor(visitor);
    }

    @Override
    public String toString() {
        return super.toString() + " Lifecycle_log: {" + TextUtils.join(", ", lifecycleLog) + "}";
    }

    @Override
    @Nullable
    public AccessDeniedListener getAuthenticator() {
        FragmentActivity activity = getActivity();
        // Returns null when the host is not a BaseMailActivity, and also when no activity is
        // attached.
        return activity instanceof BaseMailActivity ? ((BaseMailActivity) activity).getAccessCallback() : null;
    }

    public void showError(@Nullable FolderLoginListener callback) {
        // Network availability picks the message: with a network the generic
        // unsuccessful-operation text is shown, without one the restore-internet text.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            showUnsuccessReport(callback);
        } else {
            showNoInternetReport(callback);
        }
    }

    private void showUnsuccessReport(@Nullable FolderLoginListener callback) {
        AppReporter.from(getActivity()).createBuilder().setMessage(getString(R.string.operation_unsuccess)).setFragment(callback).show();
    }

    public void showNoInternetReport(@Nullable FolderLoginListener callback) {
        // Unlike the unsuccessful report, this report is shown with the long-duration option.
        AppReporter.from(getActivity())
                .createBuilder()
                .setFragment(callback)
                .setMessage(getString(R.string.mapp_restore_inet))
                .showLong()
                .show();
    }

}
