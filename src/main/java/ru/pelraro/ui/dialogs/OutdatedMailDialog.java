/*
 * Asks the user whether to send or to discard mails whose sending has become outdated. The count
 * comes from the arguments and the period from the configuration, and both fill a pluralised
 * message. Each button calls the matching SendMailService method, dismisses the dialog and logs an
 * "OutdateSendingConfirmation_Action" event with the action "send" or "discard".
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.uikit.dialog.AlertDialogBuilder;

public class OutdatedMailDialog extends BaseDialogFragment {

    public static OutdatedMailDialog newInstance(int numberOfOutdatedLetters) {
        OutdatedMailDialog fragment = new OutdatedMailDialog();
        Bundle args = new Bundle();
        // Create the dialog through newInstance so getOutdatedCount finds this key; a missing key
        // reads as 0.
        args.putInt("extra_outdated_mails_count", numberOfOutdatedLetters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside touches do not close the dialog, so one of the two buttons must
        // be chosen.
        setCancelable(false);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getContext());
        return builder.setTitle(R.string.outdated_mail_sending)
                .setMessage(buildMessage())
                .setPositiveButton(R.string.send_outdated, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendOutdatedMails();
                    }
                })
                .setNegativeButton(R.string.delete_outdated, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        discardOutdatedMails();
                    }
                })
                .create().getDialog();
    }

    @Analytics
    private void sendOutdatedMails() {
        SendMailService.sendOutdatedMails(getContext());
        dismiss();
        // Evaluated after dismiss: the event is logged only if the fragment still reports isAdded,
        // otherwise the placeholder context makes the check below skip it.
        ContextWrapper activity = isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", String.valueOf("send"));

        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(activity).logEvent("OutdateSendingConfirmation_Action", params);
        }
    }

    @Analytics
    private void discardOutdatedMails() {
        SendMailService.discardOutdatedMails(getContext());
        dismiss();
        ContextWrapper activity = isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", String.valueOf("discard"));

        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(activity).logEvent("OutdateSendingConfirmation_Action", params);
        }
    }

    private int getOutdatedCount() {
        return getArguments().getInt("extra_outdated_mails_count");
    }

    private int getOutdatedDays() {
        Configuration configuration = ConfigurationProvider.getProvider(getContext()).getConfiguration();
        // The configured period is in seconds, and toDays truncates: 259200 s gives 3 days, and
        // 100000 s gives 1.
        final long days = TimeUnit.SECONDS.toDays(configuration.getOutdatedMailPeriod());
        // Narrowed to int for the plural lookup.
        return (int) days;
    }

    private String buildMessage() {
        int outdatedCount = getOutdatedCount();
        int outdatedDays = getOutdatedDays();
        // The count both selects the plural form and fills its placeholder.
        String mails = getResources().getQuantityString(R.plurals.outdated_mail_sendings,
                outdatedCount, outdatedCount);
        String days = getResources().getQuantityString(R.plurals.outdated_days, outdatedDays, outdatedDays);
        // Joins the parts as the mail phrase, a space, the day phrase and a closing period.
        return new StringBuilder().append(mails).append(" ")
                .append(days).append(".").toString();
    }
}
