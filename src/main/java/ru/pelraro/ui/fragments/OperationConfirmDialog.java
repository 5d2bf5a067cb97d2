/*
 * Confirmation dialog for an EditOperation that can also offer to remove the affected senders'
 * messages. onCreate builds an OperationConfirmPresenterImpl around the operation and binds it to
 * a DetachableAccessor, which gets the host activity's access checker while attached. On first
 * creation the view asks the presenter to load. The presenter then answers through the
 * ConfirmCallbacks methods (sender names, count progress, completion, dismissal), which fill the
 * texts and fade the progress bar out before the remove option fades in. Confirm, Cancel and
 * checkbox changes go to the presenter and to analytics events named after the operation.
 */
package ru.pelraro.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.EditOperation;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.BaseDialogFragment;
import ru.pelraro.ui.fragments.mailbox.DetachableAccessor;
import ru.pelraro.ui.presentation.ConfirmActions;
import ru.pelraro.ui.presentation.OperationConfirmPresenterImpl;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.ActivityLocator;

public class OperationConfirmDialog extends BaseDialogFragment implements ConfirmActions.ConfirmCallbacks {

    /**
     * Holds the presenter across attach and detach. onAttach gives it an access checker, onDetach
     * clears it, and its state goes into the saved Bundle.
     */
    private final DetachableAccessor<ConfirmActions> presenterHolder = new DetachableAccessor<>(OperationConfirmDialog.class);

    private ConfirmActions presenter;

    private TextView confirmationTextView;
    private TextView removeTextView;
    private CheckBox removeCheckBox;
    private ProgressBar removeProgress;
    private View removeLayout;

    /**
     * Last texts shown, kept only so onSaveInstanceState can store them; both stay null until a
     * non-empty text passes through the setters.
     */
    private String confirmationMessage;
    private String removeMessage;

    /**
     * Arguments travel in the Bundle so the framework can recreate the dialog, which requires
     * EditOperation to be Serializable; the private getters below read back the same keys.
     */
    public static OperationConfirmDialog newInstance(EditOperation editOperation, boolean newslettersOnly, boolean removeByDefault) {
        OperationConfirmDialog fragment = new OperationConfirmDialog();

        Bundle args = new Bundle();
        args.putSerializable("edit_operation", editOperation);
        args.putBoolean("newsletters_only", newslettersOnly);
        args.putBoolean("remove_by_default", removeByDefault);

        fragment.setArguments(args);
        return fragment;
    }

    private EditOperation getEditOperation() {
        return (EditOperation) getArguments().getSerializable("edit_operation");
    }

    private boolean isNewslettersOnly() {
        return getArguments().getBoolean("newsletters_only");
    }

    private boolean isRemoveByDefault() {
        return getArguments().getBoolean("remove_by_default");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
        // Back presses and outside touches do not close the dialog; it closes only through
        // onDismissRequested or onEditCompleted.
        setCancelable(false);
        // getArguments() is read here, so the dialog must have been created through newInstance;
        // the presenter gets this dialog as its callbacks and the holder as its accessor.
        presenter = new OperationConfirmPresenterImpl(CommonDataManager.from(getContext()), this, getEditOperation(),
                presenterHolder, getAuthenticator(), isNewslettersOnly());
        // Binding with savedInstanceState lets the holder read back what it wrote in
        // onSaveInstanceState after recreation.
        presenterHolder.bind(presenter, savedInstanceState);
    }

    @Nullable
    @Override
    @Analytics
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.operation_confirm_dialog, container, true);

        removeProgress = (ProgressBar) content.findViewById(R.id.remove_progress);

        removeTextView = (TextView) content.findViewById(R.id.remove_text);

        removeCheckBox = (CheckBox) content.findViewById(R.id.remove_checkbox);
        removeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Analytics
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Analytics pattern used in every handler: when the fragment is not added, an
                // AnalyticsContext is used instead, and the instanceof check then skips logging,
                // so events are logged only while attached to an activity.
                ContextWrapper activity;
                if (isAdded()) {
                    activity = getActivity();
                } else {
                    activity = new AnalyticsContext();
                }
                // The checkbox already holds its new state here: for an operation named "Op",
                // checking the box logs "OpDeleteAll_Checked_Action".
                String event = getCheckedAnalyticsName() + "_Action";
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                if (!(activity instanceof AnalyticsContext)) {
                    AnalyticsLoggers.from(activity).logEvent(event, params);
                }
            }
        });

        removeLayout = content.findViewById(R.id.remove_layout);
        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the row flips the checkbox, which also fires the
                // checked-change listener above.
                removeCheckBox.toggle();
            }
        });

        TextView newslettersOnlyView = (TextView) content.findViewById(R.id.remove_newsletters_text);
        newslettersOnlyView.setVisibility(isNewslettersOnly() ? View.VISIBLE : View.GONE);

        Button confirmButton = (Button) content.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Analytics
            public void onClick(View v) {
                // Removal is requested according to isRemoveConfirmed, not the raw checkbox state.
                presenter.onConfirm(isRemoveConfirmed());
                ContextWrapper activity;
                if (isAdded()) {
                    activity = getActivity();
                } else {
                    activity = new AnalyticsContext();
                }
                String event = getConfirmAnalyticsName() + "_Action";
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                if (!(activity instanceof AnalyticsContext)) {
                    AnalyticsLoggers.from(activity).logEvent(event, params);
                }
            }
        });

        Button cancelButton = (Button) content.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Analytics
            public void onClick(View view) {
                presenter.onCancel();
                ContextWrapper activity;
                if (isAdded()) {
                    activity = getActivity();
                } else {
                    activity = new AnalyticsContext();
                }
                String event = getCancelAnalyticsName() + "_Action";
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                if (!(activity instanceof AnalyticsContext)) {
                    AnalyticsLoggers.from(activity).logEvent(event, params);
                }
            }
        });

        confirmationTextView = (TextView) content.findViewById(R.id.confirmation_text);

        ImageView dialogIcon = (ImageView) content.findViewById(R.id.dialog_icon);
        Drawable drawable = null;
        final Context context = getContext();
        if (context != null) {
            // Context.getDrawable(int) needs API 21; a null context or drawable hides the icon
            // rather than leaving an empty image.
            drawable = context.getDrawable(R.drawable.ic_unsubscribe_mailing);
        }
        if (drawable != null) {
            // mutate() gives this view its own drawable state, so later changes to it do not alter
            // copies loaded elsewhere.
            drawable = drawable.mutate();
            dialogIcon.setImageDrawable(drawable);
        } else {
            dialogIcon.setVisibility(View.GONE);
        }

        // Only a fresh dialog starts loading; after recreation no load is requested and the saved
        // texts are shown instead.
        if (savedInstanceState == null) {
            presenter.onLoadRequested();

            removeCheckBox.setChecked(isRemoveByDefault());
            // Until counts arrive the row reads as zero messages from zero senders; removeMessage
            // stays null because this bypasses setRemoveText.
            removeTextView.setText(buildRemoveText(0, 0));
        } else {
            // getString falls back to "" when the key is missing or holds null, and the setters
            // ignore empty text, so a text never set before saving leaves the view as inflated; a
            // non-empty remove text also re-runs the fade that reveals the remove row.
            setConfirmationText(savedInstanceState.getString("confirmation_text", ""));
            setRemoveText(savedInstanceState.getString("remove_text", ""));
        }

        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        String event = getShowAnalyticsName() + "_View";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(activity).logEvent(event, params);
        }

        return content;
    }

    @Override
    public void onAttach(Activity activity) {
        // The request code comes from the target request code before super.onAttach, and only if
        // none has been set yet.
        if (getRequestCode() == RequestCode.UNKNOWN) {
            setRequestCode(RequestCode.from(getTargetRequestCode()));
        }

        super.onAttach(activity);

        BaseMailActivity mailActivity = ActivityLocator.locate(activity, BaseMailActivity.class);
        // ActivityLocator must find a BaseMailActivity here, because its result is used without a
        // null check.
        presenterHolder.setAccessor(mailActivity.getAccessChecker());
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so the holder keeps no checker from an activity it has
        // left.
        presenterHolder.clearAccessor();

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        presenterHolder.clearDetachables();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Holder state and both texts are written before super; onCreate and onCreateView read
        // them back from the same Bundle.
        presenterHolder.saveState(outState);

        outState.putString("confirmation_text", confirmationMessage);
        outState.putString("remove_text", removeMessage);

        super.onSaveInstanceState(outState);
    }

    private boolean isRemoveConfirmed() {
        // The checkbox counts only once the remove row is visible, which setRemoveText arranges
        // after a non-empty text. Before that, confirm never asks for removal, even if the box was
        // checked by default.
        return removeLayout.getVisibility() == View.VISIBLE && removeCheckBox.isChecked();
    }

    @Override
    public void onSenderNamesLoaded(String[] senderNames) {
        String template = "<b>%s</b>";
        // For senders {"A", "B"} this gives "<b>A, B</b>", which goes into the string resource and
        // is rendered as bold HTML; an empty array gives "<b></b>".
        String joined = String.format(template, TextUtils.join(", ", senderNames));
        setConfirmationText(getString(R.string.messages_will_move_to_spam, joined));
    }

    public void setConfirmationText(String message) {
        // Empty or null text is ignored, keeping both the shown text and the saved value.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        confirmationMessage = message;

        Spanned html;
        // The flags overload of Html.fromHtml exists from API 24; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT);
        } else {
            //noinspection deprecation
            html = Html.fromHtml(message);
        }
        confirmationTextView.setText(html);
    }

    @Override
    public void onCountProgress(int senderCount, int messageCount) {
        // The callback passes senders first, but buildRemoveText takes messages first, so the
        // arguments are swapped here.
        setRemoveText(buildRemoveText(messageCount, senderCount));
    }

    private String buildRemoveText(int messageCount, int senderCount) {
        // Each count picks its own plural form, but only messageCount goes into the format itself:
        // 3 messages from 2 senders passes 3, the plural for 3 and the sender plural for 2.
        String message = getResources().getQuantityString(R.plurals.message, messageCount);
        String sender = getResources().getQuantityString(R.plurals.from_sender, senderCount);
        return getString(R.string.remove_messages_from_recipients, messageCount, message, sender);
    }

    private void setRemoveText(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        removeMessage = message;
        removeTextView.setText(message);
        // Every progress update restarts this sequence, so the remove row is reset to transparent
        // and faded in again each time.
        hideProgressThen(new Runnable() {
            @Override
            public void run() {
                showRemoveLayout();
            }
        });
    }

    private void hideProgressThen(@Nullable final Runnable callback) {
        // Fades the bar out over the configured duration, then runs the callback, if any, when the
        // fade ends.
        removeProgress.animate()
                .alpha(0.0f)
                .setDuration(getAnimDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // INVISIBLE rather than GONE keeps the bar's space, so the surrounding
                        // layout does not shift.
                        removeProgress.setVisibility(View.INVISIBLE);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
    }

    private void showRemoveLayout() {
        removeLayout.setVisibility(View.VISIBLE);
        // Alpha is set to 0 after the row becomes visible, so the row fades in from transparent.
        removeLayout.setAlpha(0.0f);
        removeLayout.animate().alpha(1.0f).setDuration(getAnimDuration());
    }

    private int getAnimDuration() {
        return getResources().getInteger(R.integer.config_dialog_anim_duration);
    }

    @Override
    public void onDismissRequested() {
        // The cancel result goes back through the request code set in onAttach; allowing state
        // loss lets the dismissal go through even after state has been saved.
        sendResultCode(Activity.RESULT_CANCELED);
        dismissAllowingStateLoss();
    }

    @Override
    public void onEditCompleted() {
        Intent intent = new Intent();
        // The receiver finds the operation's editor factory under the "editor_factory" extra of
        // the OK result.
        intent.putExtra("editor_factory", getEditOperation().getEditorFactory());
        sendResult(Activity.RESULT_OK, intent);
        dismissAllowingStateLoss();
    }

    @Override
    public void onSenderNamesCompleted() {
        // Shows an error message, then closes with a cancel result through onDismissRequested.
        AppReporter.from(getContext())
                .error()
                .withMessage(getString(R.string.operation_unsuccess))
                .build()
                .show();
        onDismissRequested();
    }

    @Override
    public void onCountCompleted() {
        // Passes no follow-up, so the bar fades out without revealing the remove row.
        hideProgressThen(null);
    }

    public String getShowAnalyticsName() {
        return buildAnalyticsName("Show");
    }

    public String getCancelAnalyticsName() {
        return buildAnalyticsName("Cancel");
    }

    public String getConfirmAnalyticsName() {
        // Chosen from the checkbox alone, whether or not the remove row is visible.
        return buildAnalyticsName(removeCheckBox.isChecked() ? "Delete" : "OriginOperationOnly");
    }

    public String getCheckedAnalyticsName() {
        return buildAnalyticsName(removeCheckBox.isChecked() ? "Checked" : "Unchecked");
    }

    public String buildAnalyticsName(String action) {
        // For an operation named "Op" and action "Cancel" this returns "OpDeleteAll_Cancel", which
        // the click handler extends to "OpDeleteAll_Cancel_Action".
        return String.format("%sDeleteAll_%s", getEditOperation().getName(), action);
    }
}
