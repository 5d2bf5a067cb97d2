package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccountManager;

import com.my.mail.R;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.sync.SettingsSync;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.utils.Locator;

/**
 * The app's screens in tests as a user goes through them: the launcher's splash, the login screen that the app's
 * authenticator names, the mail list, and each screen the app starts on from there, found from the intent the app
 * started as the system resolves it (the manifest's activities and intent filters).
 */
public final class Screens {

    public static final long TIMEOUT_MS = 30_000;

    /** The controllers of the screens started, to close them as the system does. */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    private Screens() {
    }

    /**
     * Logs in as a new user does: the launcher's activity, the login screen it asks the account manager for, the form
     * filled in and sent; the login's result goes back to the splash, which opens the mail list, returned set up.
     */
    public static SlideStackActivity logIn(String login, String password) throws Exception {
        LoginScreen.signIn(loginScreen(), login, password);
        return next(SlideStackActivity.class);
    }

    /**
     * The login screen as a new user meets it: the launcher's activity asks the account manager for it; set up.
     */
    public static Activity loginScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // On a device the manifest's authenticator service registers the account type; Robolectric reads no services.
        shadowOf(AccountManager.get(app)).addAuthenticator(app.getPackageName());
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return start(waitFor(() -> loginScreenAsked(app)));
    }

    /**
     * The login screen that the app's authenticator answers an add-account request of an activity with, as the
     * system opens it; what the screen hands back reaches the waiting activity. Null while no activity waits.
     */
    public static Intent loginScreenAsked(Context context) throws Exception {
        Field pending = ShadowAccountManager.class.getDeclaredField("pendingAddFuture");
        pending.setAccessible(true);
        Object future = pending.get(null);
        if (future == null) {
            return null;
        }
        pending.set(null, null);
        Bundle options = shadowOf(AccountManager.get(context)).getNextAddAccountOptions();
        Intent intent = new Authenticator(context).addAccount(null, context.getPackageName(), null, null, options)
                .getParcelable(AccountManager.KEY_INTENT);
        return intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
                    @Override
                    public void onResult(Bundle result) {
                        try {
                            Field bundle = future.getClass().getDeclaredField("resultBundle");
                            bundle.setAccessible(true);
                            ((Bundle) bundle.get(future)).putAll(result);
                            Method start = future.getClass().getSuperclass().getDeclaredMethod("start");
                            start.setAccessible(true);
                            start.invoke(future);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }

                    @Override
                    public void onRequestContinued() {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                }));
    }

    /**
     * The screen that the app starts next (waiting for it), of this type, set up.
     */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The system's launch reaches the app as a message behind those its main thread already holds (as the
        // profile a login has just stored, which the mail list's first sync looks for in the data manager).
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = start(intent);
        assertEquals(type, activity.getClass());
        return type.cast(activity);
    }

    /**
     * The app started again with its accounts on the device, as after its process ended, and the mail list it opens,
     * once the work of the start has ended. Robolectric keeps the process: the settings sync that the start's first
     * screen runs is a new one, as a new process's is, so the start takes up the server's states of the accounts'
     * settings (their helpers and their user data) again.
     */
    public static SlideStackActivity startAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Locator.from(app).register(SettingsSync.class, new SettingsSync(app));
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        SlideStackActivity mailList = next(SlideStackActivity.class);
        waitFor(() -> !RequestArbiter.getInstance(app).hasPendingTasks());
        return mailList;
    }

    /**
     * Starts the activity that answers the intent as the system resolves it, set up and resumed.
     */
    public static Activity start(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no activity answers " + intent, info);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        CONTROLLERS.put(controller.get(), controller);
        // As on a device, an activity that finishes in onCreate is neither started nor resumed.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Back pressed on the screen, which finishes, and the screen paused, stopped and destroyed, as the system does.
     */
    public static void back(Activity activity) {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        CONTROLLERS.get(activity).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Home pressed on the screen: paused, its state saved and stopped, as the system does. The saved state comes back
     * as the system keeps it, written to a parcel and read again.
     */
    public static Bundle home(Activity activity) {
        Bundle state = new Bundle();
        CONTROLLERS.get(activity).pause().saveInstanceState(state).stop();
        shadowOf(Looper.getMainLooper()).idle();
        Parcel parcel = Parcel.obtain();
        try {
            state.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return parcel.readBundle(activity.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The device turned to landscape while the screen shows: the system starts the screen again with the state it
     * saved; the new screen, set up and resumed.
     */
    public static Activity turn(Activity activity) {
        ActivityController<? extends Activity> controller = CONTROLLERS.remove(activity);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Runs the main looper until the condition gives a value other than null or false, which it returns.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            T result = condition.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Taps the text under this view as a user does: the view that takes the tap is the text's own, the nearest
     * clickable one around it or the list view of its row.
     */
    public static void tap(View root, String text) throws Exception {
        View view = waitFor(() -> {
            View found = findText(root, text);
            if (found == null) {
                // Rows out of sight are not laid out: the user scrolls the lists on.
                scrollLists(root);
            }
            return found;
        });
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.isClickable()) {
            view.performClick();
        } else {
            // A row of a list view: the list takes the tap.
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void scrollLists(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof AbsListView) {
            ((AbsListView) view).scrollListBy(view.getHeight() / 2);
        } else if (view instanceof RecyclerView) {
            view.scrollBy(0, view.getHeight() / 2);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The view under this one that shows the text, or null.
     */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The first view of this type under this one, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The mail list's sidebar opened, and its row that shows the text.
     */
    public static View sidebarRow(SlideStackActivity mailList, String text) throws Exception {
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) mailList.findViewById(android.R.id.content)).getChildAt(0);
        drawer.openDrawer(GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idle();
        ListView sidebar = mailList.findViewById(R.id.folder_list);
        return waitFor(() -> {
            for (int i = 0; i < sidebar.getChildCount(); i++) {
                if (findText(sidebar.getChildAt(i), text) != null) {
                    return sidebar.getChildAt(i);
                }
            }
            sidebar.scrollListBy(sidebar.getHeight() / 2);
            return null;
        });
    }

    /**
     * Opens the mail list's sidebar and taps its row that shows the text.
     */
    public static void pickInSidebar(SlideStackActivity mailList, String text) throws Exception {
        View row = sidebarRow(mailList, text);
        ListView sidebar = mailList.findViewById(R.id.folder_list);
        int position = sidebar.getPositionForView(row);
        sidebar.performItemClick(row, position, sidebar.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The window of the dialog fragment under this tag, once it shows.
     */
    public static View dialogView(FragmentActivity activity, String tag) throws Exception {
        return waitFor(() -> {
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().getWindow().getDecorView();
        });
    }

    /**
     * Runs the main looper and the jobs the app scheduled until the server's state fulfils the condition.
     */
    public static void untilServer(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            ScheduledJobs.runPending(RuntimeEnvironment.getApplication());
            return condition.call();
        });
    }
}
