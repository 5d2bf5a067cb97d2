/*
 * Builds one HTML page from a message (title, non-empty headers, date, then the best body it has)
 * and loads it into a fresh WebView. print() waits for the page to finish and hands the WebView's
 * print adapter to PrintManager under the subject as job name. load and buildPage also serve
 * callers that bring their own client instead of printing.
 */
package ru.pelraro.util.print;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.print.PrintManager;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.my.mail.R;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.util.DateFormatter;

/**
 * Prints a message through the system print service: its headers (subject, sender, recipients,
 * date) over its body, laid out by an off-screen WebView.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MessagePrinter {

    /**
     * Relative links such as the logo resolve against the app's assets folder.
     */
    private static final String BASE_URL = "file:///android_asset/";

    /**
     * The page being laid out; a WebView that nothing holds could be collected before it has
     * finished loading.
     */
    private static WebView sPendingPage;

    private final Context context;
    private final MailMessageContent content;

    public MessagePrinter(Context context, MailMessageContent content) {
        this.context = context;
        this.content = content;
    }

    public void print(final Activity activity) {
        // Without an activity there is no PrintManager to reach, so nothing is laid out.
        if (activity == null) {
            return;
        }
        load(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                if (printManager != null) {
                    String jobName = getJobName();
                    printManager.print(jobName, view.createPrintDocumentAdapter(jobName), null);
                }
                // The page has been handed over, so the static hold on it is released.
                sPendingPage = null;
            }
        });
    }

    /**
     * Lays the message page out in a new WebView whose loading the client follows.
     */
    void load(WebViewClient client) {
        WebView webView = new WebView(context);
        webView.setWebViewClient(client);
        // Only the latest page is held, so a second load before the first finishes replaces it.
        sPendingPage = webView;
        webView.loadDataWithBaseURL(BASE_URL, buildPage(), "text/html", "UTF-8", null);
    }

    String getJobName() {
        String subject = content.getSubject();
        // A null or empty subject gives the resource text for a message without subject.
        return TextUtils.isEmpty(subject) ? context.getString(R.string.mailbox_mailmessage_empty_subject) : subject;
    }

    String buildPage() {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        page.append("<img src=\"print_logo.png\"/>");
        page.append("<h2>").append(escape(getJobName())).append("</h2>");
        appendHeader(page, context.getString(R.string.mailbox_from), content.getFromFull());
        appendHeader(page, context.getString(R.string.mailbox_to), content.getTo());
        appendHeader(page, context.getString(R.string.mailbox_cc), content.getCC());
        page.append("<p>").append(escape(DateFormatter.format(content.getFullDate()))).append("</p><hr/>");
        String body = content.getFormattedBodyHtml();
        // Body order: formatted HTML, then raw HTML, then the plain text escaped inside pre; with
        // none of them the page ends after the rule.
        if (TextUtils.isEmpty(body)) {
            body = content.getBodyHTML();
        }
        if (TextUtils.isEmpty(body) && content.getBodyPlain() != null) {
            body = "<pre>" + escape(content.getBodyPlain()) + "</pre>";
        }
        page.append(body == null ? "" : body);
        return page.append("</body></html>").toString();
    }

    private static void appendHeader(StringBuilder page, String label, String value) {
        // Null or empty values leave their header line out.
        if (!TextUtils.isEmpty(value)) {
            page.append("<p><b>").append(escape(label)).append(":</b> ").append(escape(value)).append("</p>");
        }
    }

    private static String escape(String text) {
        // escapeHtml turns characters such as <, > and & into entities, so header text shows as
        // written.
        return Html.escapeHtml(text);
    }
}
