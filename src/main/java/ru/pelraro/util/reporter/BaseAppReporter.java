/*
 * Shows short user messages. A reporter hands out builders, and a builder collects text, duration,
 * an optional host and a keep-on-screen flag. Its show call tries a snackbar on the host, then on
 * the current activity through the lifecycle handler, and falls back to a toast. The self-typed
 * generic parameter lets subclasses return their own builder type from every chained setter. Each
 * builder receives the reporter's application context and lifecycle handler.
 */
package ru.pelraro.util.reporter;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.utils.lifecycle.LifecycleHandler;

public abstract class BaseAppReporter<T extends BaseAppReporter.ReportBuilder<T>> {

    private final LifecycleHandler lifecycleHandler;
    private final Context context;

    public LifecycleHandler getLifecycleHandler() {
        return lifecycleHandler;
    }

    public Context getContext() {
        return context;
    }

    public BaseAppReporter(@NonNull Context context) {
        this.context = context;
        lifecycleHandler = getLifecycleHandler(context);
    }

    private LifecycleHandler getLifecycleHandler(@NonNull Context context) {
        // The context must be the MailApplication instance itself, or this cast throws
        // ClassCastException during construction.
        return ((MailApplication) context).getLifecycleHandler();
    }

    /**
     * Each call returns a fresh builder. All the aliases below route here, so a subclass that
     * overrides this method changes every one of them.
     */
    public abstract T createBuilder();

    // The names below are the ones callers use for createBuilder.

    public T newMessage() {
        return createBuilder();
    }

    public T createMessage() {
        return createBuilder();
    }

    public T message() {
        return createBuilder();
    }

    public T snackbar() {
        return createBuilder();
    }

    public T createSnackbar() {
        return createBuilder();
    }

    public T createReport() {
        return createBuilder();
    }

    /**
     * The default markAsError returns the builder unchanged, so error() gives the same builder as
     * createBuilder() unless markAsError is overridden.
     */
    public T error() {
        return createBuilder().markAsError();
    }

    /**
     * Runs against the current activity's weak reference. It reports true only when the activity
     * still exists, implements FolderLoginListener and accepts the snackbar.
     */
    private static class ActivityCheckCallback implements LifecycleHandler.ActivityFunction<Boolean> {

        private final SnackbarMessage snackbarMessage;

        @Override
        public Boolean apply(@Nullable WeakReference<Activity> activityWeakReference) {
            return isActivityMatching(activityWeakReference);
        }

        private ActivityCheckCallback(SnackbarMessage snackbarMessage) {

            this.snackbarMessage = snackbarMessage;
        }

        public Boolean isActivityMatching(@Nullable WeakReference<Activity> activityWeakReference) {
            if (activityWeakReference == null) {
                return false;
            }
            // The referent may already be cleared. A null activity fails the instanceof test and
            // gives false.
            Activity activity = activityWeakReference.get();
            if (activity instanceof FolderLoginListener) {
                return ((FolderLoginListener) activity).showSnackbar(snackbarMessage);
            }
            return false;
        }
    }

    public interface ReportBuilder<T extends ReportBuilder<T>> {
        T setMessageRes(@StringRes int resId);

        T setMessage(String message);

        T setFragment(FolderLoginListener fragment);

        T setPeriod(Period period);

        T keepOnScreen();

        T showLong();

        void show();

        // The names below are the ones callers use for the calls above.

        default T setMessage(@StringRes int resId) {
            return setMessageRes(resId);
        }

        default T withMessage(@StringRes int resId) {
            return setMessageRes(resId);
        }

        default T withMessage(String message) {
            return setMessage(message);
        }

        default T withText(@StringRes int resId) {
            return setMessageRes(resId);
        }

        default T withText(String message) {
            return setMessage(message);
        }

        default T text(@StringRes int resId) {
            return setMessageRes(resId);
        }

        default T text(String message) {
            return setMessage(message);
        }

        default T setText(String message) {
            return setMessage(message);
        }

        default T message(@StringRes int resId) {
            return setMessageRes(resId);
        }

        default T message(String message) {
            return setMessage(message);
        }

        default T withLongDuration() {
            return showLong();
        }

        default T attachTo(FolderLoginListener host) {
            return setFragment(host);
        }

        default T withTarget(FolderLoginListener host) {
            return setFragment(host);
        }

        default T withHost(FolderLoginListener host) {
            return setFragment(host);
        }

        default T host(FolderLoginListener host) {
            return setFragment(host);
        }

        /**
         * With no host, show goes straight to the activity attempt and then to the toast.
         */
        default T withoutHost() {
            return setFragment(null);
        }

        /**
         * The activity hosts the message when it can show one (a FolderLoginListener).
         */
        default T withActivity(Activity activity) {
            return setFragment(activity instanceof FolderLoginListener ? (FolderLoginListener) activity : null);
        }

        /**
         * Messages look the same whatever their kind (error, info, with details), so the kind
         * changes nothing.
         */
        @SuppressWarnings("unchecked")
        default T markAsError() {
            return (T) this;
        }

        default T withErrorStyle() {
            return markAsError();
        }

        default T markAsInfo() {
            return markAsError();
        }

        default T withDetails() {
            return markAsError();
        }

        /**
         * The builder is the report: build gives it back, ready to show.
         */
        default T build() {
            return markAsError();
        }

        default void show3() {
            show();
        }

        default void send() {
            show();
        }

        default void report() {
            show();
        }
    }

    @SuppressWarnings("unchecked")
    public static class ReportBuilderImpl<T extends ReportBuilder<T>> implements ReportBuilder<T> {
        private Period period;
        private String message;
        private FolderLoginListener fragment = null;
        /**
         * When set, show skips both snackbar attempts and always toasts a non-null message.
         */
        private boolean keepOnScreen = false;

        private final Context context;
        private final LifecycleHandler lifecycleHandler;

        public ReportBuilderImpl(Context context, LifecycleHandler lifecycleHandler) {
            period = Period.SHORT;
            message = null;
            this.context = context;
            this.lifecycleHandler = lifecycleHandler;
        }

        @Override
        public void show() {
            // The duration is read from preferences when show runs, not when setPeriod is called,
            // so a preference changed in between takes effect.
            SnackbarMessage snackbarMessage = new SnackbarMessage()
                    .setMessage(message)
                    .setDuration(period.getSnackbarValue(context));
            // Because && binds tighter than ||, this reads message != null && (keepOnScreen ||
            // (!fragment && !activity)). A null message shows nothing. With keepOnScreen,
            // short-circuiting skips both snackbar calls. Otherwise the fragment is tried first,
            // the activity only if the fragment declined, and the toast only if both declined. For
            // example, a null fragment and an activity that is not a FolderLoginListener give
            // false and false, so a toast appears.
            if (message != null
                    && (keepOnScreen || !isShownInFragment(snackbarMessage) && !isShownInActivity(snackbarMessage))) {
                Toast.makeText(context, message, period.getToastValue()).show();
            }
        }

        private boolean isShownInFragment(SnackbarMessage snackbarMessage) {
            // A fragment whose showSnackbar returns false counts as not shown, so the activity
            // still gets a chance.
            return fragment != null && fragment.showSnackbar(snackbarMessage);
        }

        private boolean isShownInActivity(SnackbarMessage snackbarMessage) {
            return lifecycleHandler.applyToActivity(new ActivityCheckCallback(snackbarMessage));
        }

        @Override
        public T setFragment(FolderLoginListener fragment) {
            this.fragment = fragment;
            return self();
        }

        @Override
        public T setMessage(String message) {
            this.message = message;
            return self();
        }

        @Override
        public T setMessageRes(@StringRes int resId) {
            // The string is resolved at once with the builder's context. An unknown id throws
            // Resources.NotFoundException here, not at show time.
            return setMessage(context.getString(resId));
        }

        @Override
        public T setPeriod(@NonNull Period period) {
            this.period = period;
            return self();
        }

        @Override
        public T keepOnScreen() {
            keepOnScreen = true;
            return self();
        }

        @Override
        public T showLong() {
            return setPeriod(Period.LONG);
        }

        /**
         * Unchecked cast. Subclasses override this so that chained setters return their own
         * builder type.
         */
        protected T self() {
            return (T) this;
        }
    }

    /**
     * Pairs a toast length constant with a snackbar duration read from the default shared
     * preferences, so both display paths follow the same short or long choice.
     */
    public enum Period {
        SHORT(Toast.LENGTH_SHORT) {
            @Override
            public int getSnackbarValue(Context context) {
                // Falls back to 1500 when the key is absent. A non-int value stored under this key
                // makes getInt throw ClassCastException.
                return PreferenceManager.getDefaultSharedPreferences(context).getInt("short_close_snack_bar_delay", 1500);
            }
        },
        LONG(Toast.LENGTH_LONG) {
            @Override
            public int getSnackbarValue(Context context) {
                // Same lookup as SHORT, with its own key and a fallback of 2750.
                return PreferenceManager.getDefaultSharedPreferences(context).getInt("long_close_snack_bar_delay", 2750);
            }
        };

        private final int mValue;

        Period(int value) {
            mValue = value;
        }

        public int getToastValue() {
            return mValue;
        }

        public abstract int getSnackbarValue(Context context);
    }
}
