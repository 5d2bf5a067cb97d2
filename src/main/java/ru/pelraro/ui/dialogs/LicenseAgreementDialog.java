/*
 * Shows the agreement text with linked terms of use and privacy policy, a newsletter opt-in and
 * accept and cancel buttons, and records the user's choice. onViewCreated wires up the message,
 * the buttons, the checkbox and the width limit. The dialog cannot be cancelled by back press or
 * outside touch, so the two buttons are the only exits. Accepting notifies the config load
 * observer, stores the shown flag, the agreement version and the newsletter choice, and then
 * dismisses. Cancelling stores the shown flag and closes the activity. Each button and link click
 * logs a "LicenseAgreement_Action" event, but only while the fragment is added.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.BooleanFormatter;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.util.link.NavigationLinkSpan;
import ru.pelraro.util.ConfigLoadObserver;
import ru.pelraro.utils.Locator;

public class LicenseAgreementDialog extends DialogFragment implements NavigationLinkSpan.LinkClickListener {
    /**
     * Set in setupNewslettersToggle, so it stays null until onViewCreated has run.
     */
    private CheckBox newslettersCheckBox;

    public static LicenseAgreementDialog newInstance() {
        return new LicenseAgreementDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; a theme of 0 lets the framework pick the default theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Turns off cancellation by back press and by outside touch.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.initial_privacy_agreement_dialog, container, true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupMessage(view);
        setupAcceptButton(view);
        setupCancelButton(view);
        setupNewslettersToggle(view);
        // Runs after inflation, so the layout's own minimum width is already known.
        limitMinimumWidth(view);
    }

    private void setupNewslettersToggle(View view) {
        newslettersCheckBox = (CheckBox) view.findViewById(R.id.receive_newsletters_checkbox);
        FontTextView newslettersText = (FontTextView) view.findViewById(R.id.receive_newsletters_checkbox_text);
        newslettersText.setLinkStyle(true);
        // Tapping the label text toggles the box, so the label works as part of the checkbox.
        newslettersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newslettersCheckBox.toggle();
            }
        });
    }

    private void setupAcceptButton(View view) {
        view.findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the checkbox state, which onAccept logs as the "contact" parameter.
                onAccept(newslettersCheckBox.isChecked());
            }
        });
    }

    private void setupCancelButton(View view) {
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
    }

    private void setupMessage(View view) {
        TextView message = (TextView) view.findViewById(R.id.message);
        final Context appContext = getContext().getApplicationContext();
        String terms = getString(R.string.license_terms_of_use);
        String policy = getString(R.string.license_privacy_policy);
        String template = getString(R.string.initial_agreement_message);
        // The formatted text embeds both link labels, and each span is placed where its label
        // first occurs.
        String text = String.format(template, terms, policy);

        final Configuration configuration = ConfigurationProvider.getProvider(getContext())
                .getConfiguration();

        // indexOf finds the first occurrence, and returns -1 if a label is missing, which setSpan
        // rejects as a range. For the text "See Terms and Policy" with terms "Terms", termsOffset
        // is 4 and the span covers [4, 9).
        int termsOffset = text.indexOf(terms);
        int policyOffset = text.indexOf(policy);
        Spannable textSpannable = Spannable.Factory.getInstance().newSpannable(text);
        // Both spans report clicks back to this fragment through onLinkClick, where they are
        // logged.
        textSpannable.setSpan(new NavigationLinkSpan(appContext, configuration.getTermsOfUseUrl(), this),
                termsOffset, termsOffset + terms.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textSpannable.setSpan(new NavigationLinkSpan(appContext, configuration.getPrivacyPolicyUrl(), this),
                policyOffset, policyOffset + policy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        message.setText(textSpannable);
        // Without LinkMovementMethod, the spans would not react to taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void limitMinimumWidth(View view) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The minimum width is dropped only when it exceeds the screen: a 600 px minimum on a 480
        // px wide screen becomes 0, so the dialog fits.
        if (view.getMinimumWidth() > metrics.widthPixels) {
            view.setMinimumWidth(0);
        }
    }

    /**
     * The steps run in order: notify the observer, persist the flags and agreement version,
     * dismiss, then log. The newsletter flag is re-read from the checkbox rather than taken from
     * the parameter.
     */
    @Analytics
    private void onAccept(Boolean accepted) {
        Locator locator = Locator.from(getContext());

        ConfigLoadObserver observer = locator.locate(ConfigLoadObserver.class);
        observer.onAgreementAccepted();

        MailContentApi contentApi = CommonDataManager.getInstance(getContext());
        contentApi.setAgreementShown(true);
        Configuration configuration = ConfigurationProvider.getProvider(getContext()).getConfiguration();
        contentApi.setAcceptedAgreementVersion(configuration.getAgreementVersion());
        contentApi.setReceiveNewsletters(newslettersCheckBox.isChecked());
        dismiss();

        // When the fragment is no longer added, a placeholder AnalyticsContext is chosen, and the
        // instanceof check below then skips logging.
        ContextWrapper activity = isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Accept"));

        final BooleanFormatter booleanFormatter = new BooleanFormatter();
        params.put("contact", String.valueOf(booleanFormatter.format(accepted)));

        final boolean isDefault = booleanFormatter.isDefault();

        // Logs only when attached and when the formatter does not report a default value.
        if (!(activity instanceof AnalyticsContext) && !isDefault) {
            AnalyticsLoggers.getLogger(activity).logEvent("LicenseAgreement_Action", params);
        }
    }

    @Analytics
    private void onCancel() {
        // Stores the agreement as shown even though it was declined.
        CommonDataManager.getInstance(getContext()).setAgreementShown(true);
        // Finishes this activity and the ones below it in the task that share its affinity, before
        // the event is logged.
        getActivity().finishAffinity();

        ContextWrapper activity = isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Cancel"));

        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(activity).logEvent("LicenseAgreement_Action", params);
        }
    }

    /**
     * Matches the clicked URL against the configured ones, checking privacy first: if both URLs
     * were equal, only the policy click would be logged, and any other link logs nothing.
     */
    @Override
    public void onLinkClick(@NonNull String link) {
        Configuration configuration = ConfigurationProvider.getProvider(getContext()).getConfiguration();
        if (link.equals(configuration.getPrivacyPolicyUrl())) {
            logPolicyClick();
        } else if (link.equals(configuration.getTermsOfUseUrl())) {
            logTermsClick();
        }
    }

    @Analytics
    private void logTermsClick() {
        // Follows the same attached-only logging rule as onAccept, with the action "terms".
        ContextWrapper activity = isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("terms"));

        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(activity).logEvent("LicenseAgreement_Action", params);
        }
    }

    @Analytics
    private void logPolicyClick() {
        ContextWrapper activity = isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("policy"));

        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(activity).logEvent("LicenseAgreement_Action", params);
        }
    }
}
