/*
 * Runs the welcome screen shown before sign-in. It inflates the layout, lets a WelcomePresenter
 * pick the icon once the views exist, and sends the two buttons to the login flow or to the
 * registration activity. The presenter is made in onCreate, so it already exists when
 * onViewCreated asks for the initial icon, and it answers through showIcon and closeScreen.
 * onStart hides the host's action bar and onStop shows it again. Hardware back goes to the
 * presenter, and each showing and click is logged as an analytics event.
 */
package ru.pelraro.ui.auth.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.auth.ActionBarControl;
import ru.pelraro.auth.AuthFlowController;
import ru.pelraro.auth.AuthUtil;
import ru.pelraro.auth.BaseToolbarActivity;
import ru.pelraro.ui.fragments.mailbox.MailboxComponentsFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ActivityLocator;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "AcmeWelcomeLoginFragment")
public class WelcomeLoginFragment extends Fragment implements BaseToolbarActivity.BackPressListener,
        WelcomePresenter.WelcomeView {

    private static final Log LOG = Log.getLog(WelcomeLoginFragment.class);

    /**
     * Assigned in onCreateView; showIcon dereferences both, so it must not run before the layout
     * is inflated.
     */
    protected ImageView icon;
    protected FrameLayout iconContainer;
    protected WelcomePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before any view exists, so onViewCreated can rely on it being non-null.
        presenter = createPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.welcome_login_fragment, container, false);
        iconContainer = (FrameLayout) result.findViewById(R.id.icon_container);
        icon = (ImageView) iconContainer.findViewById(R.id.icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the icon is only logged; it triggers nothing else.
                trackIconClick();
            }
        });
        final View auth = result.findViewById(R.id.start_auth);
        auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging comes first, so the event is recorded even when startAuth returns early
                // because the activity is null.
                trackStartAuth();
                startAuth();
            }
        });
        final View registration = result.findViewById(R.id.start_registration);
        registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackStartRegistration();
                openRegistration();
            }
        });
        return result;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set icon and iconContainer, which showIcon needs.
        presenter.showInitialIcon();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen is shown without the action bar; onStop turns it back on.
        ActivityLocator.locate(getActivity(), ActionBarControl.class).hideActionBar();
        // Runs on every start, so coming back to this screen logs another Shown event.
        WelcomeLoginFragment.this.trackShown();
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityLocator.locate(getActivity(), ActionBarControl.class).showActionBar();
    }

    /**
     * Gets the presenter from the MailboxComponentsFactory found through the context's Locator and
     * passes this fragment as its view.
     */
    protected WelcomePresenter createPresenter() {
        Locator locator = Locator.from(getContext());
        return locator.locate(MailboxComponentsFactory.class).createWelcomePresenter(this, getContext());
    }

    protected void openRegistration() {
        if (getActivity() == null) {
            LOG.e("Activity is null");
            return;
        }
        // The intent is matched by action and limited to this app's package, and it carries the
        // host's restore-params byte array forward under the same key.
        Intent intent = new Intent();
        intent.setAction("ru.pelraro.auth.REGISTRATION");
        AuthUtil.copyByteArrayExtra(intent, getActivity().getIntent().getExtras(), "proxy_auth_restore_params");
        intent.setPackage(getActivity().getApplicationContext().getPackageName());
        // Started from the activity rather than the fragment, so the result is delivered to the
        // activity's onActivityResult.
        getActivity().startActivityForResult(intent, 3466);
    }

    protected void startAuth() {
        if (getActivity() == null) {
            LOG.e("Activity is null");
            return;
        }
        // The host activity's AuthFlowController runs the actual login.
        ActivityLocator.locate(getActivity(), AuthFlowController.class).startLoginFlow();
    }

    @Override
    public boolean handleToolbarBack() {
        // Returning false leaves the toolbar back press unconsumed by this fragment.
        return false;
    }

    @Override
    public boolean handleHardwareBack() {
        // The press is always consumed here; WelcomePresenterImpl answers with closeScreen, which
        // finishes the activity.
        presenter.onBackPressed();
        return true;
    }

    @Override
    public void showIcon(IconType iconType) {
        final Context context = getContext();
        // A callback that arrives while the fragment is detached is ignored.
        if (context == null) {
            LOG.e("Context is null");
            return;
        }
        boolean isNeedContainerIconBg = iconType.isNeedContainerIconBg();
        // For example, MESSAGES_FOCUS_WITH_BG gives a contrast_primary background with the arc
        // visible, while MESSAGES_FOCUS gives a transparent background with the arc GONE.
        iconContainer.setBackgroundColor(isNeedContainerIconBg ? ContextCompat.getColor(context, R.color.contrast_primary) : Color.TRANSPARENT);
        iconContainer.findViewById(R.id.white_arc).setVisibility(isNeedContainerIconBg ? View.VISIBLE : View.GONE);
        icon.setImageResource(iconType.getResId());
    }

    @Override
    public void closeScreen() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Analytics
    private void trackShown() {
        // A detached fragment gets a stub context, which suppresses logging
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        // Always empty, so every event carries only its name.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("WelcomeLogin_Shown_View", params);
        }
    }

    @Analytics
    private void trackStartAuth() {
        // Same pattern as trackShown: the event is logged only while the fragment is added.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("WelcomeLogin_Start_Auth_Action", params);
        }
    }

    @Analytics
    private void trackStartRegistration() {
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("WelcomeLogin_Start_Registration_Action", params);
        }
    }

    @Analytics
    private void trackIconClick() {
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("WelcomeLogin_On_Image_Click_Action", params);
        }
    }
}
