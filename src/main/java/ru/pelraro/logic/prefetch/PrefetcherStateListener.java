/*
 * Turns app events into prefetch work. Most events are packed into a Bundle tagged with a
 * PrefetcherEvent code and sent through CommonDataManager.requestSync for the main profile's
 * account; fromInt maps the code back, and getEventHandler turns it into a handler. Battery and
 * network changes bypass that path and go straight to each Prefetcher held by PrefetcherManager,
 * while connection quality changes travel as a CONNECTION_QUALITY_CHANGED event. The constructor
 * registers all three listeners, so creating an instance starts listening.
 */
package ru.pelraro.logic.prefetch;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.List;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.sync.BecameActiveEventHandler;
import ru.pelraro.logic.sync.CancelEventHandler;
import ru.pelraro.logic.sync.CheckNewEventHandler;
import ru.pelraro.logic.sync.ConnectionQualityChangedEventHandler;
import ru.pelraro.logic.sync.FolderChangedEventHandler;
import ru.pelraro.logic.sync.LogoutEventHandler;
import ru.pelraro.logic.sync.MailBodyLoadedEventHandler;
import ru.pelraro.logic.sync.ManualSyncEventHandler;
import ru.pelraro.logic.sync.PrefetchEventHandler;
import ru.pelraro.logic.sync.PushEventHandler;
import ru.pelraro.logic.sync.SnippetsPrefetchEventHandler;
import ru.pelraro.logic.sync.ThreadLoadedEventHandler;
import ru.pelraro.util.connection_class.ConnectionQualityMonitor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.BroadcastSafe;

@LogConfig(logLevel = Level.D, logTag = "PrefetcherStateListener")
public class PrefetcherStateListener {

    /**
     * Имя типа аккаунта в общей модели
     */
    static final String ACCOUNT_TYPE = "com.my.mail";
    /**
     * Authority passed with every sync request together with the account.
     */
    static final String CONTENT_AUTHORITY = "com.my.mailbox.content";

    private static final Log LOG = Log.getLog(PrefetcherStateListener.class);

    /**
     * Codes 100, 101 and 104 to 112 identify events inside sync Bundles; 102 and 103 are not
     * assigned.
     */
    public enum PrefetcherEvent {
		PUSH(100),
        /**
         * проверка на наличие новых писем
         */
        CHECK_NEW(101),
		BECAME_ACTIVE(104),
		FOLDER_CHANGED(105),
		MAIL_BODY_LOADED(106),
		CANCEL(107),
		THREAD_LOADED(108),
		LOGOUT(109),
        MANUAL_SYNC(110),
        SNIPPETS_PREFETCH(111),
        CONNECTION_QUALITY_CHANGED(112);

        /**
         * The int that putEventType writes to the Bundle.
         */
        final int mValue;

        PrefetcherEvent(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        @Nullable
        public static PrefetcherEvent fromInt(int value) {
            switch (value) {
                case 100:
                    return PUSH;
                case 101:
                    return CHECK_NEW;
				case 104:
					return BECAME_ACTIVE;
				case 105:
					return FOLDER_CHANGED;
				case 106:
					return MAIL_BODY_LOADED;
				case 107:
					return CANCEL;
				case 108:
					return THREAD_LOADED;
				case 109:
					return LOGOUT;
                case 110:
                    return MANUAL_SYNC;
                case 111:
                    return SNIPPETS_PREFETCH;
                case 112:
                    return CONNECTION_QUALITY_CHANGED;
                default:
                    LOG.e("error value = " + String.valueOf(value));
                    return null;
            }
        }

        /**
         * Every event gets its handler from the same three arguments. Each current constant has a
         * case, so the exception is reached only by a constant added without one.
         */
        public PrefetchEventHandler getEventHandler(Prefetcher prefetcher, Account account, Bundle data) {
            switch (this) {
                case PUSH:
                    return new PushEventHandler(account, prefetcher, data);
                case CHECK_NEW:
                    return new CheckNewEventHandler(account, prefetcher, data);
                case MAIL_BODY_LOADED:
                    return new MailBodyLoadedEventHandler(account, prefetcher, data);
                case BECAME_ACTIVE:
                    return new BecameActiveEventHandler(account, prefetcher, data);
                case FOLDER_CHANGED:
                    return new FolderChangedEventHandler(account, prefetcher, data);
				case CANCEL:
					return new CancelEventHandler(account, prefetcher, data);
				case THREAD_LOADED:
					return new ThreadLoadedEventHandler(account, prefetcher, data);
				case LOGOUT:
					return new LogoutEventHandler(account, prefetcher, data);
                case MANUAL_SYNC:
                    return new ManualSyncEventHandler(account, prefetcher, data);
                case SNIPPETS_PREFETCH:
                    return new SnippetsPrefetchEventHandler(account, prefetcher, data);
                case CONNECTION_QUALITY_CHANGED:
                    return new ConnectionQualityChangedEventHandler(account, prefetcher, data);
            }
            throw new IllegalArgumentException("unknow event type");
        }
    }

    private final Context context;
    /**
     * Bound to the main looper, so battery updates posted here run on the main thread.
     */
    private final Handler handler;
    private final PrefetcherStateListener.BatteryStateListener batteryReceiver;
    private final PrefetcherStateListener.NetworkStateListener networkReceiver;
    private final ConnectionQualityListener connectionListener;
    private final CommonDataManager dataManager;

    public PrefetcherStateListener(CommonDataManager dataManager) {
        this.dataManager = dataManager;
        this.context = dataManager.getContext();
        handler = new Handler(Looper.getMainLooper());
        networkReceiver = new NetworkStateListener(context);
        batteryReceiver = new BatteryStateListener();
        connectionListener = new ConnectionQualityListener();
        // Registration happens in the constructor, so the listener fields it uses must be assigned
        // first.
        registerReceivers();
    }

    void registerReceivers() {
        // Connectivity changes feed the network listener; the battery listener gets low, okay and
        // changed broadcasts.
        BroadcastSafe.create(context).registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)).execute();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        BroadcastSafe.create(context).registerReceiver(batteryReceiver, filter).execute();
        // Quality updates come from the located ConnectionQualityMonitor rather than from a
        // broadcast.
        getConnectionClass().addListener(connectionListener);
    }

    private ConnectionQualityMonitor getConnectionClass() {
        return Locator.from(context).locate(ConnectionQualityMonitor.class);
    }

    /**
     * Returns null when there is no main profile, which makes requestSync drop the event.
     */
    private String getLogin() {
        MailboxProfile profile = dataManager.getMainProfile().getProfile();
        String login = null;
        if (profile != null) {
            login = profile.getLogin();
        }
        return login;
    }

    /**
     * Запрос на то что приложение стало активным
     */
    public void requestBecameActive() {
        Bundle data = newBundle();
        requestSync(PrefetcherEvent.BECAME_ACTIVE, getLogin(), data);
    }

    /**
     * Запрос на по фолдера отличный, от текущего
     */
    public void onFolderChanged(MailboxContext byNewFolderId) {
        // Virtual folders are skipped, so no sync request is made for them.
        if (!MailBoxFolder.isVirtual(byNewFolderId.getAccountId())) {
            Bundle data = newBundle();
            PrefetchEventHandler.putFolderId(data, byNewFolderId.getAccountId());
            requestSync(PrefetcherEvent.FOLDER_CHANGED, getLogin(), data);
        }
    }

    /**
     * уведомление о том что письма был загружен в приложении
     */
    public void onMailBodyLoaded(MailMessageContent mailMessageContent) {
        // A null message is logged and ignored instead of sending an event without an id.
        if (mailMessageContent == null) {
            LOG.e("onEmailBodyLoaded() mailMessageContent == null");
            return;
        }
        Bundle data = newBundle();
        MailBodyLoadedEventHandler.putMessageId(data, mailMessageContent.getId());
        requestSync(PrefetcherEvent.MAIL_BODY_LOADED, getLogin(), data);
    }

    /**
     * Запрос на то чтобы проверить есть ли новые письма в профиле
     */
    public void requestCheckNew(long byDelay) {
        // The delay travels in the Bundle; this method itself does not wait.
        Bundle data = newBundle();
        CheckNewEventHandler.putDelay(data, byDelay);
        requestSync(PrefetcherEvent.CHECK_NEW, getLogin(), data);
    }

    /**
     * Запрос на то чтобы отменить
     */
    public void requestCancel() {
        Bundle data = newBundle();
        requestSync(PrefetcherEvent.CANCEL, getLogin(), data);
    }

    public void onThreadLoaded(String threadId) {
        Bundle data = newBundle();
        ThreadLoadedEventHandler.putThreadId(data, threadId);
        requestSync(PrefetcherEvent.THREAD_LOADED, getLogin(), data);
    }

    public void onSnippetsPrefetch(List<String> messagesId) {
        Bundle data = newBundle();
        SnippetsPrefetchEventHandler.putMessageIds(data, messagesId);
        requestSync(PrefetcherEvent.SNIPPETS_PREFETCH, getLogin(), data);
    }

    /**
     * Данный метод позволяет отправить сообщение, об нашем желании увидеть новые письма
     *
     * @param event событие которое нужно отправить
     * @param login логин пользователя которого нужно скачать письма (если не указан, запрос не отправляется)
     * @param data  дополнительные параметры (какой фолдер и т.д.)
     */
    private void requestSync(PrefetcherEvent event, String login, Bundle data) {
        LOG.d("requestSync " + event + " login=" + login + " bundle =" + data);
        // A null Bundle throws before any login check.
        if (data == null) {
            throw new IllegalArgumentException("bundle == null");
        }
        // The event is sent only when the login matches a registered account of ACCOUNT_TYPE;
        // otherwise it is logged and dropped.
        if (login != null && hasAccount(context, login)) {
            Account account = new Account(login, ACCOUNT_TYPE);
            // The event code is written into the caller's Bundle, which is then passed to the sync
            // request.
            putEventType(event, data);
            dataManager.requestSync(account, CONTENT_AUTHORITY, data);
        } else {
            LOG.d("requestSync stop login =" + login);
        }
    }

    public static void putEventType(PrefetcherEvent event, Bundle bundle) {
        // Stores the event code under a fixed key in the given Bundle and overwrites any earlier
        // code.
        bundle.putInt("EXTRA_EVENT_TYPE_KEY", event.getValue());
    }

    public static boolean hasAccount(Context context, String login) {
        // Scans every account of ACCOUNT_TYPE and compares names with equals, so the match is
        // exact and case-sensitive.
        ru.pelraro.auth.AccountManagerWrapper manager = Authenticator.getInstance(context.getApplicationContext());
        for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(login)) {
                return true;
            }
        }
        return false;
    }

    private Bundle newBundle() {
        return new Bundle();
    }

    /**
     * Filters repeated battery states and forwards each new one to all prefetchers after a short
     * debounce.
     */
    private class BatteryStateListener extends BatteryStateReceiver {

        /**
         * Last state seen. It starts as null, so the first non-null state is forwarded.
         */
        private BatteryState state;

        @Override
        protected void onBatteryStateChanged(final BatteryState state) {
            if (this.state != state) {
                this.state = state;
                LOG.d("BatteryState = " + state);
                postBatteryState(state);
            }
        }

        private void postBatteryState(final BatteryState state) {
            // Clears every pending callback on this handler and posts the new state after 100 ms,
            // so rapid changes collapse to the last one; for example, LOW then OKAY within 100 ms
            // delivers only OKAY.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each Prefetcher compares the state itself and restarts its command only on a
                    // real change.
                    Locator.from(context).locate(PrefetcherManager.class).forEachPrefetcher(new PrefetcherManager.PrefetcherCallback() {
                        @Override
                        public void apply(Prefetcher prefetcher) {
                            prefetcher.setBatteryState(state);
                        }
                    });
                }
            }, 100);
        }

    }

    /**
     * Forwards every network state report straight to all prefetchers.
     */
    private class NetworkStateListener extends NetworkStateReceiver {

        NetworkStateListener(Context context) {
            super(context);
        }

        @Override
        protected void onNetworkStateChanged(final NetworkState networkState) {
            // No filter and no delay here; a Prefetcher ignores a state equal to its current one.
            Locator.from(context).locate(PrefetcherManager.class).forEachPrefetcher(new PrefetcherManager.PrefetcherCallback() {
                @Override
                public void apply(Prefetcher prefetcher) {
                    prefetcher.setNetworkState(networkState);
                }
            });
        }
    }

    private class ConnectionQualityListener implements ConnectionQualityMonitor.QualityListener {

        /**
         * Starts at UNKNOWN, so an initial UNKNOWN report sends nothing.
         */
        private ConnectionQuality quality = ConnectionQuality.UNKNOWN;

        @Override
        public void onQualityChanged(ConnectionQuality quality) {
            if (this.quality != quality) {
                this.quality = quality;
                LOG.d("ConnectionQuality = " + quality);
                Bundle data = newBundle();
                ConnectionQualityChangedEventHandler.putConnectionQuality(data, quality);
                // Unlike battery and network changes, quality changes go through the sync path, so
                // they need a registered account like any other event.
                requestSync(PrefetcherEvent.CONNECTION_QUALITY_CHANGED, getLogin(), data);
            }
        }
    }
}
