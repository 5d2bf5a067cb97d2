package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.chrometabs.ChromeTabsLauncher;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.impl.MoveFromTrashDialogCommand;
import ru.pelraro.logic.content.impl.MoveToTrashDialogCommand;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.plates.MuteNotificationPlate;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.actions.ActionHelper;
import ru.pelraro.ui.dialogs.BaseListDialog;
import ru.pelraro.ui.dialogs.DialogItems;
import ru.pelraro.ui.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.ui.dialogs.WebViewMenu;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AttachMoneyStateUpdater;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.MultiProviderBannerBinder;
import ru.pelraro.ui.fragments.adapter.PositionAdapter;
import ru.pelraro.ui.fragments.adapter.ScrollAwareAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewDelegate;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.reminder.LetterReminderFragmentView;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.uikit.dialog.CustomTimeDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.loading.LoaderParams;
import ru.pelraro.util.loading.SubjectLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.DefaultAppReporter;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, PositionAdapter.PositionListener,
        SmartReplyAdapter.SuggestionClickListener, AmpBridge.ContentLoadedListener,
        LoadSmartReplyEvent.SmartReplyListener, MailFooterState.FooterActions, PlaybackController.PlaybackControls,
        ImageLoaderHost, MessageContentView, FooterContainer.Callback, CounterListener,
        PromoteMenuController.PromoteMenuView, EmailContextActions, BubblePopupWindow.PopupListener,
        WebViewLoggingInterface.ErrorListener, CustomTimeDialog.TimeSelectedListener {

    private LetterView letterView;
    private LetterView letterView2;
    private View contentView;
    private View attachmentsView;
    private TextView titleView;
    private RestorableView imageLoader;
    private MuteNotificationPlate plateManager;

    private View contentContainer;
    private MailWebView webView;
    private HeaderInfo headerInfo;
    @Nullable
    private MailMessageContent messageContent;
    private CheckableImageView actionCheckbox;
    private Collection<AttachLink> attachLinks;
    private AttachInformation selectedAttach = null;
    private State currentState = State.INITIALIZATION_STARTED;
    private ReadEmailAdManager letterLoader = new ReadEmailAdManager();
    private final AttachMoneyStateUpdater adapterCache = new AttachMoneyStateUpdater();
    /**
     * The runnable redraws the web view when it is posted.
     */
    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            getWebView().invalidate();
        }
    };
    private LetterView letterViewTertiary;
    private AnalyticsEventQueue fileSaver = new AnalyticsEventQueue();
    private ReceiptViewDelegate receiptPlate;
    private AbandonedCartViewDelegate abandonedCartPlate;
    private FinesViewDelegate finesPlate;
    private MobilesPaymentViewDelegate mobilesPaymentPlate;
    private PromoteMenuController actionDispatcher;
    private FooterContainer<FooterSections> footerSections;
    private ActionHelper actionHelper;
    private SlideController adLoader;
    private LetterReminderFragmentView reminderHelper;
    private LoaderParams analyticsLogger;
    private boolean contentReady;
    private int scrollPosition;

    @Override
    public void onActionModeFinished() {
        // Header padding is reset when text selection mode ends.
        updateHeaderPadding(false);
    }

    @Override
    public Loader<String> onCreateLoader(int i, Bundle bundle) {
        // This dereferences getMessageContent(), which is @Nullable. The loader must only be
        // started once content has loaded.
        String subject = getMessageContent().getSubject();
        // A blank or missing subject is replaced by the localized empty-subject text.
        if (TextUtils.isEmpty(subject)) {
            subject = getString(R.string.mailbox_mailmessage_empty_subject);
        }
        return new SubjectLoader(getAppContext(), analyticsLogger, subject);
    }

    public void onLoadFinished(Loader<String> objectLoader, String subject) {
        // The loader is destroyed before the report is shown, so it is delivered once and not
        // redelivered on the next configuration change.
        getLoaderManager().destroyLoader(objectLoader.getId());
        DefaultAppReporter.from(getContext())
                .createBuilder()
                .setMessage(subject)
                .showLong()
                .show();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // letterLoader.resumeAdapters() is called before the base class saves its state.
        letterLoader.resumeAdapters();
        super.onSaveInstanceState(outState);
        // AttachInformation is stored as Serializable, so it must stay serializable, and a null
        // selection is saved as null. Each plate writes its own state into the same Bundle, so
        // their keys must not collide.
        outState.putSerializable("selected_attach", selectedAttach);
        outState.putBoolean("menu_visibility", isMenuVisible());
        outState.putParcelable("extra_image_loader_state", imageLoader.saveState());
        receiptPlate.saveState(outState);
        abandonedCartPlate.saveState(outState);
        finesPlate.saveState(outState);
        mobilesPaymentPlate.saveState(outState);
    }

    public HeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    @Nullable
    public MailMessageContent getMessageContent() {
        return messageContent;
    }

    /**
     * Content counts as loaded only if it exists and initialization did not end in an error. A
     * failed load after earlier content therefore reports false.
     */
    public boolean isContentLoaded() {
        return messageContent != null && currentState != State.INITIALIZATION_ERROR;
    }

    protected View getContentContainer() {
        return contentContainer;
    }

    protected LetterView getLetterViewSecondary() {
        return letterView2;
    }

    protected LetterView getLetterViewPrimary() {
        return letterView;
    }

    protected LetterView getLetterViewTertiary() {
        return letterViewTertiary;
    }

    protected WebView getWebView() {
        return webView;
    }

    protected View getFooterPanel() {
        return contentView;
    }

    protected View getHeaderPanel() {
        return attachmentsView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the web view gets this menu. Long presses on other views are ignored here.
        if (v.getId() == webView.getId()) {
            WebViewMenu.Builder menuDialog = new WebViewMenu.Builder();
            String extra = getHitTestExtra();
            int type = getHitTestType();
            // Order matters here. A mailto anchor also passes isLinkTarget, so the email check
            // must come first for it to get the email menu rather than the link menu.
            if (hasEmailAddress(extra, type)) {
                addEmailMenuItems(menuDialog, extra, type);
            } else if (isLinkTarget(extra, type)) {
                addLinkMenuItems(menuDialog, extra, type);
            } else if (isImageLinkTarget(extra, type)) {
                // Image hits pass the same string as both the image URL and the link target. The
                // link items listed first therefore open, copy or share the image address itself.
                addImageMenuItems(menuDialog, extra, extra, type);
            } else {
                // Hits that match none of the three kinds show no menu at all. This covers a null
                // extra, an UNKNOWN_TYPE hit, and text that is not a URL.
                return;
            }

            showContextMenu(menuDialog);
        }
    }

    @Nullable
    private String getHitTestExtra() {
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // The hit-test result can be absent, so a null extra is returned in that case.
        return hitTestResult != null ? hitTestResult.getExtra() : null;
    }

    /**
     * Despite the annotation, this always returns an int. When there is no hit-test result it
     * falls back to UNKNOWN_TYPE, which matches no menu branch.
     */
    @Nullable
    private int getHitTestType() {
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        return hitTestResult != null ? hitTestResult.getType() : WebView.HitTestResult.UNKNOWN_TYPE;
    }

    private void showContextMenu(WebViewMenu.Builder menu) {
        DialogItems menuDialog = menu.build();
        menuDialog.setTarget(this, RequestCode.CONTEXT_MENU);
        // commitAllowingStateLoss lets the menu be shown even after state has been saved. In that
        // case the dialog is not restored on recreation.
        getFragmentManager().beginTransaction().add(menuDialog, "CONTEXT_MENU_FRAGMENT").commitAllowingStateLoss();
    }

    private void addEmailMenuItems(WebViewMenu.Builder menuDialog, String extra, int type) {
        menuDialog.addItem(R.id.action_email_copy, R.string.action_email_copy, extra, type);
        menuDialog.addItem(R.id.action_email_send, R.string.action_email_send, extra, type);
        menuDialog.addItem(R.id.action_email_find, R.string.action_email_find, extra, type);
    }

    private void addLinkMenuItems(WebViewMenu.Builder menuDialog, String extra, int type) {
        menuDialog.addItem(R.id.action_link_open, R.string.action_link_open, extra, type);
        menuDialog.addItem(R.id.action_link_copy, R.string.action_link_copy, extra, type);
        menuDialog.addItem(R.id.action_link_share, R.string.action_link_share, extra, type);
    }

    private void addImageMenuItems(WebViewMenu.Builder menuDialog, String extra, String url, int type) {
        addLinkMenuItems(menuDialog, url, type);

        menuDialog.setImageUrl(extra);
        menuDialog.addItem(R.id.action_image_save, R.string.action_image_save, url, type);
        menuDialog.addItem(R.id.action_image_save_as, R.string.action_image_save_as, url, type);
        menuDialog.addItem(R.id.action_image_share, R.string.action_image_share, url, type);
        menuDialog.addItem(R.id.action_image_open, R.string.action_image_open, url, type);
    }

    private static boolean hasEmailAddress(String extra, int type) {
        return extractEmailAddress(extra, type) != null;
    }

    private static boolean isLinkTarget(String extra, int type) {
        // A link target needs an anchor hit whose text is a full web URL.
        return extra != null && type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                && Patterns.WEB_URL.matcher(extra).matches();
    }

    private static boolean isImageLinkTarget(String extra, int type) {
        // Image hits are recognized by isHiddenState on the hit type and must also carry a web
        // URL.
        return extra != null && isHiddenState(type) && Patterns.WEB_URL.matcher(extra).matches();
    }

    @Nullable
    private static String extractEmailAddress(String extra, int type) {
        // An EMAIL_TYPE hit already carries the bare address. Anchors are only checked for a
        // mailto target, and everything else yields null.
        boolean emailMenu = extra != null && type == WebView.HitTestResult.EMAIL_TYPE;
        if (emailMenu) {
            return extra;
        } else if (isLinkTarget(extra, type)) {
            String mailtoAddress = MailWebViewClient.extractMailtoAddress(extra);
            if (mailtoAddress != null) {
                return mailtoAddress.substring("mailto:".length());
            }
        }
        return null;
    }

    public boolean onContextMenuItem(WebViewMenu.Item item) {
        switch (item.getId()) {
            case R.id.action_email_copy:
                // The menu item stores the raw hit extra and type, not the extracted address. The
                // address is derived again here with the same rules used to build the menu.
                copyEmail(extractEmailAddress(item.getExtra(), item.getType()));
                return true;
            case R.id.action_email_find:
                searchByEmail(extractEmailAddress(item.getExtra(), item.getType()));
                return true;
            case R.id.action_email_send:
                sendEmail(extractEmailAddress(item.getExtra(), item.getType()));
                return true;
            case R.id.action_link_copy:
                copyLink(item.getExtra());
                return true;
            case R.id.action_link_open:
                openLink(item.getExtra());
                return true;
            case R.id.action_link_share:
                shareLink(item.getExtra());
                return true;
            case R.id.action_image_save_as:
                saveImageAs(item.getExtra());
                return true;
            case R.id.action_image_save:
                // Save and open/share all write to the same temp file "attach.png". A newer
                // download overwrites an earlier one.
                File directory = new File(AppFileStore.from(getAppContext()).getTempDirectory(), "attach.png");
                getAccessProvider().process(new LoadBodyImageEvent(this, item.getExtra(), directory.getAbsolutePath()));
                return true;
            case R.id.action_image_share:
                shareImage(item.getExtra());
                return true;
            case R.id.action_image_open:
                openImage(item.getExtra());
                return true;
            default:
                return false;
        }
    }

    private void saveImageAs(String url) {
        // The URL is kept in fileSaver until the file browser returns a target. A second "save as"
        // before that replaces it.
        fileSaver.setUrl(url);
        openFileBrowser();
    }

    private void openFileBrowser() {
        getAccessProvider().process(new OpenFileBrowserEvent(this));
    }

    /**
     * A null intent is ignored. If no activity can handle the intent, or starting it is refused,
     * the user gets a message instead of a crash.
     */
    private void startIntentSafely(Intent intent) {
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException ex) {
                AppReporter.from(getContext())
                        .createBuilder()
                        .setMessage(R.string.application_unavailable_to_open_this_file)
                        .show();
            }
        }
    }

    private void openImage(String url) {
        File directory = new File(AppFileStore.from(getAppContext()).getTempDirectory(), "attach.png");
        LoadBodyImageEvent event = new LoadBodyImageEvent(this, url, directory.getAbsolutePath());
        event.setAction(ActionOnAttach.OPEN);
        getAccessProvider().process(event);
    }

    private void shareImage(String url) {
        File directory = new File(AppFileStore.from(getAppContext()).getTempDirectory(), "attach.png");
        LoadBodyImageEvent event = new LoadBodyImageEvent(this, url, directory.getAbsolutePath());
        event.setAction(ActionOnAttach.SHARE);
        getAccessProvider().process(event);
    }

    private void copyLink(String extra) {
        new CopyToClipboardListener(R.string.clipboard_label_url, extra,
                R.string.copied_to_clipboard_toast_url).onCopy(getActivity());
    }

    private void openLink(String extra) {
        ChromeTabsLauncher.forUrl(extra).launch(getActivity());
    }

    private void shareLink(String extra) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("android.intent.extra.TEXT", extra);
        intent.setType("text/plain");
        // This is started directly, not through startIntentSafely, so a missing handler throws
        // ActivityNotFoundException.
        startActivity(intent);
    }

    @Override
    public void copyEmail(String extra) {
        new CopyToClipboardListener(R.string.clipboard_label_email, extra,
                R.string.copied_to_clipboard_toast_email).onCopy(getActivity());
    }

    @Override
    public void sendEmail(String extra) {
        // The send intent is pinned to SharingActivity inside this package, so it never opens
        // another mail app.
        startActivity(WriteActivity.createIntentForAction(Intent.ACTION_SEND)
                        .setClass(getActivity(), SharingActivity.class)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setType("text/plain")
                        .setPackage(getActivity().getPackageName())
                        .putExtra(Intent.EXTRA_EMAIL, new String[]{extra})
        );
    }

    @Override
    public void searchByEmail(String extra) {
        startActivity(new Intent(getActivity(), SearchActivity.class)
                .putExtra("extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom(extra))
                .putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString())
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Analytics
    @Override
    public void setAddressMuted(String address, boolean state) {
        getAccessProvider().process(
                new ChangeAddressMuteStateEvent(this, address, state));

        // When the fragment is detached there is no Activity to log through. A placeholder
        // AnalyticsContext is used in that case, and the instanceof check below then skips logging
        // entirely.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("place", String.valueOf("menu"));
        eventParams.put("mute", String.valueOf(state));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
            logger.logEvent("ContactNotification_Action", eventParams);
        }
    }

    @Analytics
    private void setAddressMutedFromOverflow(@Nullable String address, boolean state) {
        // A null or empty address skips the mute request, but the analytics event is still logged
        // with place "dots".
        if (!TextUtils.isEmpty(address)) {
            getAccessProvider().process(
                    new ChangeAddressMuteStateEvent(this, address, state));
        }

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("place", String.valueOf("dots"));
        eventParams.put("mute", String.valueOf(state));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
            logger.logEvent("ContactNotification_Action", eventParams);
        }
    }

    @Analytics
    public void moveToFolder() {
        BaseListDialog moveDialog = BaseListDialog.newInstance(R.string.action_move_to_folder, createEditorFactory(),
                createUndoListener(), new MailsUndoStringProvider(1), new WaitForActionDialogComplereFactory(),
                headerInfo.getFolderId(), 500014L);
        moveDialog.setRequestCode(RequestCode.MOVE_DIALOG);
        // The tag "FOLDER_SELECTION_DIALOG" must match the one removed in dismissDialogs.
        getFragmentManager().beginTransaction().add(moveDialog,
                "FOLDER_SELECTION_DIALOG").commitAllowingStateLoss();

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> logParams = new LinkedHashMap<>();
        // Two maps are built. logParams carries only Action and Thread for logEvent.
        // registryParams adds message_id and account and goes to logEventDetails.
        Map<String, String> registryParams = new LinkedHashMap<>();
        String actionName = String.valueOf("Move");
        registryParams.put("Action", actionName);
        logParams.put("Action", actionName);
        String isThread = String.valueOf(isThreadEnabled());
        registryParams.put("Thread", isThread);
        logParams.put("Thread", isThread);
        registryParams.put("message_id", String.valueOf(getMailMessageId()));
        registryParams.put("account", String.valueOf(getAccount()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
            logger.logEvent("Message_Action", logParams);
            logger.logEventDetails("Message_Action", registryParams);
        }
    }

    public void dismissDialogs() {
        removeDialogByTag("MoveTrash");
        removeDialogByTag("MoveFromTrash");
        removeDialogByTag("MarkSpam");
        removeDialogByTag("MarkNoSpam");
        removeDialogByTag("MoveCompleteDialog");
        removeDialogByTag("FOLDER_SELECTION_DIALOG");
        removeDialogByTag("MarkSpamComplete");
        removeDialogByTag("tag_selsec_emails_spinner");
        removeDialogByTag("save_all_attaches_dialog");
    }

    private void removeDialogByTag(String tag) {
        // A detached fragment has no usable FragmentManager, so the lookup is skipped and nothing
        // is removed.
        Fragment dialog = isAdded() ? getFragmentManager().findFragmentByTag(tag) : null;
        if (dialog != null) {
            getFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
            // The removal is executed at once, so a later lookup or re-add with the same tag does
            // not find the stale dialog.
            getFragmentManager().executePendingTransactions();
        }
    }

    private void removeMessage() {
        // Messages already in folder 500002 are deleted permanently. Every other message goes
        // through the move-to-bin command, whose undo listener targets folder 500002.
        if (headerInfo.getFolderId() != 500002L) {
            moveToBin();
        } else {
            deletePermanently();
        }
    }

    @Analytics
    private void deletePermanently() {
        MailsUndoStringProvider undoProvider = new MailsUndoStringProvider(1);
        WaitForActionDialogComplereFactory factory = new WaitForActionDialogComplereFactory();
        new MoveFromTrashDialogCommand.Builder()
                .setEditorFactory(createEditorFactory())
                .setUndoStringProvider(undoProvider)
                .setUndoListener(createUndoListener().getForFolder(-1L))
                .setRequestCode(RequestCode.REMOVE_FROM_TRASH_DIALOG)
                .setDialogFactory(factory)
                .setCallbackHolder(getCallbackHolder())
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .build().execute();

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> logParams = new LinkedHashMap<>();
        Map<String, String> registryParams = new LinkedHashMap<>();
        String actionName = String.valueOf("Delete");
        registryParams.put("Action", actionName);
        logParams.put("Action", actionName);
        String isThread = String.valueOf(isThreadEnabled());
        registryParams.put("Thread", isThread);
        logParams.put("Thread", isThread);
        registryParams.put("message_id", String.valueOf(getMailMessageId()));
        registryParams.put("account", String.valueOf(getAccount()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
            logger.logEvent("Message_Action", logParams);
            logger.logEventDetails("Message_Action", registryParams);
        }
    }

    @Analytics
    private void moveToBin() {
        MailsUndoStringProvider undoProvider = new MailsUndoStringProvider(1);
        WaitForActionDialogComplereFactory factory = new WaitForActionDialogComplereFactory();
        new MoveToTrashDialogCommand.Builder()
                .setUndoStringProvider(undoProvider)
                .setUndoListener(createUndoListener().getForFolder(500002L))
                .setEditorFactory(createEditorFactory())
                .setCallbackHolder(getCallbackHolder())
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .setRequestCode(RequestCode.REMOVE_DIALOG)
                .setDialogFactory(factory)
                .build()
                .execute();

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> logParams = new LinkedHashMap<>();
        Map<String, String> registryParams = new LinkedHashMap<>();
        String actionName = String.valueOf("MoveToBin");
        registryParams.put("Action", actionName);
        logParams.put("Action", actionName);
        String isThread = String.valueOf(isThreadEnabled());
        registryParams.put("Thread", isThread);
        logParams.put("Thread", isThread);
        registryParams.put("message_id", String.valueOf(getMailMessageId()));
        registryParams.put("account", String.valueOf(getAccount()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLogger logger = AnalyticsLoggers.getLogger(context);
            logger.logEvent("Message_Action", logParams);
            logger.logEventDetails("Message_Action", registryParams);
        }
    }

    /**
     * This is a no-op MessageContentView that ignores every content, loading and error callback.
     */
    private static class EmptyContentListener implements MessageContentView {

        @Override
        public void showContent(MailMessageContent content, @Nullable BannersContent firstBanner,
                                @Nullable BannersContent secondBanner) {
        }

        @Override
        public void onAccessDenied() {
        }

        @Override
        public void setLoading(boolean refresh) {
        }

        @Override
        public void showError() {
        }
    }

    private static class AdBannerHolder {
        @NonNull
        private final PublisherAdView adView;
        @NonNull
        private final ViewGroup container;

        AdBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
            // The layout is inflated without a parent, so the container gets no layout params
            // until it is added somewhere.
            this.container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            layoutAdView();
        }

        private void layoutAdView() {
            // The ad view is stretched to full width with a height that fits its content, then
            // placed in the container.
            adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(adView);
        }

        ViewGroup getContainer() {
            return container;
        }

        PublisherAdView getAdView() {
            return adView;
        }
    }

    private class MailScrollListener implements ScrollRegistry.OnScrollListener {

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer scrollable, int dx, int dy) {
            // Scroll analytics are sent only while a listener is attached. The scroll listener
            // keeps listening either way.
            if (analyticsListener != null) {
                // The new position is the container's current offset plus this step's dy. For
                // example, 300 plus 40 gives 340 against the maximum scroll.
                int scrollY = messageContainer.getScrollContainerY() + dy;
                int maxScrollY = scrollable.getMaxScrollContainerY();
                sendScrollEvents(scrollY, maxScrollY);
            }
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private class BottomAdPlacement extends BannerScrollListener {

        BottomAdPlacement(Context context, AdLocation.Type type,
                          MultiProviderBannerBinder multiProviderAdBinder) {
            super(context, type, multiProviderAdBinder);
        }

        @Override
        void onBannerVisible(BannersAdapter.BannerHolder holder, RectF pos) {
            // Once the bottom banner is visible, the footer uses its position to compute the
            // sticky area.
            footerSections.computeStickyRect(holder.itemView, pos);
        }
    }

    private static class AdScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private ScrollAwareAdapter.ActionListener listener;

        AdScrollListener(@NonNull ScrollAwareAdapter.ActionListener listener) {
            this.listener = listener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer scrollable, int dx, int dy) {
            // Every scroll step, in any direction, triggers the ad action. Returning LISTENING
            // keeps this listener registered.
            listener.onAction();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * SaveAttachListener saves the attachment to the path that was picked, using the current
     * message id and account.
     */
    private class SaveAttachListener implements SaveTarget {

        private final AttachInformation attachInfo;

        SaveAttachListener(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void handle(String path) {
            // messageContent is @Nullable, but it is read here without a check. Saving an
            // attachment assumes content is present.
            getAccessProvider().process(
                    new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(),
                            accountName, path));
        }
    }

    private class LoadBodyImageCallback implements SaveTarget {

        private final String imageUrl;

        public LoadBodyImageCallback(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void handle(String path) {
            // The chosen path is treated as a directory, and the image is always saved there as
            // "attach.png".
            getAccessProvider().process(new LoadBodyImageEvent(MailViewFragment.this, imageUrl,
                    path + "/attach.png"));
        }
    }

    private class PlateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    static class MessageFlagFormatter implements Formatter<String> {

        private Pair<Boolean, String> flagAndLabel;
        private boolean flagged;

        public MessageFlagFormatter(Pair<Boolean, String> flagAndLabel) {
            this.flagAndLabel = flagAndLabel;
        }

        @Override
        public String format(String arg) {
            // The flagged state only becomes true and is never reset. One formatter that has seen
            // a true flag reports flagged from then on.
            if (flagAndLabel.first) {
                flagged = true;
            }
            // The input argument is ignored, and the stored label is always returned.
            return flagAndLabel.second;
        }

        public boolean isFlagged() {
            return flagged;
        }
    }

    static class BannerAnalyticsProvider implements Formatter<String> {

        private final boolean hidden;

        /**
         * A null Boolean would throw on unboxing here.
         */
        BannerAnalyticsProvider(Boolean isBannerVisible) {
            // The value is stored inverted. isHidden() is true when the banner was not visible.
            this.hidden = !isBannerVisible;
        }

        public boolean isHidden() {
            return hidden;
        }

        @Override
        public String format(String s) {
            // The formatter returns the fixed label "banner" whatever its input.
            return "banner";
        }
    }
}
