/*
 * Shows a dialog that the user cannot cancel, asking them to accept changed terms of use and a
 * changed privacy policy, with clickable links in its text, a required acceptance checkbox and an
 * optional newsletter opt-in that is hidden when a PIN is enabled. onViewCreated builds the views
 * in a fixed order, and the accept button goes on only when the checkbox is checked. onAccept
 * queues one access event that stores the acceptance date and marks newsletter acceptance for each
 * profile that supports it. When the newsletter section is visible, it also queues a second event
 * that sends the user's newsletter choice for each such profile. Link taps come back through
 * onLinkClick, which matches the URL against the configuration and sends the matching analytics
 * event.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.mail.R;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.BooleanFormatter;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.util.ConfigLoadObserver;
import ru.pelraro.util.link.NavigationLinkSpan;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "PrivacyAgreementChangedDialog")
public class PrivacyAgreementChangedDialog extends BaseDialogFragment implements NavigationLinkSpan.LinkClickListener {

	/**
	 * These views are looked up by the init methods and stay null until onViewCreated runs; the
	 * click listeners and onAccept read them.
	 */
	private CheckBox acceptCheckBox;
	private CheckBox newslettersCheckBox;
	private FontTextView necessaryAcceptText;
	private LinearLayout newslettersContainer;

	private static final Log log = Log.getLog(PrivacyAgreementChangedDialog.class);

	public static PrivacyAgreementChangedDialog newInstance() {
		return new PrivacyAgreementChangedDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the dialog is not cancelable, back presses and outside touches do not close it;
		// in this class only onAccept calls dismiss.
		setStyle(STYLE_NO_TITLE, 0);
		setCancelable(false);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated with no parent, so it is not attached here and the returned view
		// becomes the dialog's content.
		return inflater.inflate(R.layout.privacy_agreement_changed_dialog, null);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// When the restored state says the newsletter section was shown, the stored preference is
		// cleared first; initNewsletters then sets it to true again whenever no PIN is enabled.
		if (isNewslettersVisible(savedInstanceState)) {
			CommonDataManager.getInstance(getContext()).setReceiveNewsletters(false);
		}
		initMessage(view);
		initSummary(view);
		initAcceptButton(view);
		initLicenseCheckbox(view);
		initNewsletters(view);
		fixMinimumWidth(view);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// isNewslettersVisible reads this key back when the dialog is recreated.
		outState.putBoolean("is_visible_receive_newsletters", newslettersContainer.getVisibility() == View.VISIBLE);
	}

	private void initLicenseCheckbox(View view) {
		necessaryAcceptText = (FontTextView) view.findViewById(R.id.necessary_accept_agreement_text);
		acceptCheckBox = (CheckBox) view.findViewById(R.id.license_checkbox);
		FontTextView acceptCheckBoxText = (FontTextView) view.findViewById(R.id.license_checkbox_text);
		// Tapping the label toggles the checkbox, so the whole text works as a tap target.
		acceptCheckBoxText.setClickFeedbackEnabled(true);
		acceptCheckBoxText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				acceptCheckBox.toggle();
			}
		});
	}

	private void initNewsletters(View view) {
		newslettersContainer = (LinearLayout) view.findViewById(R.id.receive_newsletters_container);
		newslettersCheckBox = (CheckBox) newslettersContainer.findViewById(R.id.receive_newsletters_checkbox);
		FontTextView newslettersText = (FontTextView) newslettersContainer.findViewById(R.id.receive_newsletters_checkbox_text);
		newslettersText.setClickFeedbackEnabled(true);
		newslettersText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				newslettersCheckBox.toggle();
			}
		});

		MailContentApi contentApi = CommonDataManager.getInstance(getContext());
		// With a PIN enabled, the title and container are hidden, and onAccept's visibility check
		// then skips the newsletter event; otherwise the stored preference is set to true before
		// the user touches the checkbox.
		if (contentApi.isPinEnabled()) {
			view.findViewById(R.id.receive_newsletters_title).setVisibility(View.GONE);
			newslettersContainer.setVisibility(View.GONE);
		} else {
			contentApi.setReceiveNewsletters(true);
		}
	}

	private void initAcceptButton(View view) {
		view.findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acceptance is required; on an unchecked tap, only the hint below the checkbox is
				// revealed.
				if (acceptCheckBox.isChecked()) {
					onAccept();
				} else if (necessaryAcceptText.getVisibility() != View.VISIBLE) {
					necessaryAcceptText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initMessage(View view) {
		TextView licenseMessage = (TextView) view.findViewById(R.id.message);
		String termsLabel = getString(R.string.license_terms);
		String policyLabel = getString(R.string.license_privacy_policy);
		// The format string receives three arguments: the terms label, the policy label and the
		// accept label.
		String message = String.format(getString(R.string.license_changes_message), termsLabel, policyLabel, getString(R.string.license_accept));
		Context context = getContext().getApplicationContext();
		Configuration config = ConfigurationProvider.getProvider(context).getConfiguration();

		// Each index is the first place its label occurs; for example, in "Read Terms and Policy"
		// the label "Terms" starts at 5 and its span covers 5 to 10.
		int termsIndex = message.indexOf(termsLabel);
		int policyIndex = message.indexOf(policyLabel);

		Spannable spannable = Spannable.Factory.getInstance().newSpannable(message);
		// Each span carries its URL and this dialog as listener, so a tap reaches onLinkClick.
		spannable.setSpan(new NavigationLinkSpan(context, config.getTermsOfUseUrl(), this), termsIndex, termsIndex + termsLabel.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new NavigationLinkSpan(context, config.getPrivacyPolicyUrl(), this), policyIndex, policyIndex + policyLabel.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		licenseMessage.setText(spannable);
		// Without LinkMovementMethod the TextView would not send taps to the spans.
		licenseMessage.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void initSummary(View view) {
		TextView licenseSummary = (TextView) view.findViewById(R.id.license_summary_message);
		String hereLabel = getString(R.string.license_here);
		// The link label is appended last, so the span covers the final hereLabel.length()
		// characters; for "Changes here" with "here" the span is 8 to 12.
		String summary = getString(R.string.license_change_high_level_summary) + " " + hereLabel;
		Context context = getContext().getApplicationContext();
		Configuration config = ConfigurationProvider.getProvider(context).getConfiguration();

		String url = config.getHereUrl();

		// When the configured URL is null or empty, the whole summary is hidden instead of shown
		// without a link.
		if (!TextUtils.isEmpty(url)) {
			Spannable spannable = Spannable.Factory.getInstance().newSpannable(summary);
			spannable.setSpan(new NavigationLinkSpan(context, url, this), summary.length() - hereLabel.length(), summary.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			licenseSummary.setText(spannable);
			licenseSummary.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			licenseSummary.setVisibility(View.GONE);
		}
	}


	private boolean isNewslettersVisible(@Nullable Bundle savedInstanceState) {
		// On first creation the bundle is null, and a missing key also gives false.
		return savedInstanceState != null && savedInstanceState.getBoolean("is_visible_receive_newsletters", false);
	}

	private void fixMinimumWidth(View view) {
		// A layout minimum width wider than the screen is reset to 0; for example, 400 px on a 360
		// px screen becomes 0.
		if (view.getMinimumWidth() > getResources().getDisplayMetrics().widthPixels) {
			view.setMinimumWidth(0);
		}
	}

	@Analytics
	private void onAccept() {
		// The agreement event runs before dismiss while the fragment is still attached. The
		// newsletters event is sent only when its section is visible, meaning no PIN is set.
		getAccessProvider().execute(new SetupPrivacyAgreementEvent(this));
		if (newslettersContainer.getVisibility() == View.VISIBLE) {
			// The analytics event and the access event both read the checkbox as it is when accept
			// is tapped.
			trackAccept(newslettersCheckBox.isChecked());
			getAccessProvider().execute(new ReceiveNewslettersAccessEvent(this, newslettersCheckBox.isChecked()));
		}

		dismiss();
		ContextWrapper context;
		// The activity is used only while the fragment is added; otherwise an AnalyticsContext is
		// created, and the instanceof check below then blocks sending.
		if (isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("Accept"));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers
					.getLogger(context)
					.sendEvent("LicenseAgreementPrompt_Action", params);
		}
	}

	@Analytics
	private void trackAccept(Boolean isChecked) {
		ContextWrapper context;
		if (isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("Accept"));
		// Besides the added check, sending also requires that the formatter does not report
		// isDefault after formatting the value.
		BooleanFormatter formatter = new BooleanFormatter();
		params.put("contact", String.valueOf(formatter.format(isChecked)));
		boolean isNotDefault = !formatter.isDefault();
		if (!(context instanceof AnalyticsContext) && isNotDefault) {
			AnalyticsLoggers
					.getLogger(context)
					.sendEvent("LicenseAgreement_Action", params);
		}
	}

	@Override
	public void onLinkClick(@NonNull String url) {
		// The URL is compared with the configured URLs in this order and only the first match is
		// tracked; a URL matching none sends nothing.
		Configuration config = ConfigurationProvider.getProvider(getContext()).getConfiguration();
		if (url.equals(config.getTermsOfUseUrl())) {
			trackTermsClick();
		} else if (url.equals(config.getPrivacyPolicyUrl())) {
			trackPolicyClick();
		} else if (url.equals(config.getHereUrl())) {
			trackHereClick();
		}
	}

	@Analytics
	private void trackTermsClick() {
		ContextWrapper context;
		if (isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		Map<String, String> params = new LinkedHashMap<>();
		// The Action value tells which link was tapped; it goes under the same event name that
		// onAccept uses for acceptance.
		params.put("Action", String.valueOf("terms"));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers
					.getLogger(context)
					.sendEvent("LicenseAgreementPrompt_Action", params);
		}
	}

	@Analytics
	private void trackPolicyClick() {
		ContextWrapper context;
		if (isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("policy"));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers
					.getLogger(context)
					.sendEvent("LicenseAgreementPrompt_Action", params);
		}
	}

	@Analytics
	private void trackHereClick() {
		ContextWrapper context;
		if (isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("here"));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers
					.getLogger(context)
					.sendEvent("LicenseAgreementPrompt_Action", params);
		}
	}

	/**
	 * A static nested event holds no implicit reference to the dialog and reaches it only through
	 * the owner passed to super; it needs no result callback, so getCallHandler returns an
	 * EmptyHolder.
	 */
	private static class SetupPrivacyAgreementEvent extends FragmentAccessEvent<PrivacyAgreementChangedDialog, EmptyHolder> {

		private static final long serialVersionUID = -4012242893933452234L;

		SetupPrivacyAgreementEvent(PrivacyAgreementChangedDialog owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			// The configuration load is started before the data manager is used.
			Locator.from(getAppContextOrThrow()).locate(ConfigLoadObserver.class).load();
			CommonDataManager dataManager = getDataManagerOrThrow();

			// The acceptance date is the moment the event runs, not the moment the button was
			// tapped.
			dataManager.setPrivacyPolicyAcceptanceDate(new Date());

			for (MailboxProfile profile : dataManager.getProfileList()) {
				if (dataManager.isNewslettersAvailable(profile)) {
					// Every profile that supports newsletters is marked as accepting them,
					// whatever the checkbox says; that choice is handled by
					// ReceiveNewslettersAccessEvent.
					dataManager.setAcceptNewsletter(profile.getLogin(), true);
				} else {
					log.w("Profile with login = " + profile.getLogin() + " is invalid or not supported receive newsletters feature");
				}
			}

			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyHolder getCallHandler(@NonNull PrivacyAgreementChangedDialog fragment) {
			return new EmptyHolder();
		}
	}

	/**
	 * The checkbox value is stored when the event is created, so later changes to the dialog do
	 * not affect what is sent.
	 */
	private static class ReceiveNewslettersAccessEvent extends FragmentAccessEvent<PrivacyAgreementChangedDialog, EmptyHolder> {

		private static final long serialVersionUID = 9067295857469948043L;
		private final boolean mIsAcceptReceiveNewsletter;

		ReceiveNewslettersAccessEvent(PrivacyAgreementChangedDialog owner, boolean isAcceptReceiveNewsletter) {
			super(owner);
			mIsAcceptReceiveNewsletter = isAcceptReceiveNewsletter;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			final CommonDataManager dataManager = getDataManagerOrThrow();
			for (MailboxProfile profile : dataManager.getProfileList()) {
				// The login is kept in a final local so the callback below can use it after the
				// loop has moved on.
				final String login = profile.getLogin();
				if (dataManager.isNewslettersAvailable(profile)) {
					// For each supported profile a request is sent; the local flags change only in
					// onConfirm, and onReject leaves them as they were.
					dataManager.setReceiveNewsletters(accessCallBackHolder, login, mIsAcceptReceiveNewsletter, new MailContentApi.CallbackHandler<MailContentApi.VoidCallback>() {
						@Override
						public void handle(MailContentApi.ValueConsumer<MailContentApi.VoidCallback> valueCallback) {
							valueCallback.call(new MailContentApi.VoidCallback() {
								@Override
								public void onConfirm() {
									dataManager.setAcceptNewsletter(login, mIsAcceptReceiveNewsletter);
									dataManager.markNewslettersShown(login, true);
								}

								@Override
								public void onReject() {

								}
							});
						}
					});
				} else {
					log.w("Profile with login = " + profile.getLogin() + " is invalid or not supported receive newsletters feature");
				}
			}

			// onEventComplete is reached once every request has been issued, without waiting for
			// their callbacks.
			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyHolder getCallHandler(@NonNull PrivacyAgreementChangedDialog fragment) {
			return new EmptyHolder();
		}
	}
}
