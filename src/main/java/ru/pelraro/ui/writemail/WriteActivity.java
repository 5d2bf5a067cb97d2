/*
 * Hosts the mail editor screen. It sets up a toolbar with a cancel icon and, on a fresh start,
 * runs an access check through the accessor fragment; once the check passes, the editor fragment
 * is added into the container. The activity keeps no editor state of its own. Back presses, date
 * and action dialog results and snackbar requests go to whatever NewMailFragment sits in the
 * container, and each of these is skipped when the container is empty. An interstitial ad fragment
 * is attached on every creation. On exit the activity finishes at once unless that ad gets shown,
 * in which case finishing is left to onReturn.
 */
package ru.pelraro.ui.writemail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;

import com.my.mail.R;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.cmd.database.InterstitialAdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.AccessActivity;
import ru.pelraro.ui.AccessActivityFragment;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.InterstitialsFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.uikit.dialog.CustomTimeDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "WriteActivity", logLevel = Level.D)
public class WriteActivity extends AccessActivity implements InterstitialsFragment.ReturnListener, FolderLoginListener, NewMailFragment.ExitListener, CustomTimeDialog.DialogListener {

    private static final Log LOG = Log.getLog(WriteActivity.class);

    /**
     * Both factory methods pass through applyFlags, so explicit-class intents and action intents
     * open editors the same way.
     */
    public static Intent createIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        applyFlags(intent);
        return intent;
    }

    public static Intent createIntentForAction(String action) {
        Intent intent = new Intent(action);
        applyFlags(intent);
        return intent;
    }

    // Each editor is opened as a separate document task
    private static void applyFlags(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    }

    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_message);
        setupToolbar();
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // editor fragment itself, so running the event again would add a second one into the
        // container.
        if (savedInstanceState == null) {
            AccessActivityFragment holderProviderFragment = getAccessorFragment();
            holderProviderFragment.getAccessProvider().execute(new CheckAccessEvent(holderProviderFragment));
        }
        // This runs on every creation, including recreation, and uses the send-screen ad location.
        InterstitialsFragment.show(this, new InterstitialAdvertisingContentInfo(AdLocation.withType(AdLocation.Type.SEND)), false);
        // LinkedHashMap keeps the parameters in insertion order. The type parameter reads the
        // editor fragment, so it is "unknown" whenever the container holds no fragment yet at this
        // point.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("PushReply", String.valueOf(isLaunchFromPush()));
        params.put("SmartPushReply", String.valueOf(isLaunchFromPushSmartReplyChoice()));
        params.put("Stage", String.valueOf(hasStageSmartReply()));
        params.put("type", String.valueOf(getSendMessageType()));
        // The view event is logged only when this activity is not an AnalyticsContext.
        if (!((Context) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("EditMessage_View", params);
        }
    }

    /**
     * Falls back to "unknown" when the container holds no editor fragment.
     */
    @Keep
    private String getSendMessageType() {
        NewMailFragment fragment = getMailFragment();
        return fragment != null ? fragment.getSendMessageType().getAnalyticsName() : "unknown";
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is not null
        // here. The up button shows a cancel icon instead of an arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
    }

    /**
     * Called from CheckAccessEvent only after the accessibility check has passed. Subclasses can
     * override it to supply a different editor fragment.
     */
    protected NewMailFragment createMailFragment() throws AccessibilityException {
        return new NewMailFragment();
    }

    @Override
    public void onBackPressed() {
        // The editor handles back first. The default back handling runs only when no added editor
        // fragment exists or when its onBackPressed returns false.
        final NewMailFragment mailFragment = getMailFragment();
        if (mailFragment == null || !mailFragment.isAdded()) {
            super.onBackPressed();
            return;
        }

        if (!mailFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void startRequestPermissions(List<Permission> list) {
        // Every permission request from this screen is sent with the external storage request
        // code, whatever permissions the list holds.
        requestPermissionsFor(list, RequestCode.GET_EXTERNAL_STORAGE_PERMISSION);
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        finish();
    }

    /**
     * Access event run on a fresh start. It checks data accessibility and adds the editor fragment
     * only if no AccessibilityException is thrown.
     */
    private static class CheckAccessEvent extends FragmentAccessEvent<AccessActivityFragment, EmptyHolder> {

        private static final long serialVersionUID = 4707381100629329795L;

        protected CheckAccessEvent(AccessActivityFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            // This throws before any fragment work when access is denied, so the container stays
            // empty and onEventComplete is not reached.
            getDataManagerOrThrow().checkAccessibility();
            WriteActivity activity = (WriteActivity) getOwnerOrThrow().getActivity();
            // commitAllowingStateLoss lets the commit go through even after the activity state has
            // been saved, where a plain commit would throw. The fragment is added under the tag
            // "write_fragment", although getMailFragment finds it by container id.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, activity.createMailFragment(), "write_fragment").commitAllowingStateLoss();
            // Runs the add at once, so getMailFragment sees the editor before the event is
            // reported complete.
            activity.getSupportFragmentManager().executePendingTransactions();
            onEventComplete();
        }

        @Override
        @NonNull
        protected EmptyHolder getCallHandler(@NonNull AccessActivityFragment owner) {
            return new EmptyHolder();
        }
    }

    @Override
    public void onReturn() {
        finish();
    }

    @Override
    public void onExit() {
        // The interstitial is looked up by the tag "INTERSTITIAL". If it is missing, not added, or
        // showIfReady returns false, the activity finishes right away; otherwise it stays open
        // while the ad is shown.
        final InterstitialsFragment interstitials = (InterstitialsFragment) findFragment("INTERSTITIAL");
        if (interstitials == null || !interstitials.isAdded()) {
            finish();
            return;
        }

        if (!interstitials.showIfReady()) {
            finish();
        }
    }

    /**
     * The container is assumed to hold only a NewMailFragment, and null is returned while it is
     * empty.
     */
    private NewMailFragment getMailFragment() {
        return (NewMailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Override
    public void onDateSelected(Date now, Date selected, String tag) {
        NewMailFragment fragment = getMailFragment();
        if (fragment != null) {
            fragment.onDateSelected(now, selected, tag);
        }
    }

    @Override
    public void onActionSelected(String text) {
        NewMailFragment fragment = getMailFragment();
        if (fragment != null) {
            fragment.onActionSelected(text);
        }
    }

    @Override
    public void onDialogCancelled(String text) {
        NewMailFragment fragment = getMailFragment();
        if (fragment != null) {
            fragment.onDialogCancelled(text);
        }
    }

    @Override
    public boolean showSnackbar(SnackbarMessage message) {
        NewMailFragment mailFragment = getMailFragment();
        return mailFragment != null && mailFragment.showSnackbar(message);
    }
}
