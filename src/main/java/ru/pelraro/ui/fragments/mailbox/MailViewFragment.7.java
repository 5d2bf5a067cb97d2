package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Parcelable;
import android.print.PrintDocumentAdapter;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessRule2;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.ValueHandler;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.EditOperationFactory;
import ru.pelraro.logic.content.impl.MarkNoSpamOperation;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ActionResultDialog;
import ru.pelraro.ui.dialogs.BaseDialogFragment;
import ru.pelraro.ui.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.MoveCompleteDialog;
import ru.pelraro.ui.dialogs.UndoListenerFabric;
import ru.pelraro.ui.dialogs.UndoListenerMailViewFabric;
import ru.pelraro.ui.dialogs.UnsubscribeCompleteDialog;
import ru.pelraro.ui.dkim.DkimDelegate;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.OperationConfirmDialog;
import ru.pelraro.ui.fragments.adapter.AdvertisingView;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.ClickableAttachAdapter;
import ru.pelraro.ui.fragments.adapter.MultiProviderBannerBinder;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.action.PlaybackControls;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.view.AddressViewModel;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.dialog.CustomTimeDialog;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.print.MessagePrinter;
import ru.pelraro.util.print.MessageSaver;
import ru.pelraro.util.print.PrintHelper;
import ru.pelraro.util.reporter.DefaultAppReporter;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, ClickableAttachAdapter.PositionListener, SmartReplyAdapter.SuggestionClickListener, AmpBridge.ContentLoadedListener, LoadSmartReplyEvent.SmartReplyListener, MailFooterState.FooterActions, PlaybackControls, MailboxActionCallbacks, MessageContentView, FooterContainer.Callback, CounterListener, PromoteMenuPresenter.PromoteMenuView, MainThreadCallback, BubblePopupWindow.BubbleListener, WebViewLoggingInterface.ErrorListener, CustomTimeDialog.DialogListener {
    private static final Log LOG = Log.getLog(MailViewFragment.class);

    private MailApplication application;

    private ContentHoldWatcher folderContentWatcher;

    private boolean isRefreshing = false;

    private HeaderInfo headerInfo;

    private boolean ampMode;

    private FooterContainer<FooterSections> footerSections;
    private AdBannerHolder adBannerHolder;

    @NonNull
    private Map<String, List<String>> headers = Collections.emptyMap();

    private ToggleButton toggleButton;
    private TextView titleView;
    private DkimDelegate actionHelper;

    private CheckableImageView actionCheckbox;

    private SlideController adLoader;

    private RelativeLayout contentLayout;
    private boolean hasPendingState;
    private boolean addContactPending = false;

    private ContextAware directoryCallback;
    private CommonDataManager dataManager;

    private PrintHelper analyticsLogger;
    private String accountName;
    @Nullable
    private AnalyticsEventListener analyticsListener;
    @Nullable
    private MailMessageContent messageContent;

    private static class AdBannerHolder {
        @NonNull
        private final PublisherAdView adView;
        @NonNull
        private final ViewGroup container;

        AdBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
            // Inflating with a null parent drops the root's layout params from XML; whoever adds
            // the container supplies them.
            this.container = (ViewGroup) LayoutInflater.from(context).inflate(com.my.mail.R.layout.google_dfp_banner_container, null);
            layoutAdView();
        }

        private void layoutAdView() {
            // The ad fills the width and wraps its height inside the container.
            ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(lp);
            container.addView(adView);
        }

        ViewGroup getContainer() {
            return container;
        }

        PublisherAdView getAdView() {
            return adView;
        }
    }

    private class ContactClickListener implements View.OnClickListener {

        private final AddressViewModel contact;

        private ContactClickListener(AddressViewModel contact) {
            this.contact = contact;
        }

        @Override
        @Analytics
        public void onClick(View v) {
            openContactInfo(contact);
            ContextWrapper activity;
            // When the fragment is detached, a bare AnalyticsContext stands in for the activity.
            // The instanceof check further down then suppresses the event, so nothing is logged
            // without an attached activity.
            if (isAdded()) {
                activity = getActivity();
            } else {
                activity = new AnalyticsContext();
            }
            // LinkedHashMap keeps the parameters in insertion order when they are passed to the
            // logger.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", String.valueOf("contactTap"));
            if (!(activity instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(activity).logEvent("Message_Action", params);
            }
        }
    }

    @Analytics
    private void showMarkSpamDialog() {
        CheckSenderInAddressBookCompleteDialog dialog = CheckSenderInAddressBookCompleteDialog.newInstanceWithRemoveFlag(createEditorFactory(), isUnsubscribeAllowed(), new MailsUndoStringProvider(1), createUndoListener().getForFolder(950L));
        dialog.setRequestCode(RequestCode.SPAM_DIALOG);

        // commitAllowingStateLoss lets the dialog be added even after state was saved; in that
        // case it can be lost on recreation.
        getFragmentManager()
                .beginTransaction().add(dialog, "MarkSpam")
                .commitAllowingStateLoss();
        // Analytics are only sent while the fragment is attached to an activity
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        // The short params carry only Action and Thread. The extended params also add message id
        // and account, and both are logged under the same event name.
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("MarkSpam");
        extendedParams.put("Action", action);
        params.put("Action", action);
        // Thread reports the user's thread setting, not whether this particular view is a thread
        // view.
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    @Analytics
    private void showNotSpamDialog() {
        MailsUndoStringProvider undoStringProvider = new MailsUndoStringProvider(1);
        // This uses the activity's support fragment manager rather than getFragmentManager.
        // getActivity() must be non-null here, because it is called before the isAdded check
        // below.
        MarkNoSpamOperation operation = new MarkNoSpamOperation.MarkNoSpamFactory()
                .setSource(getContentSource())
                .setEditorFactory(createEditorFactory())
                .setUndoProvider(undoStringProvider)
                .setUndoListener(createUndoListener().getNotSpamListener())
                .setRequestCode(RequestCode.NO_SPAM_DIALOG)
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .build();
        // The operation starts before analytics are logged, so a failure in start skips the event.
        operation.start();
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("MarkNotSpam");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    @Analytics
    private void showArchiveDialog() {
        ActionResultDialog completeDlg = MoveCompleteDialog.newInstance(500009L, createEditorFactory(),
                new MailsUndoStringProvider(1), createUndoListener().getForFolder(500009L));
        completeDlg.setActionCode(EntityAction.ARCHIVE.getCode(EntityAction.Entity.MAIL));
        getFragmentManager()
                .beginTransaction().add(completeDlg, "MoveCompleteDialog")
                .commitAllowingStateLoss();
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("Archive");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    private Context getAppContext() {
        return application;
    }

    @Analytics
    private void printMessage() {
        // Content is loaded asynchronously. getActivity() is read when the result arrives, not
        // when printing was requested.
        dataManager.requestMessageContent(getMailMessageId(), new ValueHandler() {
            @Override
            protected MailContentApi.ContentResultCallback createCallback() {
                return new MailContentApi.ContentResultCallback() {
                    @Override
                    public void onResult(MailMessageContent content) {
                        new MessagePrinter(application, content).print(getActivity());
                    }
                };
            }
        });
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("Print");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    @Analytics
    public void showUnsubscribeDialog() {
        BaseDialogFragment dlg = createUnsubscribeDialog(createEditorFactory());
        dlg.setActionCode(EntityAction.UNSUBSCRIBE.getCode(EntityAction.Entity.MAIL));
        getFragmentManager()
                .beginTransaction().add(dlg, "UnsubscribeCompleteDialog")
                .commitAllowingStateLoss();
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("Unsubscribe");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    private BaseDialogFragment createUnsubscribeDialog(EditorFactory editorFactory) {
        // The confirm dialog is used only when unsubscribe is enabled in the configuration and the
        // access check passes for the current newsletter state. Otherwise the simpler complete
        // dialog is shown.
        if (isUnsubscribeAllowed() && canUseNewsletterUnsubscribe(editorFactory)) {
            return OperationConfirmDialog.newInstance(new EditOperationFactory(editorFactory).createEditOperation(), getConfiguration().isRemoveEnabled(), getConfiguration().isSenderNamesEnabled());
        } else {
            return UnsubscribeCompleteDialog.newInstance(editorFactory);
        }
    }

    private boolean isUnsubscribeAllowed() {
        return ConfigurationProvider.getProvider(getContext()).getConfiguration().isUnsubscribeEnabled();
    }

    private boolean canUseNewsletterUnsubscribe(EditorFactory editorFactory) {
        // The access rule is checked against the context paired with whether the edited items
        // include newsletters.
        return dataManager.checkAccess(AccessRule2.CONTEXT_AND_FLAG_V,
                new AccessRule2.ContextAndFlag[]{new AccessRule2.ContextAndFlag(getContext(), editorFactory.hasNewsletters())});
    }

    private EditorFactory createEditorFactory() {
        // Thread view edits the whole thread by its id across the current folder ids. Otherwise
        // only this single message id is edited.
        if (isThreadView()) {
            EditOperationContextImpl opContext = new EditOperationContextImpl(getFolderIds(), isNewsletter());
            return new EditorFactory.ThreadEditorFactory(new String[]{getThreadId()}, opContext);
        } else {
            EditOperationContextImpl opContext = new EditOperationContextImpl(isNewsletter());
            return new EditorFactory.MailsEditorFactory(getMailMessageId(), opContext);
        }
    }

    private boolean isThreadView() {
        boolean threadMode = headerInfo != null && !headerInfo.isComparableWithMailMessage();
        // Thread mode needs headerInfo to be present and not comparable with a single mail
        // message. Even then, a header holding several messages is not treated as a thread view. A
        // null headerInfo always gives false.
        return threadMode && !headerInfo.hasMultipleMessages();
    }

    private boolean isValidDirectory(File directory) {
        return directory.exists() && directory.isDirectory();
    }

    private void saveMessageToDirectory() {
        AppFileStore fileStore = AppFileStore.from(getAppContext());
        File directory = fileStore.getDirectory();
        // mkdir is tried only when the path is not already a usable directory. It creates just the
        // last path segment, so a missing parent still leaves the directory invalid.
        if (!isValidDirectory(directory) && !directory.mkdir()) {
            LOG.w("Cant create directory " + directory);
        }

        // The directory is checked again instead of trusting the mkdir result. This also covers a
        // path that exists as a plain file, which mkdir cannot replace.
        if (isValidDirectory(directory)) {
            dataManager.requestMessageContent(getMailMessageId(), new ValueHandler() {
                @Override
                protected MailContentApi.ContentResultCallback createCallback() {
                    return new MailContentApi.ContentResultCallback() {
                        @Override
                        public void onResult(MailMessageContent content) {
                            // Saving starts only after the message content has been loaded
                            // asynchronously. The result is reported through directoryCallback.
                            new MessageSaver(application, content).save(directoryCallback);
                        }
                    };
                }
            });
        } else {
            // When the directory cannot be used, the failure is logged and also sent as an app
            // report with the path in its message.
            String path = directory.getAbsolutePath();
            LOG.e(path + " - directory not exist");
            String message = getAppContext().getString(com.my.mail.R.string.directory_not_exist, path);
            DefaultAppReporter.from(getContext()).createBuilder().setMessage(message).withDetails().send();
        }
    }

    private UndoListenerFabric createUndoListener() {
        return new UndoListenerMailViewFabric();
    }

    private void initMailLoader() {
        // All three loader methods must use the same loader id, or isLoaderActive would look at a
        // different loader than the one being started.
        getLoaderManager().initLoader(7, null, this);
    }

    private void restartMailLoader() {
        getLoaderManager().restartLoader(7, null, this);
    }

    private boolean isLoaderActive() {
        Loader loader = getLoaderManager().getLoader(7);
        return loader != null;
    }

    public void startPrint(PrintDocumentAdapter adapter) {
        // The print helper is stored first, so that the restarted loader's callbacks can use it.
        // restartLoader discards any previous load, unlike initLoader.
        analyticsLogger = new PrintHelper(getActivity(), adapter);
        restartMailLoader();
    }

    public boolean hasMultipleRecipients() {
        // Checking for null first avoids a NullPointerException when content has not loaded yet.
        // Exactly one recipient counts as not multiple.
        return getMessageContent() != null && getMessageContent().getRecipientsCount() > 1;
    }

    @Keep
    private boolean isThreadEnabled() {
        return SettingsActivity.isThreadEnabled(getActivity());
    }

    private boolean isSmartReplyAvailable() {
        return footerSections.containsFooter(FooterSections.SMART_REPLY);
    }

    private boolean isSmartReplyVisible() {
        // The footer must offer smart reply, content must be loaded, and the content must be at
        // the smart-reply stage.
        return isSmartReplyAvailable()
                && messageContent != null
                && messageContent.isSmartReplyStage();
    }

    private boolean wasSmartReplyShown() {
        // The listener null check comes first through short-circuiting. headerInfo is then
        // dereferenced, so it must be set whenever smart reply is available and a listener exists.
        return isSmartReplyAvailable() && (analyticsListener != null) && analyticsListener
                .isEventHappened(AnalyticEventId.MESSAGE_VIEW_SMART_REPLY_SHOWN, headerInfo.getMailMessageId());
    }

    @Analytics
    public void replyToSender() {
        // The "reply without smart reply" event is recorded before the compose screen opens. It
        // also fires when smart reply was never shown, in which case beenViewed is false.
        trackReplyWithoutSmartReply(wasSmartReplyShown());
        Intent intent = WriteActivity.createIntentForAction(getString(com.my.mail.R.string.action_reply));
        intent.putExtra("reply_all", false);
        // false is passed to the smart reply parameter builder for both reply and reply-all.
        intent.putExtra("extra_smart_reply_params", (Parcelable) buildSmartReplyParams(false));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("Reply");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    @Analytics
    public void replyToAll() {
        trackReplyWithoutSmartReply(wasSmartReplyShown());
        Intent intent = WriteActivity.createIntentForAction(getString(com.my.mail.R.string.action_reply));
        intent.putExtra("reply_all", true);
        // Unlike a single reply, reply-all also passes the folder the user came from.
        intent.putExtra("previous_folder", getFolderId());
        intent.putExtra("extra_smart_reply_params", (Parcelable) buildSmartReplyParams(false));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("replyAll");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    @Analytics
    private void trackReplyWithoutSmartReply(boolean wasSmartReplyShown) {
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        // stage tells whether smart reply is visible now; beenViewed tells whether it was shown
        // earlier for this message.
        params.put("stage", String.valueOf(isSmartReplyVisible()));
        params.put("beenViewed", String.valueOf(wasSmartReplyShown));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(activity).logEvent("ReplyWithoutSmartReply_Action", params);
        }
    }

    @Analytics
    public void forwardMail() {
        Intent intent = WriteActivity.createIntentForAction(getString(com.my.mail.R.string.action_forward));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("Forward");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    @Analytics
    public void redirectMail() {
        Intent intent = WriteActivity.createIntentForAction(getString(com.my.mail.R.string.action_redirect));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> extendedParams = new LinkedHashMap<>();
        String action = String.valueOf("Redirect");
        extendedParams.put("Action", action);
        params.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        extendedParams.put("Thread", thread);
        params.put("Thread", thread);
        extendedParams.put("message_id", String.valueOf(getMailMessageId()));
        extendedParams.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(activity);
            logger.logEvent("Message_Action", params);
            logger.logExtendedEvent("Message_Action", extendedParams);
        }
    }

    private NewMailParameters createNewMailParameters() {
        return new NewMailParameters.Builder().setHeaderInfo(getHeaderInfo()).build();
    }

    private class PlateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }


    private static class AdScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private AdvertisingView.ActionListener listener;

        AdScrollListener(@NonNull AdvertisingView.ActionListener listener) {

            this.listener = listener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int x, int y) {
            listener.onAction();
            // Returning LISTENING keeps the listener registered, so onAction fires on every scroll
            // event, not just the first one.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }


    static class BannerAnalyticsProvider implements Formatter<String> {

        private final boolean hidden;

        BannerAnalyticsProvider(Boolean showed) {
            // The constructor takes a boxed Boolean, so passing null throws on unboxing.
            this.hidden = !showed;
        }

        public boolean isHidden() {
            return hidden;
        }

        @Override
        public String format(String data) {
            // The same label is returned for any input.
            return "banner";
        }
    }

    private class BannerRectProvider extends BannerScrollListener {

        BannerRectProvider(Context context, AdLocation.Type adLocationType, MultiProviderBannerBinder adapter) {
            super(context, adLocationType, adapter);
        }

        @Override
        void onBannerVisible(BannersAdapter.BannerHolder holder, RectF boundRect) {
            // The rectangle is written into the caller's boundRect rather than returned, so the
            // caller's instance is reused on every visibility check.
            int containerHeight = messageContainer.getHeight();
            // The banner's top edge is its bottom minus its own height, clamped into
            // 0..containerHeight. With contentRoot bottom 1200, banner height 300 and container
            // height 1000, the top is min(900, 1000) = 900 and the bottom is min(1200, 1000) =
            // 1000, so only the visible 100 px strip is reported.
            final int top = Math.max(0, Math.min(contentRoot.getBottom() - holder.itemView.getHeight(), containerHeight));
            final int right = contentRoot.getRight();
            final int left = contentRoot.getLeft();
            // The bottom is clamped the same way, so the rectangle never reaches outside the
            // message container, and a negative bottom collapses to 0.
            final int bottom = Math.max(0, Math.min(contentRoot.getBottom(), containerHeight));
            boundRect.set(left, top, right, bottom);
        }
    }

    private class SaveAttachListener implements SaveTarget {
        private final AttachInformation attachInfo;

        SaveAttachListener(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void handle(String path) {
            // This requires messageContent to be set when the save path is chosen, because its id
            // is read here without a null check.
            getAccessProvider().executeWithoutDetach(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), accountName, path));
        }
    }

    private class LoadBodyImageCallback implements SaveTarget {
        private final String imageUrl;

        public LoadBodyImageCallback(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void handle(String path) {
            // Every body image is saved under the same file name inside the chosen directory.
            String filePath = path + '/' + "attach.png";
            getAccessProvider().executeWithoutDetach(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, filePath));
        }
    }

    private class ScrollStateChecker implements SlideController.Condition2 {

        @Override
        public boolean isSatisfied() {
            // && binds tighter than ||, so this reads as "not the current fragment, or (neither
            // above the toolbar nor at the bottom)". A fragment that is not current always
            // satisfies the condition, whatever its scroll position.
            return !isCurrentFragment() || !isAboveToolbar() && !isAtBottom();
        }

        public boolean isAboveToolbar() {
            // "Above toolbar" means scrolled less than one toolbar minimum height from the top.
            return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
        }

        private int getToolbarMinHeight(Context context) {
            return context.getResources().getDimensionPixelSize(com.my.mail.R.dimen.toolbar_min_height);
        }

        public boolean isAtBottom() {
            // "At bottom" means within one toolbar height of the maximum scroll. With max scroll
            // 2000 and toolbar minimum height 150, any scroll position above 1850 counts as at the
            // bottom.
            return (messageContainer.getMaxScrollContainerY() - getToolbarMinHeight(messageContainer.getContext())) < messageContainer.getScrollContainerY();
        }
    }
}
