/*
 * Shows the security settings screen: a list of the accounts whose profiles pass isValid against
 * the account manager, each with a terminate action, plus a footer with the tap hint and the SMS
 * permission text. A tap checks the network and opens a confirmation dialog that targets this
 * fragment. An OK result runs a TerminateSessionsAccessEvent through the access provider. That
 * event's callbacks reach back into the fragment only while it is still added. On success the list
 * is refreshed, the account's credentials are requested again and a report is shown; on errors a
 * report is shown and an analytics event is logged.
 */
package ru.pelraro.ui.fragments.settings;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.DefaultAppReporter;
import ru.pelraro.utils.NetworkUtils;

@LogConfig(logLevel = Level.D, logTag = "SecuritySettingsFragment")
public class SecuritySettingsFragment extends MailboxBaseFragment implements FolderLoginListener {

	private final static Log log32 = Log.getLog(AccountAvatarAndNameFragment.class);

	/**
	 * Tag under which the confirmation dialog is added to the fragment manager.
	 */
	private static String terminateSessionsTag = "TERMINATE_SESSIONS_TAG";

	/**
	 * Created in setupList, so updateList only works after onCreateView has run.
	 */
	private AccountsAdapter accountsAdapter;
	/**
	 * Fixed to SMS in onCreate; it picks the permission text in the footer and is also handed to
	 * the adapter.
	 */
	private ChooseAccountActivity.VisibilityController visibilityController;
	/**
	 * Created in onCreateView, so showSnackbar needs the view to exist.
	 */
	private SnackbarUpdater snackbarUpdater;
	private AccountManagerWrapper authSession;
	protected CommonDataManager dataManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields must be set before onCreateView, because getValidAccounts reads them to
		// build the list.
		dataManager = CommonDataManager.getInstance(getActivity());
		authSession = Authenticator.getAccountManagerWrapper(getContext());
		visibilityController = ChooseAccountActivity.VisibilityController.SMS;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.security_settings_fragment, container, false);
		final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.security);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		snackbarUpdater = new SnackbarUpdater((ViewGroup) view.findViewById(R.id.coordinator_layout), inflater, getContext());

		ListView accountsListView = (ListView) view.findViewById(R.id.accounts_list);
		// The footer is the tap hint, a blank line, then the permission text for the SMS
		// controller.
		String footerText = getString(R.string.tap_to_terminate) + "\n\n" +
				visibilityController.getPermissionsStr(getActivity());
		int margin = getResources().getDimensionPixelSize(R.dimen.account_security_footer_margin);
		View footerLayout = ChooseAccountActivity.createFooterView(getActivity(), footerText, margin);
		setupList(accountsListView, footerLayout);
		return view;
	}

	/**
	 * Keeps the data manager's profile order and drops invalid profiles; with no valid profiles
	 * the list shows only the footer.
	 */
	private List<MailboxProfile> getValidAccounts() {
		List<MailboxProfile> result = new ArrayList<>();
		for (MailboxProfile profile : dataManager.getProfileList()) {
			if (profile.isValid(authSession)) {
				result.add(profile);
			}
		}
		log32.d("getValidAccounts() " + result);
		return result;
	}

	private void setupList(ListView accountsListView, View footerLayout) {
		accountsAdapter = new AccountsAdapter(getActivity(), getValidAccounts(), new AccountsAdapter.OnAccountTerminateListener() {
			@Override
			public void onAccountTerminate(MailboxProfile profile) {
				// Offline taps show a no-internet report instead of opening the dialog.
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					terminateClicked(profile.getLogin());
				} else {
					// no connection, terminating is not possible
					showNoInternetReport(SecuritySettingsFragment.this);
				}
			}
		},visibilityController);
		// The footer is added before setAdapter, which older platform ListViews require for
		// footers.
		accountsListView.addFooterView(footerLayout);
		accountsListView.setAdapter(accountsAdapter);
	}

    private void terminateClicked(String accountName) {
        log32.d("terminateClicked " + accountName);
        TerminateSessionsDialog dialog = TerminateSessionsDialog.newInstance(accountName);
        // The target and request code route the dialog's answer back through onRequestResult.
        dialog.setTarget(this, RequestCode.TERMINATE_SESSIONS);
        dialog.show(getFragmentManager(), terminateSessionsTag);
    }

    @Override
	public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
		// Only an OK answer to the terminate dialog starts termination; the result intent must
		// carry the login under EXTRA_PROFILE, and data is read without a null check.
		if (requestCode == RequestCode.TERMINATE_SESSIONS) {
			if (resultCode == Activity.RESULT_OK) {
				log32.d("onActivityResult REQUEST_TERMINATE_SESSIONS ");
				terminateSessions(data.getStringExtra("EXTRA_PROFILE"));
			}
		}
		// super still receives every result, including the one handled here.
		super.onRequestResult(requestCode, resultCode, data);
	}

	@Analytics
	private void terminateSessions(final String accountName) {
		log32.d("terminateSessions " + accountName);
		getAccessProvider().execute(new TerminateSessionsAccessEvent(this, accountName));
		final ContextWrapper context;
		if(isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		final Map<String, String> eventParams = new LinkedHashMap<>();
		eventParams.put("Action", String.valueOf("Terminate"));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context).logEvent("Security_Action", eventParams);
		}
	}

	/**
	 * Re-reads the valid profiles so accounts that stopped being valid after termination drop out
	 * of the list.
	 */
	public void updateList() {
		log32.d("updateList()");
		accountsAdapter.setAccounts(getValidAccounts());
		accountsAdapter.notifyDataSetChanged();
	}

	/**
	 * Only reached from the event callback while the fragment is added, so getActivity is non-null
	 * here.
	 */
	private void onTerminateSuccess(String accountName) {
		updateList();
		// sessions are gone, so the account's credentials are requested again
		Account account = new Account(accountName, "com.my.mail");
		Bundle bundle = new Bundle();
		// The configured pattern is written into the options bundle, which goes to
		// updateCredentials together with the account and the host activity.
		Pattern pattern = ConfigurationProvider.getProvider(getContext()).getConfiguration().getExistingLoginSuppressedOauthPattern();
		Authenticator.PatternBundleWriter b = new Authenticator.PatternBundleWriter(bundle);
		b.writePattern(pattern);
		((MailApplication) getActivity().getApplicationContext()).getAccountManagerWrapper()
				.updateCredentials(account, "ru.pelraro", bundle, getActivity(), null, null);
		DefaultAppReporter.from(this.getContext()).createBuilder().withText(R.string.terminate_sessions_success).show();
	}

	@Analytics
	private void onTerminateError(final String error) {
		DefaultAppReporter.from(this.getContext()).createBuilder().withText(R.string.terminate_sessions_error).show();
		final ContextWrapper context;
		if(isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		final Map<String, String> eventParams = new LinkedHashMap<>();
		eventParams.put("Error", String.valueOf(error));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context).logEvent("Security_Error", eventParams);
		}
	}

	@Analytics
	private void onNetworkError(final String error) {
		AppReporter.from(this.getContext()).createBuilder().withText(R.string.network_error_timeout).show();
		final ContextWrapper context;
		if(isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		final Map<String, String> eventParams = new LinkedHashMap<>();
		eventParams.put("Error", String.valueOf(error));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context).logEvent("Security_Error", eventParams);
		}
	}

	@Override
	public boolean showSnackbar(SnackbarMessage message) {
		snackbarUpdater.showMessage(message);
		return true;
	}

	/**
	 * Static, so the event holds no implicit link to the enclosing fragment; getCallHandler
	 * receives the fragment as a parameter instead of capturing it.
	 */
	private static class TerminateSessionsAccessEvent extends FragmentAccessEvent<SecuritySettingsFragment, MailContentApi.StringActionCallback> {

		/**
		 * A fixed serial ID keeps serialized events readable as long as the fields stay the same.
		 */
		private static final long serialVersionUID = 9122344236379489979L;

		private final String mLogin;

		protected TerminateSessionsAccessEvent(SecuritySettingsFragment fragment, String login) {
			super(fragment);
			mLogin = login;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			// The event itself is passed to the data manager as the callback holder for the
			// request.
			getDataManagerOrThrow().terminateSessions(mLogin, this);
		}

		@NonNull
		@Override
		protected MailContentApi.StringActionCallback getCallHandler(@NonNull final SecuritySettingsFragment fragment) {
			// Each callback checks isAdded, so a result that arrives after the fragment was
			// removed is dropped.
			return new MailContentApi.StringActionCallback() {
				@Override
				public void onSuccess() {
					if(fragment.isAdded()) {
						fragment.onTerminateSuccess(mLogin);
					}
				}

				@Override
				public void onError(String s) {
					if(fragment.isAdded()) {
						fragment.onTerminateError(s);
					}
				}

				@Override
				public void onNetworkError(String s) {
					if(fragment.isAdded()) {
						fragment.onNetworkError(s);
					}
				}
			};
		}
	}
}
