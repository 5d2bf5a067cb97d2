/*
 * Refreshes the cloud-storage info shown by the mailbox presenter. When the CONTEXT_PLAIN feature
 * is enabled for the account, the event either loads fresh info with itself as the callback or
 * shows the cached info. Without the feature, it only asks the view to refresh. Loaded info,
 * cached info and the error path all go through showCloudInfoState.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.access.AccessOwner;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.event.BasePresenterEvent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "RefreshMailCloudInfoEvent")
public class RefreshMailCloudInfoEvent extends BasePresenterEvent<MailboxPresenter, MailContentApi.CloudInfoCallback> {

    private static final long serialVersionUID = 813661503124541573L;

    private static final Log LOG = Log.getLog(RefreshMailCloudInfoEvent.class);

    public RefreshMailCloudInfoEvent(MailboxPresenter presenter) {
        super(presenter);
    }

    /**
     * Returns true only while the owner still exists and its presenter has search active; a
     * missing owner gives false.
     */
    @Override
    public boolean onCancelled() {
        AccessOwner<MailboxPresenter> owner = getOwner();
        return owner != null && owner.getPresenter().isSearchActive();
    }

    @Override
    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        MailboxView view = getOwnerOrThrow().getPresenter();
        MailContentApi content = view.getDataSourceProvider().getAccount();
        // The feature is checked against the account's own context, wrapped in a one-element
        // array.
        if (content.isFeatureEnabled(FeatureRule.CONTEXT_PLAIN, new Context[]{content.getContext()})) {
            MailboxContext context = content.getMailboxContext();
            // The account decides whether the cached info is stale; fresh data arrives through the
            // callback from getCallHandler.
            if (content.shouldRefreshCloudInfo(context)) {
                content.loadCloudInfo(context, this);
            } else {
                showCloudInfoState(content.getCloudInfo(context), view);
            }
        } else {
            view.onRefresh();
        }
    }

    @Override
    @NonNull
    protected MailContentApi.CloudInfoCallback getCallHandler(@NonNull AccessOwner<MailboxPresenter> owner) {
        return new MailContentApi.CloudInfoCallback() {
            @Override
            public void onCloudInfoLoaded(UserMailCloudInfo instance) {
                showCloudInfoState(instance, owner.getPresenter());
            }

            @Override
            public void onError() {
                MailContentApi content = owner.getPresenter().getDataSourceProvider().getAccount();
                UserMailCloudInfo instance = content.getCloudInfo(content.getMailboxContext());
                if (instance != null) {
                    instance.setLastInfoRefreshFailed(true);
                }
                showCloudInfoState(instance, owner.getPresenter());
            }
        };
    }

    private void showCloudInfoState(@Nullable UserMailCloudInfo instance, MailboxView view) {
        LOG.d("On handle ui button state with CloudInfo : " + (instance != null ? instance.toString() : null));
        // A null instance is not treated as a failure and is passed on to onCloudInfo as null.
        if (instance != null && instance.isLastInfoRefreshFailed()) {
            view.onRefresh();
        } else {
            view.onCloudInfo(instance);
        }
    }


}
