/*
 * Base reading screen that records message-view analytics and keeps the current header state
 * across recreation. It restores that state in onCreate from the saved bundle or the launch
 * intent, and saves it under the same key. A private listener is attached to the mail view
 * fragment while the activity is resumed and remembers, per event id, the mail for which an event
 * was already handled, so each event fires once per message. trackMessageView clears the states of
 * other mails, gathers header, folder and fragment facts into two ordered maps and logs them under
 * "Message_View".
 */
package ru.pelraro.ui.readmail;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.event.RefreshFolderEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.AccessActivity;
import ru.pelraro.ui.HeaderInfoState;
import ru.pelraro.ui.MailViewProvider;
import ru.pelraro.ui.fragments.mailbox.AnalyticEventId;
import ru.pelraro.ui.fragments.mailbox.ContextAware;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public abstract class ReadAnalyticsActivity extends AccessActivity implements MailViewProvider {

    /**
     * One listener lives as long as the activity; its handled-event map survives fragment
     * re-attachment between resume and pause.
     */
    private final AnalyticsEventListener analyticsListener = new AnalyticsEventListener();

    private HeaderInfoState currentHeaderState;

    protected abstract HeaderInfo getHeaderInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent extra, so a recreated activity keeps the header it had
        // rather than the one it was launched with.
        if (savedInstanceState != null) {
            setCurrentHeaderState((HeaderInfoState) savedInstanceState.getParcelable("current_header_state"));
        } else {
            setCurrentHeaderState(getIntent().<HeaderInfoState>getParcelableExtra("current_header_state"));
        }
        analyticsListener.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MailViewFragment fragment = getMailViewFragment();
        // The fragment may be absent here, so attaching is skipped; onPause detaches with null so
        // the fragment does not report events while the activity is paused.
        if (fragment != null) {
            fragment.setAnalyticsListener(analyticsListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MailViewFragment fragment = getMailViewFragment();
        if (fragment != null) {
            fragment.setAnalyticsListener(null);
        }
    }

    public HeaderInfoState getCurrentHeaderState() {
        return currentHeaderState;
    }

    public void setCurrentHeaderState(HeaderInfoState currentHeaderState) {
        this.currentHeaderState = currentHeaderState;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("current_header_state", currentHeaderState);
    }

    @Analytics
    protected void trackMessageView() {
        String currentMailId = getHeaderInfo().getMailMessageId();
        // Reset only clears entries stored for another mail, so events already handled for this
        // mail stay handled and do not fire twice when the same message is viewed again.
        analyticsListener.resetAnalyticsEventState(AnalyticEventId.MESSAGE_VIEW_SCROLL, currentMailId);
        analyticsListener.resetAnalyticsEventState(AnalyticEventId.MESSAGE_VIEW_SMART_REPLY_SHOWN, currentMailId);
        analyticsListener.resetAnalyticsEventState(AnalyticEventId.MESSAGE_VIEW_REMINDER_SHOWN, currentMailId);

        MailViewFragment fragment = getMailViewFragment();
        fragment.setAnalyticsListener(analyticsListener);
        // Two maps are built in insertion order: args go to logEvent, and details, which also
        // carry message_id and account, go to logEventDetails.
        Map<String, String> details = new LinkedHashMap<>();
        Map<String, String> args = new LinkedHashMap<>();
        String from_push = String.valueOf(isLaunchFromPush());
        details.put("fromPush", from_push);
        args.put("fromPush", from_push);
        CurrentHeaderTracker currentHeaderTracker = new CurrentHeaderTracker();
        // A new tracker per call, because format sets its null flag and never clears it.
        String currentHeader = String.valueOf(currentHeaderTracker.format(getHeaderInfo()));
        details.put("currentHeader", currentHeader);
        args.put("currentHeader", currentHeader);
        boolean currentHeaderNull = currentHeaderTracker.isCurrentHeaderNull();
        boolean headerRead = isCurrentHeaderRead();
        String read = String.valueOf(headerRead);
        details.put("read", read);
        args.put("read", read);
        // String.valueOf on a null name gives the four-character string "null", so a missing
        // fragment or content is logged as "null" rather than dropped.
        String messageType = String.valueOf(getTrustedUrlName());
        details.put("messageType", messageType);
        args.put("messageType", messageType);
        String message_id = getCurrentMailIdOrEmpty();
        details.put("message_id", String.valueOf(message_id));
        String account = getCurrentAccount();
        details.put("account", String.valueOf(account));
        String folder = getMailFolderCategory();
        details.put("folder", String.valueOf(folder));
        args.put("folder", folder);
        String category = getMailCategory();
        details.put("category", String.valueOf(category));
        args.put("category", category);
        String mail_category = String.valueOf(getCurrentMessageCategory());
        details.put("mail_category", mail_category);
        args.put("mail_category", mail_category);
        String amp = String.valueOf(isAMP());
        details.put("isAMP", String.valueOf(amp));
        args.put("isAMP", amp);
        // the event is sent only when a current header is present
        if (!((android.content.Context) this instanceof AnalyticsContext) && !currentHeaderNull) {
            AnalyticsLogger analyticsLogger = AnalyticsLoggers.getLogger(this);
            String str = "Message_View";
            analyticsLogger.logEvent(str, args);
            analyticsLogger.logEventDetails(str, details);
        }
    }

    public String getCurrentMailId() {
        HeaderInfo headerInfo = getHeaderInfo();
        return headerInfo == null ? null : headerInfo.getMailMessageId();
    }

    @Keep
    private String getCurrentMessageCategory() {
        HeaderInfo headerInfo = getHeaderInfo();
        String category = "";
        if (headerInfo != null) {
            // Any header whose category has no transaction info reports an empty category, as does
            // a missing header.
            MailItemTransactionCategory.TransactionInfo transactionInfo = headerInfo.getMailCategory().getTransactionInfo();
            if (transactionInfo != null) {
                category = transactionInfo.getName();
            }
        }
        return category;
    }

    @Keep
    public String getCurrentMailIdOrEmpty() {
        String mailId = getCurrentMailId();
        if (mailId == null) {
            mailId = "";
        }
        return mailId;
    }

    @Keep
    public String getCurrentAccount() {
        HeaderInfo headerInfo = getHeaderInfo();
        return headerInfo == null ? "" : headerInfo.getAccountName();
    }

    @Keep
    private String getMailFolderCategory() {
        // Throws if no header is loaded, because getHeaderInfo() is used here without a null
        // check.
        long folderId = getHeaderInfo().getFolderId();
        String result = "other";
        // With threads enabled the result is "threadmetathread" for a meta folder and "thread"
        // otherwise; without threads an incoming folder gives "inbox", a meta folder "metathread",
        // and anything else "other". Incoming is tested before meta, so a folder matching both
        // reports "inbox".
        if (ThreadPreferenceActivity.isThreadsEnabled(this, getCommonDataManager().getMailboxContext())) {
            return MailBoxFolder.isMetaFolder(folderId) ? "threadmetathread" : "thread";
        } else {
            if (MailBoxFolder.isIncoming(folderId)) {
                return "inbox";
            }
            if (MailBoxFolder.isMetaFolder(folderId)) {
                return "metathread";
            }
            return result;
        }
    }

    @Keep
    private String getMailCategory() {
        long folderId = getHeaderInfo().getFolderId();
        // The checks run in order and the first match wins: social, then discounts, then lists,
        // else "notSpecified".
        if (MailBoxFolder.isSocials(folderId)) {
            return "social";
        }
        if (MailBoxFolder.isDiscounts(folderId)) {
            return "discounts";
        }
        if (MailBoxFolder.isMailings(folderId)) {
            return "lists";
        }
        return "notSpecified";
    }

    @Keep
    private String getTrustedUrlName() {
        MailViewFragment fragment = getMailViewFragment();
        // Both the fragment and its message content are checked, so a screen still loading content
        // yields null.
        if (fragment == null || fragment.getMessageContent() == null) {
            return null;
        }
        return fragment.getMessageContent().getTrustedUrlName();
    }

    @Keep
    protected boolean isCurrentHeaderRead() {
        HeaderInfo headerInfo = getHeaderInfo();
        // A missing header counts as unread; otherwise read means the header is not marked new.
        return headerInfo == null ? false : !headerInfo.isNew();
    }

    @Keep
    private boolean isAMP() {
        MailViewFragment fragment = getMailViewFragment();
        // Reports the fragment's isPlateMenuShown flag, and false when no fragment is present.
        return fragment == null ? false : fragment.isPlateMenuShown();
    }

    @Override
    public void showFolderLogin(MailBoxFolder folder) {
        // Routes a folder login request as a RefreshFolderEvent through the access event
        // mechanism, tied to the accessor fragment.
        sendAccessEvent(new RefreshFolderEvent(getAccessorFragment(), folder));
    }

    private static class AnalyticsEventListener implements ru.pelraro.ui.fragments.mailbox.AnalyticsEventListener {

        private static final long serialVersionUID = -6841933225888606617L;

        /**
         * Maps each event id to the last event argument it was handled for, usually a mail id.
         */
        private Map<AnalyticEventId, String> mHandledAnalyticsEvents = new HashMap<AnalyticEventId, String>();

        /**
         * Transient, so Java serialization skips the activity and a deserialized listener has it
         * null until setActivity is called; while null, no events are attached.
         */
        private transient ReadAnalyticsActivity activity;

        @Override
        public void onAnalyticsEvent(AnalyticEventId eventId, ContextAware track, String eventArg) {
            String eventWatchState = mHandledAnalyticsEvents.get(eventId);
            // An event is handled only with an activity, a non-null argument and an argument
            // different from the stored one; for example scroll for "m1" fires once, a second "m1"
            // is ignored, and "m2" fires again and replaces the entry.
            if (activity != null && eventArg != null && !TextUtils.equals(eventWatchState, eventArg)) {
                mHandledAnalyticsEvents.put(eventId, eventArg);
                track.attachContext(activity);
            }
        }

        @Override
        public void resetAnalyticsEventState(AnalyticEventId eventId, String eventArg) {
            String handledEventInfo = mHandledAnalyticsEvents.get(eventId);
            // The entry is removed only when it belongs to another argument: resetting with "m2"
            // clears a stored "m1", while resetting with "m1" keeps it.
            if (handledEventInfo != null && !TextUtils.equals(handledEventInfo, eventArg)) {
                mHandledAnalyticsEvents.remove(eventId);
            }
        }

        @Override
        public boolean isEventHappened(AnalyticEventId scrollEventId, String eventArg) {
            String eventWatchState = mHandledAnalyticsEvents.get(scrollEventId);
            // True only when the event was handled for exactly this argument.
            return eventWatchState != null && eventWatchState.equals(eventArg);
        }

        public ReadAnalyticsActivity getActivity() {
            return activity;
        }

        public void setActivity(ReadAnalyticsActivity activity) {
            this.activity = activity;
        }
    }

    public static class CurrentHeaderTracker implements Formatter<HeaderInfo> {
        private boolean currentHeaderNull;

        @Override
        public String format(HeaderInfo headerInfo) {
            if (headerInfo == null) {
                // Records that the header was null and returns an empty string; any non-null
                // header gives a fixed marker, never header data.
                currentHeaderNull = true;
                return "";
            } else {
                return "currentHeaderNotNull";
            }
        }

        public boolean isCurrentHeaderNull() {
            return currentHeaderNull;
        }
    }
}
