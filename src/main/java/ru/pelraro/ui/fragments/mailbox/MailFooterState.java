/*
 * Chooses what fills the footer of an opened mail: a contact card, an unsubscribe card or a blank
 * frame. Each constant's apply builds its view, wires card clicks back to FooterActions, and
 * places the view in the container's CARD or BLANK_FRAME section. The host supplies the card
 * factory and click handlers, so the constants hold no state of their own.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.FooterContact;
import ru.pelraro.logic.content.FooterAddress;
import ru.pelraro.utils.PhoneFormatter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailFooterState")
public enum MailFooterState {

    ADD_CONTACT {
        @Override
        @Analytics
        public void apply(Context context, String from, @Nullable FooterContact footerContact,
                          final MailFooterState.FooterActions actions, final FooterContainer<MailViewFragment.FooterSections> footerContainer) {
            // Without a contact, or when the contact's name is empty, no card is added, but the
            // analytics event below still runs.
            if (footerContact != null && !TextUtils.isEmpty(footerContact.getName())) {
                FooterAddress address = FooterAddress.of(footerContact);
                MailFooterView footer = actions.createFooterCard(address, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions.onAddContactClick();
                    }
                });

                // Each part that is present ends with a newline: the display name when it differs
                // from the email, then the about text, then the formatted phone.
                final StringBuilder description = new StringBuilder("");
                if (!TextUtils.equals(address.getEmail(), address.getDisplayName())) {
                    description.append(address.getDisplayName()).append("\n");
                }
                if (!TextUtils.isEmpty(footerContact.getAbout())) {
                    description.append(footerContact.getAbout()).append("\n");
                }
                if (!TextUtils.isEmpty(footerContact.getTelephone())) {
                    description.append(PhoneFormatter.format(footerContact.getTelephone())).append("\n");
                }

                // Drops the final newline. For display name Ann with a different email, no about
                // text and phone 123, the builder holds Ann, newline, formatted phone, newline,
                // and the result ends at the phone. With nothing appended the description is
                // empty.
                footer.setDescription(description.length() > 0 ? description.substring(0, description.length() - 1) : "");
                footer.setButtonText(footer.getResources().getString(R.string.add_to_contacts));
                footerContainer.addFooter(footer, MailViewFragment.FooterSections.CARD);
            }

            LinkedHashMap<String, String> data = new LinkedHashMap<>();
            // The view event is tracked with an empty parameter map, and only when the context is
            // not an AnalyticsContext.
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(context).track("AddContact_Dialogue_View", data);
            }
        }
    },
    UNSUBSCRIBE {
        @Override
        public void apply(Context context, String from, @Nullable FooterContact footerContact,
                          final FooterActions actions, final FooterContainer<MailViewFragment.FooterSections> footerContainer) {
            // The card is built from the raw sender string and, unlike ADD_CONTACT, is always
            // added.
            FooterAddress address = FooterAddress.parse(from);
            MailFooterView footer = actions.createFooterCard(address, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actions.onUnsubscribeClick();
                }
            });

            footer.setDescription(footer.getResources().getString(R.string.unsubscribe_description, address.getDisplayName()));
            footer.setButtonText(footer.getResources().getString(R.string.action_unsubscribe_label));
            footerContainer.addFooter(footer, MailViewFragment.FooterSections.CARD);
        }
    },
    DISABLED {
        @Override
        public void apply(Context context, String from, FooterContact footerContact,
                          FooterActions actions, FooterContainer<MailViewFragment.FooterSections> footerContainer) {
            // Inflated with no parent, so no layout params are taken from the container.
            View disabledFooter = LayoutInflater.from(context).inflate(R.layout.footer_blank, null);
            // Removing the CARD section first stops an earlier contact or unsubscribe card from
            // showing next to the blank frame.
            footerContainer.removeFooter(MailViewFragment.FooterSections.CARD);
            footerContainer.addFooter(disabledFooter, MailViewFragment.FooterSections.BLANK_FRAME);
        }
    };

    private static final Log LOG = Log.getLog(MailFooterState.class);

    public abstract void apply(Context context, String from, @Nullable FooterContact footerContact,
                               FooterActions actions, FooterContainer<MailViewFragment.FooterSections> footerContainer);

    /**
     * The host implements these: createFooterCard makes the card view with the given click
     * listener, and the two click methods run when the card buttons are pressed.
     */
    public interface FooterActions {

        MailFooterView createFooterCard(FooterAddress address, View.OnClickListener onClickListener);

        void onUnsubscribeClick();

        void onAddContactClick();
    }
}
