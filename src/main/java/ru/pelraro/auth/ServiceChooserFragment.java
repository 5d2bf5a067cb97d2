/*
 * First login screen: shows the mail services listed in an XML resource and a create-account
 * button. Picking a service sends START_LOGIN_SCREEN to the host activity, which must implement
 * MessageHandler. The create-account button starts the registration activity when the network is
 * up. Both actions log an analytics event, but only while the fragment is attached. Back presses
 * from the toolbar or hardware finish the host activity.
 */
package ru.pelraro.auth;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.XmlRes;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.resources.R;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.widget.EmailServicesView;
import ru.pelraro.widget.ServiceAdapter;

@LogConfig(logTag = "ServiceChooserFragment", logLevel = Level.D)
public class ServiceChooserFragment extends BaseFragment implements BaseToolbarActivity.BackPressedCallback, ServiceResultListener {

    private static final Log log = Log.getLog(ServiceChooserFragment.class);

    private MessageHandler listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a MessageHandler; the
        // reference is dropped in onDetach.
        listener = (MessageHandler) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Marks the intent's origin before handing over, so the login screen can tell it was reached
     * from this chooser.
     */
    @Analytics
    private void onServiceSelected(EmailServiceResources.MailServiceResources res) {
        getActivity().getIntent().putExtra("from", "Service_Chooser");
        listener.onMessageHandle(new Message(Message.Id.START_LOGIN_SCREEN, null, res));
        // When detached there is no activity, so a placeholder AnalyticsContext is used, and the
        // instanceof check below skips logging for it.
        ContextWrapper analyticsContext;
        if (isAdded()) {
            analyticsContext = getActivity();
        } else {
            analyticsContext = new AnalyticsContext();
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("Action", String.valueOf("SelectService"));
        parameters.put("Name", String.valueOf(res));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(analyticsContext).logEvent("Login_Action", parameters);
        }
    }

    @Override
    public void onServiceResult(EmailServiceResources.MailServiceResources res, int pos) {
        onServiceSelected(res);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_chooser, container, false);
        EmailServicesView emailServicesView = (EmailServicesView) view.findViewById(R.id.email_services);
        // The available height is set before the adapter, so the view can size its rows when the
        // data arrives.
        emailServicesView.setAvailableHeight(computeListHeight());
        emailServicesView.setAdapter(new ServiceAdapter(loadServices(getLayoutResId()), this));
        // The create-account button uses the same listener instance as the network check and
        // analytics code below.
        view.findViewById(R.id.create_account).setOnClickListener(serviceClickListener);

        return view;
    }

    // Screen height in pixels without the toolbar and the status bar
    private int computeListHeight() {
        // Converts screenHeightDp to pixels, then subtracts the toolbar and status bar dimensions.
        // For example, 640dp at density 2 gives 1280px; with a 112px toolbar and a 48px status
        // bar, the list gets 1120px.
        final Resources resources = getActivity().getResources();
        final float dpValueHeight = resources.getConfiguration().screenHeightDp;
        final int listHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValueHeight, resources.getDisplayMetrics()));
        final int actionBarSizePx = resources.getDimensionPixelSize(R.dimen.action_bar_size);
        final int statusBarHeightPx = resources.getDimensionPixelSize(R.dimen.status_bar_height);
        final int listHeightWithoutInset = listHeight - actionBarSizePx - statusBarHeightPx;
        return listHeightWithoutInset;
    }

    private final View.OnClickListener serviceClickListener = new View.OnClickListener() {
        @Override
        @Analytics
        public void onClick(View v) {
            // Without a network, the error message is shown and no registration is started; the
            // click is logged in both cases.
            if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                startRegistrationFromChooser(getActivity());
            } else {
                showErrorMessage(getString(R.string.no_internet_connection));
            }
            ContextWrapper analyticsContext;
            if (isAdded()) {
                analyticsContext = getActivity();
            } else {
                analyticsContext = new AnalyticsContext();
            }
            Map<String, String> parameters = new LinkedHashMap<>();
            parameters.put("Action", String.valueOf("click"));
            parameters.put("step", String.valueOf("serviceScreen"));
            if (!(analyticsContext instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(analyticsContext).logEvent("CreateMailAcc_Action", parameters);
            }
        }
    };

    public static void startRegistrationFromChooser(Activity fromActivity) {
        startRegistration(fromActivity, "Service_Chooser");
    }

    /**
     * Uses an action intent limited to this app's own package, so no other app can take the
     * registration request. The result comes back to fromActivity's onActivityResult under request
     * code 3466.
     */
    public static void startRegistration(Activity fromActivity, String from) {
        Intent intent = new Intent();
        intent.setAction("ru.pelraro.auth.REGISTRATION");
        // Passes along the caller's proxy_auth_restore_params byte array, if present, so
        // registration can restore the proxy auth state.
        AuthUtil.copyByteArrayExtra(intent, fromActivity.getIntent().getExtras(), "proxy_auth_restore_params");
        intent.setPackage(fromActivity.getApplicationContext().getPackageName());
        intent.putExtra("extra_registration_from", from);
        fromActivity.startActivityForResult(intent, 3466);
    }

    /**
     * Subclasses override this to show a different list of services.
     */
    @XmlRes
    protected int getLayoutResId() {
        return R.xml.email_services;
    }

    /**
     * Pull-parses the XML and adds one enum value per service start tag, in document order. Other
     * tags are ignored.
     */
    private List<EmailServiceResources.MailServiceResources> loadServices(@XmlRes int id) {
        List<EmailServiceResources.MailServiceResources> services = new ArrayList<>();

        XmlResourceParser parser = getResources().getXml(id);
        try {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    log.d("tag name = " + tag);
                    if (tag.equals("service")) {
                        // valueOf throws IllegalArgumentException for a name that is not an enum
                        // constant; the catch below does not handle that.
                        EmailServiceResources.MailServiceResources serviceType = EmailServiceResources.MailServiceResources.valueOf(parser.getAttributeValue(null, "name"));
                        services.add(serviceType);
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        parser.close();

        return services;
    }

    /**
     * Returning true reports the back press as handled, so the closeScreen call is the only back
     * handling.
     */
    @Override
    public boolean handleToolbarBack() {
        closeScreen();
        return true;
    }

    @Override
    public boolean handleHardwareBack() {
        closeScreen();
        return true;
    }

    protected void closeScreen() {
        getActivity().finish();
    }
}
