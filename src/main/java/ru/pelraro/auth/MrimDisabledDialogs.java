/*
 * Builds the alert shown when an account is blocked. The dialog body states the account's email
 * with the address highlighted, and its single Unblock button opens an unblock page for that
 * email. createDialog assembles the dialog from createContentView, which uses createMessage for
 * the styled text. UnblockClickListener keeps the context and email it needs when the button is
 * pressed.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.resources.R;
import ru.pelraro.uikit.dialog.AlertDialogBuilder;
import ru.pelraro.uikit.view.FontTextView;

public class MrimDisabledDialogs {

    public static AlertDialogBuilder createDialog(
            Context context,
            String email) {
        // Passing 0 as the title gives the dialog no title text, so the custom view carries the
        // whole message.
        return new AlertDialogBuilder.Builder(context)
        .setTitle(0)
        .setView(createContentView(context, email))
        .setPositiveButton(context.getString(R.string.unblock), new UnblockClickListener(context, email))
        .create();
    }

    /**
     * Inflated with a null parent because the dialog builder, not a view group, attaches this
     * view.
     */
    private static View createContentView(Context context, String email) {
        View result = LayoutInflater.from(context).inflate(R.layout.mrim_disabled_dialog, null);
        FontTextView description = (FontTextView) result.findViewById(R.id.description);
        description.setFormattingEnabled(true);
        description.setText(createMessage(context, email));
        return result;
    }

    /**
     * Formats the message with the email, then colors the first place the email appears in it. For
     * example, if the email starts at index 10 and is 12 characters long, the span covers indices
     * 10 up to 22. EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge uncolored.
     */
    private static Spannable createMessage(Context context, String email) {
        String message = context.getString(R.string.mrim_disabled_message, email);
        SpannableString result = new SpannableString(message);
        int startEmailIndex = message.indexOf(email);
        result.setSpan(
                new ForegroundColorSpan(
                        ContextCompat.getColor(context, R.color.mrim_disabled_email)),
                startEmailIndex, startEmailIndex + email.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }


    private static class UnblockClickListener implements DialogInterface.OnClickListener {

        private final Context context;
        private final String email;

        private UnblockClickListener(Context context, String email) {
            this.context = context;
            this.email = email;
        }

        @Override
        @Analytics
        public void onClick(DialogInterface dialog, int which) {
            // The URL template is filled with the email and the locale's string form, so the page
            // can be keyed to both the account and the user's language.
            String link = getContext().getString(
                    R.string.mrim_unblock_url,
                    email,
                    String.valueOf(getContext().getResources().getConfiguration().locale));
            // An empty formatted string skips the browser launch; the analytics event below is
            // still logged either way.
            if (!TextUtils.isEmpty(link)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                getContext().startActivity(intent);
            }
            Context analyticsContext = getContext();
            Map<String, String> parameters = new LinkedHashMap<>();
            parameters.put("Action", String.valueOf("Unblock"));
            // An AnalyticsContext is treated as a placeholder, so the event is logged only through
            // a real context.
            if (!(analyticsContext instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(analyticsContext).logEvent("MrimDisabled_Action", parameters);
            }
        }

        private Context getContext() {
            return context;
        }
    }
}
