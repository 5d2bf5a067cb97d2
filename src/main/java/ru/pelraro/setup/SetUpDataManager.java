/*
 * Builds the shared CommonDataManager when asked. It is a DefaultDataManagerImpl for the current
 * login, registered as a lifecycle listener and as a callback on the ContentListenerRegistry found
 * through the Locator. Attaching the push filter observer is posted to the main looper, so it runs
 * later on the main thread and not inside createDataManager.
 */
package ru.pelraro.setup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentListenerRegistry;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.logic.pushfilters.PushFilterObserver;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.logic.sync.SyncCommandBuilderImpl;
import ru.pelraro.utils.Locator;

class SetUpDataManager extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return createDataManager(application);
    }

    protected SetUpDataManager() {
        super(CommonDataManager.class);
    }

    public CommonDataManager createDataManager(MailApplication application) {
        // The login is read from CommonDataManager.getCurrentLogin at creation time and fixed for
        // this instance.
        DefaultDataManagerImpl dataManager = new DefaultDataManagerImpl(application, CommonDataManager.getCurrentLogin(application));
        application.getLifecycleHandler().addListener(dataManager);
        // The posted task looks up CommonDataManager.getInstance and SyncCommandBuilder through
        // the Locator only when it runs, not now.
        new Handler(Looper.getMainLooper()).post(new InitSyncCmdBuilderTask(application));
        application.getLocator().locate(ContentListenerRegistry.class).addCallback(dataManager);
        return dataManager;
    }

    /**
     * Runnable that wraps the located SyncCommandBuilder in a PushFilterObserver and registers it
     * with the data manager.
     */
    private static class InitSyncCmdBuilderTask implements Runnable {

        private final Context mContext;

        public InitSyncCmdBuilderTask(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            // The cast requires the Locator's SyncCommandBuilder to be a SyncCommandBuilderImpl.
            // Any other implementation fails here with a ClassCastException.
            SyncCommandBuilderImpl syncCommandBuilder = (SyncCommandBuilderImpl) Locator
                    .from(mContext)
                    .locate(SyncCommandBuilder.class);
            CommonDataManager.getInstance(mContext)
                    .registerObserverSafely(new PushFilterObserver(syncCommandBuilder));
        }
    }
}
