package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.category.CategoryViewModelFactory;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.impl.CurrentThreadModeAnalytics;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.SaveToCloudBaseProgress;
import ru.pelraro.ui.dialogs.SaveToCloudProgressFactory;
import ru.pelraro.ui.dkim.DkimDelegate;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AdvertisingView;
import ru.pelraro.ui.fragments.adapter.ClickableAttachAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.adapter.metathreads.DrawableTinter;
import ru.pelraro.ui.fragments.mailbox.action.PlaybackControls;
import ru.pelraro.ui.fragments.mailbox.category.CategoryActionAnalytics;
import ru.pelraro.ui.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.ui.fragments.mailbox.category.SelectCategoryDialog;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.reminder.LetterReminderFragmentView;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.dialog.CustomTimeDialog;
import ru.pelraro.uikit.slide.SlideController;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.uikit.view.Fonts;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.analytics.AnalyticsLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.DefaultAppReporter;

@SuppressLint("ValidFragment")
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener, LoadHeaderInfoEvent.HeaderInfoListener, AdvertisingView.PositionListener,
        SmartReplyAdapter.SuggestionClickListener, AmpBridge.ContentLoadedListener,
        LoadSmartReplyEvent.SmartReplyListener, MailFooterState.FooterActions, PlaybackControls,
        MailboxActionCallbacks, MessageContentView, MailActionHelper.Callback, CounterListener,
        PromoteMenuController.PromoteMenuView, MainThreadCallback, BubblePopupWindow.PopupCallback,
        WebViewLoggingInterface.ErrorListener, CustomTimeDialog.DialogListener {

    private static final Log LOG = Log.getLog(MailViewFragment.class);

    private TextView titleView;
    private LinearLayout attachmentsLayout;

    private SlideController adLoader;

    private boolean isDirty;

    private CheckableImageView actionCheckbox;
    private LetterReminderFragmentView reminderHelper;

    private HeaderInfo headerInfo;
    private CategoryViewModel categoryModel;

    @Nullable
    private MailMessageContent messageContent;
    private DkimDelegate actionHelper;
    private Collection<Attach> attaches;
    private Collection<AttachLink> attachLinks;
    private Collection<AttachCloud> cloudAttaches;
    private Collection<AttachCloudStock> cloudStockAttaches;

    private String accountName;

    private AttachClickHolder clickListenerHolder = new AttachClickHolder();

    private PromoteMenuController actionDispatcher;

    private boolean addContactPending = false;

    private AnalyticsLogger analyticsLogger;
    private AnalyticsEventQueue footerHelper = new AnalyticsEventQueue();

    private boolean ampMode;

    private class PlateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Tapping the plate opens the same category dialog as the menu action, tagged with the
            // PLATE view type for analytics.
            showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    private static class ContainerScrollListener implements ScrollRegistry.OnScrollListener {
        @NonNull
        private ClickableAttachAdapter.ScrollCallback callback;

        ContainerScrollListener(@NonNull ClickableAttachAdapter.ScrollCallback callback) {
            this.callback = callback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
            // Each scroll of the container is reported to the attachment adapter, whatever its
            // direction.
            callback.onContainerScrolled();
            // Returning LISTENING keeps this listener registered after every scroll.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private class LoadBodyImageCallback implements SaveTarget {
        private final String imageUrl;

        public LoadBodyImageCallback(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onDirectorySelected(String dest) {
            // The image is always written as attach.png inside the chosen directory. Saving twice
            // into the same directory targets the same file name.
            getAccessProvider().execute(new LoadBodyImageEvent(MailViewFragment.this, imageUrl, dest + "/attach.png"));
        }
    }

    private static class SaveAsPdfEvent extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, EmptyHolder> {

        protected SaveAsPdfEvent(MailViewFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The permission check in the superclass runs first. If it throws, the message is not
            // saved and the event is not completed.
            super.access(holder);
            getOwnerOrThrow().saveMessageToDirectory();
            // Completion is reported only after the save call returns.
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyHolder getCallHandler(@NonNull MailViewFragment owner) {
            return new EmptyHolder();
        }
    }

    static class BannerFormatter implements Formatter<String> {
        private final boolean missing;

        BannerFormatter(Boolean value) {
            // The argument is unboxed, so a null Boolean throws a NullPointerException. missing is
            // true exactly when the value is false.
            missing = !value;
        }

        public boolean isMissing() {
            return missing;
        }

        @Override
        public String toAnalyticsValue(String defaultValue) {
            return "banner";
        }
    }

    public static class ScrollPositionListener implements ScrollRegistry.OnScrollListener {

        private final SlideController.ScrollTracker scrollHandler;

        public ScrollPositionListener(Context context, SlideController.ConditionHost host) {
            this.scrollHandler = new SlideController.ScrollTracker(context, host);
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
            // Only the vertical delta is forwarded. Horizontal scrolling is ignored.
            scrollHandler.onScrollDelta(dy);
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    // Actions that need the loaded message stay disabled until its content is available
    private void updateMenuItemsEnabled(Menu menu) {
        boolean enabled = getMailContent() != null;
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_move, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_spam, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_unspam, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_archive, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_delete, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_print, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_change_cat, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_redirect, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_to_cloud, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_as_pdf, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_unsubscribe, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_all_attachments, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_share_all_attachments, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_redirect, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_mute, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_unmute, enabled);
        setMenuItemEnabled(menu, R.id.toolbar_mailview_action_remind, enabled);
    }

    private void setMenuItemEnabled(Menu menu, int itemId, boolean enabled) {
        MenuItem item = menu.findItem(itemId);
        // A menu may not contain every listed item. Missing ids are skipped instead of failing.
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dispatcher sees every selected item id, including home and ids not handled below,
        // before the switch runs.
        actionDispatcher.onMenuItemClicked(item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                // The result is set to cancelled before going back, so the caller receives no
                // success result from the home button.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().onBackPressed();
                return true;
            case R.id.toolbar_mailview_action_delete:
                LOG.d("mMailHeader.getMailMessageId() " + headerInfo.getMailMessageId());
                removeMessage();
                return true;

            case R.id.toolbar_mailview_action_spam:
                showMarkSpamDialog();
                return true;

            case R.id.toolbar_mailview_action_unspam:
                showNotSpamDialog();
                return true;

            case R.id.toolbar_mailview_action_archive:
                showArchiveDialog();
                return true;

            case R.id.toolbar_mailview_action_move:
                moveToFolder();
                return true;

            case R.id.toolbar_mailview_action_print:
                printMessage();
                return true;

            case R.id.toolbar_mailview_action_change_cat:
                showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.DOTS);
                return true;

            case R.id.toolbar_mailview_action_unsubscribe:
                showUnsubscribeDialog();
                return true;

            case R.id.toolbar_mailview_action_redirect:
                redirectMail();
                return true;

            case R.id.toolbar_mailview_action_remind:
                reminderHelper.onRemindClicked();
                return true;

            case R.id.toolbar_mailview_action_save_to_cloud:
                saveAttachesToCloud();
                return true;

            case R.id.toolbar_mailview_action_save_as_pdf:
                // On Android P and later, saving as PDF goes through the print flow. Older
                // versions go through the write-storage permission event.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    printMessage();
                } else {
                    getAccessProvider().execute(new SaveAsPdfEvent(this));
                }
                return true;

            case R.id.toolbar_mailview_action_save_all_attachments:
                saveAllAttachments();
                return true;

            case R.id.toolbar_mailview_action_share_all_attachments:
                shareAllAttachments();
                return true;

            case R.id.toolbar_mailview_action_mute:
                setAddressMutedFromOverflow(accountName, true);
                return true;

            case R.id.toolbar_mailview_action_unmute:
                setAddressMutedFromOverflow(accountName, false);
                return true;
        }
        // Ids not matched above fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Analytics
    private void showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType viewType) {
        // When the fragment is detached an AnalyticsContext stands in for the activity, and the
        // instanceof check below treats it as a signal to skip tracking.
        final ContextWrapper activity = isAdded() ? getActivity() : new AnalyticsContext();
        SelectCategoryDialog dialog = SelectCategoryDialog.newInstance(getMailHeader(), getAppContext(), viewType);
        dialog.setTargetFragmentWithCode(this, RequestCode.CHANGE_CATEGORY);
        dialog.show(getFragmentManager(), "CHANGE_CATEGORY_DLG");
        Map<String, String> props = new LinkedHashMap<>();
        props.put("action", String.valueOf("click"));
        CurrentThreadModeAnalytics currentCategory = new CurrentThreadModeAnalytics(getContext());
        props.put("metathreads", String.valueOf(currentCategory.toAnalyticsValue("")));
        // Starts as true when the profile is missing and only becomes true later, never false
        // again, so either condition alone suppresses tracking.
        boolean invalid = currentCategory.isProfileMissing();

        CategoryActionAnalytics categoryActionAnalytics = new CategoryActionAnalytics(getCategoryModel());
        props.put("type", String.valueOf(categoryActionAnalytics.getActionValue("")));

        // Combined with the profile check, so an already-sent category action also suppresses this
        // event.
        invalid = invalid || categoryActionAnalytics.isSent();
        props.put("view_type", String.valueOf(viewType));

        // The event is tracked only when the fragment is attached, the profile is present and the
        // category action has not already been sent.
        if (!(activity instanceof AnalyticsContext) && !invalid) {
            AnalyticsLoggers.getLogger(activity).track("AddCategoryAlert_Action", props);
        }
    }

    private boolean isCategoryDialogVisible() {
        View v = attachmentsLayout.findViewWithTag("CHANGE_CATEGORY_DLG");
        // The plate counts as visible only when it exists in attachmentsLayout and is set to
        // VISIBLE.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    @Override
    public void updateCategoryPlate() {
        Configuration configuration = ConfigurationRepository.getInstance(getAppContext()).getConfiguration();
        Configuration.CategoryChangeBehavior categoryConfig = configuration.getCategoryChangeBehavior();
        if (hasPlateCategory()) {
            boolean sentAnalytics = true;
            CategoryViewModel model = getCategoryModel();
            switch (model.getType()) {
                case METATHREAD:
                case TRANSACTION:
                    // Metathreads and transactions share the transaction view-type list from the
                    // configuration.
                    if (categoryConfig.getTransactionViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE)) {
                        bindCategoryPlate(getCategoryDialogView(), model.getIcon(), model.getIconTintColor(), model.getName(), false, false, Color.BLACK, R.drawable.ic_arrow_down,
                                getResources().getColor(R.color.select_category_plate_icon));
                    } else {
                        // Clears every child of attachmentsLayout, the plate included, when this
                        // category type is not configured to show a plate.
                        attachmentsLayout.removeAllViews();
                        sentAnalytics = false;
                    }
                    break;
                case NO_CATEGORY:
                    if (categoryConfig.getNoCategoryViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE)) {
                        // A -1 right icon hides the switcher arrow. Here the title is bold and all
                        // caps to prompt adding a category.
                        bindCategoryPlate(getCategoryDialogView(), R.drawable.ic_all_apps, getResources().getColor(R.color.select_category_plate_icon),
                                R.string.add_mail_category, true, true, getResources().getColor(R.color.contrast_primary),
                                -1, -1);
                    } else {
                        // Same rule as for transactions: if the plate type is not configured for
                        // the no-category case, the whole layout is emptied.
                        attachmentsLayout.removeAllViews();
                        sentAnalytics = false;
                    }
                    break;
                default:
                    // Any category type other than the three handled here is rejected with an
                    // exception rather than left unbound.
                    throw new IllegalArgumentException("wrong cat");
            }
            // The view event fires only when the plate is actually shown and the category differs
            // from the last one bound, so rebinding the same model does not track it twice.
            if (sentAnalytics && !model.equals(categoryModel)) {
                trackCategoryAlertView();
            }
            // The model is stored even when the plate was hidden. A later switch back to a visible
            // plate with the same model therefore does not track the view event.
            categoryModel = model;
        }
    }

    public CategoryViewModel getCategoryModel() {
        return CategoryViewModelFactory.create(getMailHeader(), getAppContext());
    }

    @Analytics
    private void trackCategoryAlertView() {
        ContextWrapper activity = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> props = new LinkedHashMap<>();
        CurrentThreadModeAnalytics currentCategory = new CurrentThreadModeAnalytics(getContext());
        props.put("metathreads", String.valueOf(currentCategory.toAnalyticsValue("")));
        boolean invalid = currentCategory.isProfileMissing();

        CategoryActionAnalytics categoryActionAnalytics = new CategoryActionAnalytics(getCategoryModel());
        props.put("type", String.valueOf(categoryActionAnalytics.getActionValue("")));
        invalid = invalid || categoryActionAnalytics.isSent();
        if (!(activity instanceof AnalyticsContext) && !invalid) {
            AnalyticsLoggers.getLogger(activity).track("AddCategoryAlert_View", props);
        }
    }

    private View getCategoryDialogView() {
        View view;
        // The plate is found by its tag so repeated updates reuse one view. A new plate is
        // inserted at index 0 so it stays above the other children.
        if ((view = attachmentsLayout.findViewWithTag("CHANGE_CATEGORY_DLG")) == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.change_category_notice, attachmentsLayout, false);
            view.setTag("CHANGE_CATEGORY_DLG");
            attachmentsLayout.addView(view, 0);
        }
        return view;
    }

    private void bindCategoryPlate(@NonNull View catDialogView, @DrawableRes int iconResId, @ColorInt int iconTintColor,
                                   @StringRes int titleResId, boolean titleIsBold, boolean allCaps,
                                   @ColorInt int textColor, @DrawableRes int rightIcon, @ColorInt int rightIconTintColor) {
        ImageView icon = (ImageView) catDialogView.findViewById(R.id.category_icon);
        Drawable iconOriginal = VectorDrawableCompat.create(getResources(), iconResId, null);
        // mutate() gives this view its own drawable state, so tinting does not change other
        // drawables created from the same resource.
        Drawable iconTinted = iconOriginal.mutate();
        DrawableTinter.applyTint(iconTinted, iconTintColor);
        icon.setImageDrawable(iconTinted);
        FontTextView title = (FontTextView) catDialogView.findViewById(R.id.category_name);
        title.setText(titleResId);
        if (titleIsBold) {
            title.setFont(FontTextView.getTypeface(Fonts.FONT_ROBOTO_MEDIUM));
        } else {
            title.setFont(FontTextView.getTypeface(Fonts.ROBOTO_REGULAR_TTF));
        }
        title.setAllCaps(allCaps);
        title.setTextColor(textColor);
        ImageView switcher = (ImageView) catDialogView.findViewById(R.id.category_switch);
        // -1 is the sentinel for "no right icon". In that case the tint argument is ignored and
        // the switcher is removed from the layout.
        if (rightIcon != -1) {
            switcher.setVisibility(View.VISIBLE);
            Drawable iconSwithercat = VectorDrawableCompat.create(getResources(), rightIcon, null);
            Drawable iconSwithercatTinted = iconSwithercat.mutate();
            DrawableTinter.applyTint(iconSwithercatTinted, rightIconTintColor);
            switcher.setImageDrawable(iconSwithercatTinted);
            switcher.setClickable(true);
            switcher.setOnClickListener(new PlateClickListener());
        } else {
            switcher.setVisibility(View.GONE);
        }
        // The whole plate opens the category dialog too, not only the switcher arrow.
        catDialogView.setOnClickListener(new PlateClickListener());
    }

    private void shareAllAttachments() {
        // Before the content has loaded this does nothing; no event is queued.
        if (messageContent != null) {
            String accountName = this.accountName;
            getAccessProvider().execute(new ShareAllAttachesEvent(this, collectAttachInformation(),
                    getMailHeader().getMailMessageId(), accountName));
        }
    }

    private void saveAllAttachments() {
        // Attachments are saved into the app's download directory. The path is resolved at click
        // time.
        if (messageContent != null) {
            String accountName = this.accountName;
            String destDir = AppFileStore.from(getContext()).getDownloadDirectory().getAbsolutePath();
            getAccessProvider().execute(new SaveAllAttachesEvent(this, collectAttachInformation(),
                    getMailHeader().getMailMessageId(), accountName, destDir));
        }
    }

    /**
     * The order is plain attachments, then links, then cloud items, then cloud stock items. All
     * four collections must be non-null, because addAll on null throws.
     */
    private Collection<AttachInformation> collectAttachInformation() {
        Collection<AttachInformation> list = new ArrayList<>();
        list.addAll(attaches);
        list.addAll(attachLinks);
        list.addAll(cloudAttaches);
        list.addAll(cloudStockAttaches);
        return list;
    }

    @Analytics
    private void saveAttachesToCloud() {
            List<Attach> supportedAttachments = messageContent.getAttachList(Attach.Disposition.ATTACHMENT);
            // When there is nothing with the ATTACHMENT disposition, an error is shown. Its plural
            // form is chosen by the total attachment count, not by the empty filtered list.
            if (supportedAttachments.isEmpty()) {
                String message = getResources().getQuantityString(R.plurals.save_to_cloud_unsupported_attachments,
                        messageContent.getAttachCount());
                DefaultAppReporter.from(getActivity()).createBuilder().setMessage(message).markAsError().show();
            } else {
                // The fragment tag acts as a guard, so only one save-to-cloud dialog exists at a
                // time. Clicks while one is present are ignored.
                final SaveToCloudBaseProgress saveToCloudProgress = (SaveToCloudBaseProgress) getFragmentManager()
                        .findFragmentByTag("SAVE_ATTACH_TO_CLOUD");
                if (saveToCloudProgress == null) {
                    // Resetting the holder marks this as a whole-message save, as opposed to the
                    // single attachment set in saveAttachToCloud.
                    clickListenerHolder.reset();
                    SaveToCloudBaseProgress dialog = SaveToCloudProgressFactory.create(getResources(), messageContent);
                    dialog.setTargetFragmentWithCode(this, RequestCode.SAVE_ATTACHMENTS_TO_CLOUD);
                    getFragmentManager()
                            .beginTransaction()
                            .add(dialog, "SAVE_ATTACH_TO_CLOUD")
                            .commitAllowingStateLoss();
                }
            }
        // The action is tracked whenever the menu item is used, whichever branch ran and whether
        // or not a dialog was opened.
        final ContextWrapper activity = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("SaveToCloud"));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(activity).track("Message_Attach_Action", params);
        }
    }

    private void saveAttachToCloud(Attach attach) {
        // Shares the whole-message dialog tag, so a single-attachment save is skipped while any
        // save-to-cloud dialog is showing.
        final SaveToCloudBaseProgress saveToCloudProgress = (SaveToCloudBaseProgress) getFragmentManager()
                .findFragmentByTag("SAVE_ATTACH_TO_CLOUD");
                if (saveToCloudProgress == null) {
                    // Records which attachment started the save so the result can be matched to
                    // it. This request uses its own code, distinct from the whole-message one.
                    clickListenerHolder.setAttachClickListener(attach);
                    SaveToCloudBaseProgress dialog = SaveToCloudProgressFactory.create(getResources(), attach);
                    dialog.setTargetFragmentWithCode(this, RequestCode.SAVE_TO_CLOUD);
                    getFragmentManager()
                            .beginTransaction()
                            .add(dialog, "SAVE_ATTACH_TO_CLOUD")
                            .commitAllowingStateLoss();
                }
    }
}
