/*
 * Loads an interstitial ad description, tries its ad providers in turn, and shows the first one
 * that becomes ready, all from a fragment with no view. Progress is a state machine: changeStatus
 * stores the new InterstitialShowStatus and runs its impl at once, and impl may chain into further
 * transitions. Two main-thread timers bound the work: resumeTimeoutTask caps total loading time
 * and fails the attempt, and bindingCancelTask abandons one provider after its delay and moves to
 * the next. The load_immediately argument decides whether a ready ad shows and a failure returns
 * on their own, or whether they wait for showIfReady or onResumed.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import ru.pelraro.MailApplication;
import ru.pelraro.data.cmd.database.InterstitialAdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.adapter.AdapterCallbacks;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.NetworkUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "InterstitialsFragment")
public class InterstitialsFragment extends Fragment implements AdsManager.AdsCallback, InterstitialsView {

    private static final Log LOG = Log.getLog(InterstitialsFragment.class);

    /**
     * Set in onAttach only when the host context implements ReturnListener.
     */
    private ReturnListener returnListener;
    /**
     * Provider-specific binder for the current attempt, replaced on each createBinder call.
     */
    private AdapterCallbacks binder;
    @Nullable
    private Interstitial interstitial;
    /**
     * Starts at EMPTY and moves on in onCreate; callbacks check it so results from an earlier
     * phase are ignored.
     */
    private InterstitialShowStatus status = InterstitialShowStatus.EMPTY;
    /**
     * Bound to the main looper, so both timeout tasks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Overwritten from the arguments in onCreate; the initial value equals getTimeout's default.
     */
    private int loadTimeout = 15 * 1000;
    /**
     * Filled from start_time when LOADING_DATA is entered, so remaining time is counted from
     * newInstance, not from when loading started.
     */
    private long loadStartTime;
    /**
     * Set by onResumed and not cleared anywhere in this class.
     */
    private boolean resumed;

    /**
     * Runs when a provider exceeds its delay: the binder gets onStart, then onDataReset re-enters
     * LOADING_ADS, which advances to the next provider.
     */
    private final Runnable bindingCancelTask = new Runnable() {
        @Override
        public void run() {
            LOG.d("mBinder.cancel()");
            binder.onStart();
            onDataReset();
        }
    };


    /**
     * Caps the whole attempt: it is first posted with loadTimeout while data loads, then posted
     * again with the time left once content arrives.
     */
    private final Runnable resumeTimeoutTask = new Runnable() {
        @Override
        public void run() {
            LOG.d("change status to FAILED on ResumeTimeout task");
            changeStatus(InterstitialShowStatus.FAILED);
        }
    };

    public static InterstitialsFragment newInstance(InterstitialAdvertisingContentInfo info, boolean useImmediately, int loadTimeout) {
        InterstitialsFragment fragment = new InterstitialsFragment();
        Bundle args = new Bundle();
        args.putSerializable("interstitial_params", info);
        args.putBoolean("load_immediately", useImmediately);
        // The creation time becomes loadStartTime, so time spent before the fragment is created
        // and attached counts against the interstitial's timeout.
        args.putLong("start_time", System.currentTimeMillis());
        args.putInt("load_timeout", loadTimeout);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null gives this fragment no UI of its own.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadTimeout = getArguments().getInt("load_timeout");
        // Entering LOADING_DATA starts the request immediately, so loadTimeout has to be read
        // first.
        changeStatus(InterstitialShowStatus.LOADING_DATA);
    }

    public static void show(BaseMailActivity activity, InterstitialAdvertisingContentInfo info, boolean immediately) {
        // Nothing is added when the network check or the ads setting says no.
        if (isAvailable(activity)) {
            activity.showFragment(newInstance(info, immediately, getTimeout(info.getLocation())), "INTERSTITIAL");
        }
    }

    public static boolean isAvailable(Context context) {
        return NetworkUtils.isAvailable() && BaseSettingsActivity.isAdsEnabled(context);
    }

    /**
     * Splash placements get 5000 ms; every other type, a null location or a null type gets 15000
     * ms.
     */
    private static int getTimeout(AdLocation location) {
        if (location != null && location.getType() != null) {
            switch (location.getType()) {
                case SPLASH:
                    return 5 * 1000;
            }
        }
        return 15 * 1000;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ReturnListener) {
            returnListener = (ReturnListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears pending timers so neither task runs after the fragment is detached.
        removeTimeoutCallbacks();
    }

    private void postTimeout(Runnable runnable, long timeout) {
        LOG.d("postTimeout " + timeout);
        // Removing first keeps at most one pending copy of the task, so posting again resets its
        // deadline.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, timeout);
    }

    private void removeTimeoutCallbacks() {
        LOG.d("remove timeout callbacks");
        handler.removeCallbacks(bindingCancelTask);
        handler.removeCallbacks(resumeTimeoutTask);
    }

    private void changeStatus(InterstitialShowStatus status) {
        LOG.d("change status to " + status);
        // The field is set before impl runs, so a transition chained from inside impl overwrites
        // it and becomes the final status.
        this.status = status;
        status.impl(this);
    }

    public boolean showIfReady() {
        // Only READY leads to showing; in any other state this returns false and changes nothing.
        if (status == InterstitialShowStatus.READY) {
            changeStatus(InterstitialShowStatus.SHOWN);
            return true;
        }
        return false;
    }

    private void loadData() {
        Bundle arguments = getArguments();
        InterstitialAdvertisingContentInfo info = (InterstitialAdvertisingContentInfo) arguments.getSerializable("interstitial_params");
        // The request has this fragment as its listener, so results arrive in onSuccess or
        // onError; resumeTimeoutTask is armed only after execute returns.
        try {
            ((MailApplication) getActivity().getApplication()).getDataManager().getAdsManager().createRequest(info).withListener(this).withoutAuthorizedAccessCheck().withoutDataManagerCheck().withoutAllFoldersAccessCheck().execute();
            postTimeout(resumeTimeoutTask, loadTimeout);
        } catch (AccessibilityException e) {
            // An AccessibilityException is rethrown as a RuntimeException rather than turned into
            // a FAILED status.
            throw new RuntimeException("Wtf ???", e);
        }
    }

    @Override
    public void onDataChanged() {
        // A provider reporting data cancels both timers before the move to READY.
        removeTimeoutCallbacks();
        changeStatus(InterstitialShowStatus.READY);
    }

    @Override
    public void onDataReset() {
        // Also reached from bindingCancelTask; both paths re-enter LOADING_ADS to try the next
        // provider.
        changeStatus(InterstitialShowStatus.LOADING_ADS);
    }

    @Override
    public void showContent() {
        changeStatus(InterstitialShowStatus.RETURN);
    }

    @Override
    public void onSuccess(AdvertisingContent<?> content) {
        // Accepted only while LOADING_DATA, so a response arriving after the timeout moved the
        // state to FAILED is dropped.
        if (status == InterstitialShowStatus.LOADING_DATA) {
            handleContent(content);
        }
    }

    @Override
    public void onError() {
        if (status == InterstitialShowStatus.LOADING_DATA) {
            changeStatus(InterstitialShowStatus.FAILED);
        }
    }

    private void handleContent(AdvertisingContent<?> content) {
        interstitial = (Interstitial) content;
        // Example: with loadStartTime 10000, timeout 8000 and the clock at 13000, 5000 ms remain
        // and become the new resume timeout before providers are tried. At 18000 or later nothing
        // remains and the fragment goes straight to RETURN.
        if (hasTimeLeft()) {
            long timeRemains = getTimeRemaining();
            LOG.d("onDataLoadedOk, timeRemains : " + timeRemains);
            postTimeout(resumeTimeoutTask, timeRemains);
            changeStatus(InterstitialShowStatus.LOADING_ADS);
        } else {
            removeTimeoutCallbacks();
            changeStatus(InterstitialShowStatus.RETURN);
        }
    }

    private void createBinder(Interstitial interstitial) {
        AdsProvider provider = interstitial.getCurrent();
        Context context = getContext();
        // Without a current provider, a context or time left, the attempt ends in RETURN rather
        // than FAILED.
        if ((provider == null) || (context == null) || !hasTimeLeft()) {
            changeStatus(InterstitialShowStatus.RETURN);
        } else {
            LOG.d("Create interstitial binder");
            // The binder factory comes from the current provider's type, and the binder reports
            // back through this fragment as the InterstitialsView.
            binder = interstitial.getCurrent().getType().getBinderFactory().createInterstitialsBinder(getActivity(), interstitial, this);
            binder.onStop();
            // A provider without a positive delay gets no cancel timer and is bounded only by
            // resumeTimeoutTask.
            if (provider.getDelayTimeout() > 0) {
                postTimeout(bindingCancelTask, provider.getDelayTimeout());
            }
        }
    }

    private boolean hasTimeLeft() {
        return getTimeRemaining() > 0;
    }


    private long getTimeRemaining() {
        // Without an interstitial there is no time left. A non-positive interstitial timeout
        // counts as unlimited, returning Integer.MAX_VALUE; otherwise the deadline is
        // loadStartTime plus the timeout.
        if (interstitial == null) {
            LOG.d("mInterstitial == null");
            return 0;
        } else if (interstitial.getTimeout() <= 0) {
            LOG.d("mInterstitial.getTimeout() <= 0");
            return 0x7fffffff;
        } else {
            LOG.d("mTotalLoadTime = " + loadStartTime);
            LOG.d("mInterstitial.getTimeout() = " + interstitial.getTimeout());
            long timeMillis = System.currentTimeMillis();
            LOG.d("timeMillis = " + timeMillis);
            long result = loadStartTime + interstitial.getTimeout() - timeMillis;
            LOG.d("else result = " + result);
            return result;
        }
    }

    private boolean wasResumed() {
        return resumed;
    }

    /**
     * Public entry point, separate from Fragment.onResume; it lets later READY transitions in
     * immediate mode show, and shows an ad that is already waiting in READY.
     */
    public void onResumed() {
        resumed = true;
        if (status == InterstitialShowStatus.READY) {
            changeStatus(InterstitialShowStatus.SHOWN);
        }
    }

    enum InterstitialShowStatus {
        EMPTY {
            @Override
            void impl(InterstitialsFragment fragment) {
                //nothing
            }
        },
        /**
         * Restores the start time from the arguments and starts the request; loadData arms the
         * resume timeout.
         */
        LOADING_DATA {
            @Override
            void impl(InterstitialsFragment fragment) {
                LOG.d("loading data from DB");
                fragment.loadStartTime = fragment.getArguments().getLong("start_time");
                fragment.loadData();
            }
        },
        LOADING_ADS {
            @Override
            void impl(InterstitialsFragment fragment) {
                Interstitial interstitial = fragment.interstitial;
                if (interstitial == null) {
                    fragment.changeStatus(FAILED);
                } else {
                    // When moveToNext returns false the state becomes FAILED; otherwise a binder
                    // is created for the provider that getCurrent returns.
                    boolean moveToNext = interstitial.moveToNext();
                    LOG.d("moveToNext : " + moveToNext);
                    LOG.d("Providers : " + Arrays.toString(interstitial.getProviders().toArray()));
                    if (moveToNext) {
                        fragment.createBinder(interstitial);
                    } else {
                        fragment.changeStatus(FAILED);
                    }
                }
            }
        },
        READY {
            @Override
            void impl(InterstitialsFragment fragment) {
                // In immediate mode a ready ad shows only if onResumed has already run, time
                // remains and the activity is on top, and fails otherwise. Before onResumed, or
                // outside immediate mode, it stays READY for showIfReady or onResumed.
                if (fragment.getArguments().getBoolean("load_immediately")) {
                    if (fragment.wasResumed()) {
                        if (fragment.hasTimeLeft() && isActivityResumed(fragment.getActivity())) {
                            fragment.changeStatus(SHOWN);
                        } else {
                            fragment.changeStatus(FAILED);
                        }
                    }
                }
            }

            private boolean isActivityResumed(@Nullable Activity activity) {
                if (activity != null) {
                    return ((MailApplication) activity.getApplication()).getLifecycleHandler().isTopActivity(activity);
                }
                return false;
            }
        },
        SHOWN {
            @Override
            void impl(InterstitialsFragment fragment) {
                // Showing is handed to the current binder's onRefresh.
                fragment.binder.onRefresh();
            }
        },
        FAILED {
            @Override
            void impl(InterstitialsFragment fragment) {
                // Failure cancels both timers and calls onStart on any binder; only immediate mode
                // moves on to RETURN, otherwise the status stays FAILED.
                fragment.removeTimeoutCallbacks();
                if (fragment.binder != null) {
                    fragment.binder.onStart();
                }
                if (fragment.getArguments().getBoolean("load_immediately")) {
                    fragment.changeStatus(RETURN);
                }
            }
        },
        RETURN {
            @Override
            void impl(InterstitialsFragment fragment) {
                // Notifies the host context that registered as ReturnListener in onAttach.
                fragment.returnListener.onReturn();
            }
        };

        abstract void impl(InterstitialsFragment fragment);

    }

    /**
     * Implemented by the host context to learn when the interstitial flow has ended.
     */
    public interface ReturnListener {
        void onReturn();
    }
}
