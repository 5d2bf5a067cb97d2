/*
 * Shows the user's active subscription and passes its button actions up to the host activity.
 * onCreate builds a SubscriptionPresenterImpl with this fragment as its view, and onCreateView
 * finds the widgets before asking the presenter to load. The presenter answers either with
 * showSubscription, which fills the widgets and wires the buttons, or with showNoSubscription.
 * Button clicks go to the presenter, which calls back onAnotherSubscription or
 * onSubscriptionSettings. Those callbacks, along with showNoSubscription, reach the activity only
 * when it implements SubscriptionFragmentListener.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.my.mail.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;

public class SubscriptionFragment extends MailboxBaseFragment implements SubscriptionPresenter.SubscriptionView {

    private TextView titleView;
    private TextView priceView;
    private TextView periodView;
    private Button anotherSubscriptionButton;
    private TextView descriptionView;
    private Button settingsButton;
    private SubscriptionPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created once per fragment instance, not per view, so it outlives view
        // recreation and always targets this fragment.
        presenter = new SubscriptionPresenterImpl(getContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.subscription_fragment, null);
        titleView = (TextView) root.findViewById(R.id.title);
        priceView = (TextView) root.findViewById(R.id.price);
        periodView = (TextView) root.findViewById(R.id.purchase_period);
        anotherSubscriptionButton = (Button) root.findViewById(R.id.button_another_subscription);
        descriptionView = (TextView) root.findViewById(R.id.description);
        settingsButton = (Button) root.findViewById(R.id.button_subscriptions_settings);

        // Loading must come after every findViewById call, because the presenter may call
        // showSubscription at once and that method writes to these fields.
        presenter.loadSubscription();
        return root;
    }

    @Override
    public void showSubscription(SubscriptionPresenter.SubscriptionInfo subscriptionInfo, boolean hasAnotherSubscription) {
        titleView.setText(subscriptionInfo.getTitle());

        String period = getString(subscriptionInfo.getPeriod().getResId());
        // Price and period text are joined with a slash, e.g. price "99" and a period string
        // "month" give "99/month".
        priceView.setText(String.format("%s/%s", subscriptionInfo.getPrice(), period));

        // One formatted date feeds both the paid-until line and the description, so the two always
        // show the same text.
        String formattedPaidUntil = formatDate(subscriptionInfo.getPaidUntil());
        String purchasePeriod = getString(R.string.subscription_paid_to, formattedPaidUntil);
        periodView.setText(purchasePeriod);

        descriptionView.setText(getString(R.string.subscription_description, formattedPaidUntil));

        // The flag is true when the manager offers any options at all. In that case the button is
        // shown and wired; otherwise it is removed from the layout.
        if (hasAnotherSubscription) {
            anotherSubscriptionButton.setVisibility(View.VISIBLE);
            anotherSubscriptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onAnotherSubscriptionClick();
                }
            });
        } else {
            anotherSubscriptionButton.setVisibility(View.GONE);
        }

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSubscriptionSettingsClick();
            }
        });
    }

    /**
     * The year test uses Date.getYear, which counts from 1900, against the current time. A
     * different year gives day, short month and year; the same year gives day and full month, e.g.
     * "5 March" in an English locale. Any periods the locale puts into month abbreviations are
     * stripped from the result.
     */
    private String formatDate(long paidUntil) {
        Date date = new Date(paidUntil);
        boolean isDateFromDifferentYear = date.getYear() != new Date().getYear();
        String pattern = isDateFromDifferentYear ? "d MMM yyyy" : "d MMMM";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(date).replace(".", "");
    }

    @Override
    public void showNoSubscription() {
        // When the activity is missing or does not implement the listener, the event is dropped.
        SubscriptionFragmentListener listener = getListener();
        if (listener != null) {
            listener.onNoSubscription();
        }
    }

    @Override
    public void onAnotherSubscription() {
        SubscriptionFragmentListener listener = getListener();
        if (listener != null) {
            listener.onAnotherSubscription();
        }
    }

    @Override
    public void onSubscriptionSettings() {
        SubscriptionFragmentListener listener = getListener();
        if (listener != null) {
            listener.onSubscriptionSettings();
        }
    }

    @Nullable
    private SubscriptionFragmentListener getListener() {
        FragmentActivity activity = getActivity();
        return activity instanceof SubscriptionFragmentListener ? (SubscriptionFragmentListener) activity : null;
    }

    /**
     * Implemented by the host activity to take over navigation when there is no subscription, or
     * when a button asks for settings or another plan.
     */
    public interface SubscriptionFragmentListener {
        void onNoSubscription();

        void onSubscriptionSettings();

        void onAnotherSubscription();
    }

}
