/*
 * Shows a confirmation dialog after a category is chosen for a message, logs analytics for the
 * view and the outcome, and reports the result to the target. newInstance stores the header, the
 * optional transaction category and a view type in the arguments, and later steps read them back
 * from there. The confirm button sets result to false and the Done button sets it to true; both
 * immediately forward the stored choice to a CategoryMessenger. onDismissed then logs the action,
 * forwards the choice only if no button did, and sends RESULT_OK only after a confirm.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.config.Configuration;
import ru.pelraro.logic.category.CategoryViewModelFactory;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.fragments.adapter.metathreads.DrawableTinter;
import ru.pelraro.uikit.dialog.AlertDialogBuilder;

public class ConfirmSelectCategoryDialog extends ResultReceiverDialog {

    /**
     * Built in onCreate, so getCategory returns null before onCreate has run.
     */
    private CategoryViewModel categoryViewModel;
    /**
     * Three states: null until a button is pressed, true after Done, false after confirm.
     * isCancelled returns this value as it is.
     */
    private Boolean result;

    public static ConfirmSelectCategoryDialog newInstance(HeaderInfo headerInfo,
                                                          @Nullable MailItemTransactionCategory transactionCategory,
                                                          Configuration.CategoryChangeBehavior.ViewType type) {
        ConfirmSelectCategoryDialog confirmSelectCategoryDialog = new ConfirmSelectCategoryDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelable("header_info", headerInfo);
        if (transactionCategory != null) {
            // Left out when null, so getTransactionCategory later returns null, the converter
            // shows the removal wording, and updateCategory reports a cancel.
            arguments.putSerializable("transaction_cat", transactionCategory);
        }
        arguments.putSerializable("view_type", type);
        confirmSelectCategoryDialog.markCancelAfterConfigChange(arguments);
        confirmSelectCategoryDialog.setArguments(arguments);
        return confirmSelectCategoryDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the header stored by newInstance, then used only by getCategory.
        categoryViewModel = CategoryViewModelFactory.create(getHeaderInfo(), getContext());
    }

    @NonNull
    @Override
    @Analytics
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getActivity());
        builder
                .setNegativeButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendCanceledResult();
                    }
                })
                .setView(createConfirmationView());

        Dialog dialog = builder.create().getDialog();
        // A placeholder context stands in while the fragment is detached, and nothing is logged then
        ContextWrapper analyticsContext;
        if (isAdded()) {
            analyticsContext = getActivity();
        } else {
            analyticsContext = new AnalyticsContext();
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        // The LinkedHashMap keeps insertion order, so view_type is always logged before type.
        parameters.put("view_type", String.valueOf(getViewType()));
        CategoryTypeAnalyticsValue typeValue = new CategoryTypeAnalyticsValue(getCategory());
        parameters.put("type", String.valueOf(typeValue.format("")));
        // Logs the view event only with a real activity context and only when the category type is
        // not marked to be skipped.
        if (!(analyticsContext instanceof AnalyticsContext) && !typeValue.shouldSkipTracking()) {
            AnalyticsLoggers.getLogger(analyticsContext).logEvent("AddCategoryAlert_AddFilterAlert_View", parameters);
        }
        return dialog;
    }

    @Keep
    public CategoryViewModel getCategory() {
        return categoryViewModel;
    }

    @Override
    protected void sendCanceledResult() {
        // Done marks the dialog as cancelled but still forwards the stored category, or a cancel
        // if there is none, to the messenger.
        result = true;
        updateCategory();
    }

    @Override
    protected void sendPositiveResult() {
        // Confirm stores false before dismissal so that onDismissed sends RESULT_OK.
        result = false;
        updateCategory();
    }

    @Override
    @Analytics
    protected void onDismissed() {
        ContextWrapper analyticsContext;
        if (isAdded()) {
            analyticsContext = getActivity();
        } else {
            analyticsContext = new AnalyticsContext();
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("view_type", String.valueOf(getViewType()));
        // A null result means the dialog was dismissed with no button and is logged as "void";
        // true is logged as "no" and false as "ok".
        ResultAnalyticsValue actionValue = new ResultAnalyticsValue(isCancelled());
        parameters.put("action", String.valueOf(actionValue.format("")));
        boolean skipTracking = actionValue.shouldSkipTracking();
        CategoryTypeAnalyticsValue typeValue = new CategoryTypeAnalyticsValue(getCategory());
        parameters.put("type", String.valueOf(typeValue.format("")));
        // Either value can suppress the action event. ResultAnalyticsValue never asks to skip, so
        // the category type alone decides.
        skipTracking = skipTracking || typeValue.shouldSkipTracking();
        if (!(analyticsContext instanceof AnalyticsContext) && !skipTracking) {
            AnalyticsLoggers.getLogger(analyticsContext).logEvent("AddCategoryAlert_AddFilterAlert_Action", parameters);
        }
        // Runs only when neither sendCanceledResult nor sendPositiveResult already ran it, so
        // listeners are notified once.
        if (result == null) {
            updateCategory();
        }
        // After confirm, result is false and the code is RESULT_OK. After Done (true) or a plain
        // dismissal (null), the code is RESULT_CANCELED. Either way, the intent carries the
        // transaction category.
        sendResult(result != null && !result ? Activity.RESULT_OK : Activity.RESULT_CANCELED, createResultIntent());
    }

    @Override
    protected void onCancelledOnConfigChange() {
        // A cancellation caused by a configuration change takes the same logging, notification and
        // result path as an ordinary dismissal.
        onDismissed();
    }

    @Keep
    public Boolean isCancelled() {
        return result;
    }



    @NonNull
    private Intent createResultIntent() {
        Intent intent = new Intent();
        // Puts the same argument the dialog was created with, which is null when no transaction
        // category was passed.
        intent.putExtra("transaction_cat", getTransactionCategory());
        return intent;
    }

    private View createConfirmationView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.confirm_category_dialog, null);
        // Reads the same arguments as updateCategory, so the wording shown matches what is later
        // forwarded.
        CategoryConfirmationViewModel viewModel = CategoryConfirmationViewModelConverter.create(getTransactionCategory(), getHeaderInfo(), getContext());

        ImageView imageView = (ImageView) view.findViewById(R.id.category_icon);
        Drawable icon = VectorDrawableCompat.create(getResources(), viewModel.getDrawableResId(), null);
        // mutate gives this drawable its own state, so applying the tint does not alter other
        // drawables loaded from the same resource.
        Drawable tintedDrawable = icon.mutate();
        DrawableTinter.applyTint(tintedDrawable, getResources().getColor(viewModel.getColorRes()));
        imageView.setImageDrawable(tintedDrawable);
        TextView mainText = (TextView) view.findViewById(R.id.main_text);
        mainText.setText(viewModel.getMainText());
        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(viewModel.getConfirmationText());
        Button button = (Button) view.findViewById(R.id.btn_confirm);
        button.setText(viewModel.getButtonText());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets result before dismissing, so onDismissed sees false instead of null.
                sendPositiveResult();
                // Allowing state loss avoids an IllegalStateException when the dialog is dismissed
                // after its state has been saved.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    private HeaderInfo getHeaderInfo() {
        return getArguments().getParcelable("header_info");
    }

    private MailItemTransactionCategory getTransactionCategory() {
        return (MailItemTransactionCategory) getArguments().getSerializable("transaction_cat");
    }

    @Keep
    public Configuration.CategoryChangeBehavior.ViewType getViewType() {
        return (Configuration.CategoryChangeBehavior.ViewType) getArguments().getSerializable("view_type");
    }

    /**
     * Called by both buttons and, when neither ran, by onDismissed. It returns silently when there
     * is no context or no arguments. Otherwise it reports the stored transaction category, or a
     * cancel when none was stored.
     */
    private void updateCategory() {
        Context context = getContext();
        Bundle arguments = getArguments();
        if (arguments == null || context == null) {
            return;
        }
        MailItemTransactionCategory transactionCategory = (MailItemTransactionCategory) arguments.getSerializable("transaction_cat");
        if (transactionCategory != null) {
            new CategoryMessenger(context).onTransactionCategoryChosen(transactionCategory);
        } else {
            new CategoryMessenger(context).onCancel();
        }

    }

    /**
     * Formats the dismissal outcome for the action analytics event. shouldSkipTracking always
     * returns false, so this value never suppresses logging.
     */
    static class ResultAnalyticsValue implements Formatter<String> {
        private Boolean cancelled;

        public ResultAnalyticsValue(Boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public String format(String parameter) {
            if (cancelled == null) {
                return "void";
            } else {
                return cancelled ? "no" : "ok";
            }
        }

        public boolean shouldSkipTracking() {
            return false;
        }
    }
}
