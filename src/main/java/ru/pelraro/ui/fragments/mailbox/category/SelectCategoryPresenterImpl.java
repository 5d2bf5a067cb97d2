/*
 * Drives a category picker for one mail message. It builds the metathread, transaction and
 * no-category choices, highlights the one equal to the current selection, applies a chosen
 * category through the shared data manager, and notifies the view and a listener. onStart marks
 * the picker as cancelled and any highlighted choice clears that flag, so onStop can report
 * whether the picker closed with or without a choice. The configuration's change-enabled flag
 * decides whether a transaction or no-category choice is only handed to the view or is applied at
 * once.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.config.Configuration;
import ru.pelraro.logic.category.CategoryViewModelFactory;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MetaThreadCategory;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.CurrentThreadModeAnalytics;
import ru.pelraro.logic.header.HeaderInfo;

public class SelectCategoryPresenterImpl implements SelectCategoryPresenter {
    private Context context;
    private SelectCategoryPresenter.View view;
    /**
     * Read once from the configuration at construction; its change-enabled flag and category list
     * steer both list building and selection handling.
     */
    private Configuration.CategoryChangeBehavior changeBehavior;
    /**
     * Set by onViewModelSelected before the lists are built, and compared with each new model to
     * pick the one to highlight; while it is null nothing is highlighted.
     */
    private SelectCategoryPresenter.View.ViewModel currentModel;
    private final Configuration.CategoryChangeBehavior.ViewType viewType;
    private final SelectCategoryPresenter.CategorySelectionListener listener;
    private HeaderInfo headerInfo;
    /**
     * Three states: null before onStart, true after onStart, false once a category is highlighted;
     * CancelStateAnalytics reports these as "void", "cancel" and "ok".
     */
    private Boolean cancelled;

    public SelectCategoryPresenterImpl(@NonNull SelectCategoryPresenter.View view, Context context, HeaderInfo headerInfo, Configuration configuration, Configuration.CategoryChangeBehavior.ViewType viewType, SelectCategoryPresenter.CategorySelectionListener listener) {
        this.view = view;
        this.context = context;
        this.headerInfo = headerInfo;
        this.changeBehavior = configuration.getCategoryChangeBehavior();
        this.viewType = viewType;
        this.listener = listener;
    }

    @Override
    public void onViewModelSelected(@NonNull SelectCategoryPresenter.View.ViewModel categoryModel) {
        // Must be assigned before buildViewModels, because markHighlighted compares every freshly
        // built model with it.
        currentModel = categoryModel;
        view.showCategories(buildViewModels());
    }

    /**
     * Groups the choices by type in a HashMap, so the view decides the order of the groups; the
     * no-category group always holds exactly one model.
     */
    private HashMap<SelectCategoryPresenter.View.ViewModel.Type, List<SelectCategoryPresenter.View.ViewModel>> buildViewModels() {
        HashMap<SelectCategoryPresenter.View.ViewModel.Type, List<SelectCategoryPresenter.View.ViewModel>> result = new HashMap<>();
        result.put(SelectCategoryPresenter.View.ViewModel.Type.METATHREAD, createMetaThreadModels());
        result.put(SelectCategoryPresenter.View.ViewModel.Type.TRANSACTION, createTransactionModels());
        result.put(SelectCategoryPresenter.View.ViewModel.Type.NO_CATEGORY, Collections.singletonList(createNoCategoryModel()));
        return result;
    }

    private SelectCategoryPresenter.View.ViewModel createNoCategoryModel() {
        CategoryViewModel categoryViewModel = CategoryViewModel.noCategory(context);
        markHighlighted(categoryViewModel);
        return categoryViewModel;
    }

    private List<SelectCategoryPresenter.View.ViewModel> createTransactionModels() {
        List<MailItemTransactionCategory> categories = changeBehavior.getCategories();
        List<SelectCategoryPresenter.View.ViewModel> result = new ArrayList<>();
        for (MailItemTransactionCategory category : categories) {
            MailItemTransactionCategory.TransactionInfo transactionInfo = category.getTransactionInfo();
            // Categories without transaction info are skipped; for example, three configured
            // categories of which one lacks info yield two models.
            if (transactionInfo != null) {
                CategoryViewModel categoryViewModel = CategoryViewModel.from(category, transactionInfo, context);
                markHighlighted(categoryViewModel);
                result.add(categoryViewModel);
            }
        }
        return result;
    }

    private void markHighlighted(CategoryViewModel categoryViewModel) {
        // equals is called on the new model with currentModel as its argument, so a null
        // currentModel just leaves the model unhighlighted.
        if (categoryViewModel.equals(currentModel)) {
            categoryViewModel.setHighlighted(true);
        }
    }

    private List<SelectCategoryPresenter.View.ViewModel> createMetaThreadModels() {
        // Fixed ids that set the order of the metathread choices. An id is shown only when it maps
        // to a category and that category is in the available set, so the list holds zero to three
        // entries.
        List<Long> idsPriority = Arrays.asList(500013L, 500011L, 500012L);
        Set<MetaThreadCategory> availableCategories = MetaThreadCategory.getAvailableCategories(context);
        List<SelectCategoryPresenter.View.ViewModel> result = new ArrayList<>();
        for (Long categoryId : idsPriority) {
            MetaThreadCategory category = MetaThreadCategory.from(categoryId);
            if (category != null && availableCategories.contains(category)) {
                CategoryViewModel categoryViewModel = CategoryViewModel.from(category, context);
                markHighlighted(categoryViewModel);
                result.add(categoryViewModel);
            }
        }
        return result;
    }

    @Override
    public void onViewModelHighlighted(@NonNull SelectCategoryPresenter.View.ViewModel category) {
        // Clears the flag that onStart set, so a following onStop logs "ok" instead of "cancel".
        cancelled = false;
        // The cast requires every highlighted model to be a CategoryViewModel; any other
        // implementation throws ClassCastException here.
        CategoryViewModel model = ((CategoryViewModel) category);
        switch (category.getType()) {
            case METATHREAD:
                selectMetaThreadCategory(model.getMetaThread());
                break;
            case TRANSACTION:
                selectTransactionCategory(model.getTransactionCategory());
                break;
            case NO_CATEGORY:
                selectNoCategory();
                break;
            default:
                throw new IllegalStateException("wrong cat");
        }
    }

    private void selectNoCategory() {
        // With change enabled, no category is passed to the view as a null transaction category
        // and nothing else happens. Otherwise the category is reset in the data manager at once,
        // the choice is logged and the listener's onCancel is called.
        if (changeBehavior.isChangeEnabled()) {
            view.onTransactionCategorySelected((MailItemTransactionCategory) null);
        } else {
            view.onMetaThreadCategorySelected((MetaThreadCategory) null);
            CommonDataManager dataManager = CommonDataManager.getInstance(context);
            dataManager.resetCategory(headerInfo.getMailMessageId(), false);
            trackAddAction("no_category");
            listener.onCancel();
        }
    }

    private void selectTransactionCategory(MailItemTransactionCategory category) {
        // With change enabled, the choice only goes to the view. Otherwise it is written through
        // the data manager, the view's metathread choice is cleared with null, and the listener is
        // told. In both cases the choice is logged afterwards.
        if (changeBehavior.isChangeEnabled()) {
            view.onTransactionCategorySelected(category);
        } else {
            CommonDataManager dataManager = CommonDataManager.getInstance(context);
            dataManager.changeTransactionCategory(category, headerInfo.getMailMessageId(), false);
            view.onMetaThreadCategorySelected((MetaThreadCategory) null);
            listener.onTransactionCategoryChosen(category);
        }
        trackAddAction(category.toString());
    }

    private void selectMetaThreadCategory(MetaThreadCategory category) {
        view.onMetaThreadCategorySelected(category);
        CommonDataManager dataManager = CommonDataManager.getInstance(context);
        // The metathread change is applied in both modes, using the folder id from the category's
        // info; the change-enabled flag is passed on to the data manager instead of choosing a
        // branch here.
        dataManager.changeMetaThread(category.getCategoryInfo().getFolderId(), headerInfo.getMailMessageId(), changeBehavior.isChangeEnabled());
        listener.onMetaThreadCategoryChosen(category);
        trackAddAction(category.toString());
    }

    @Keep
    public CategoryViewModel getCurrentCategory() {
        // Built anew on every call rather than cached, so each analytics event reads the message's
        // category as the factory reports it at that moment.
        return CategoryViewModelFactory.create(headerInfo, context);
    }

    @Override
    public void onStart() {
        // Until onViewModelHighlighted clears this, closing the picker counts as a cancel.
        cancelled = true;
    }

    @Analytics
    @Override
    public void onStop() {
        Context c = getContext();
        // Collects the parameters for one "AddCategoryAlert_Action" event that describes how the
        // picker closed; the event is sent only if no stop flag is set and the context is not an
        // AnalyticsContext.
        Map<String, String> params = new LinkedHashMap<>();
        // isCancelled returns null if onStop runs without an earlier onStart; the formatter maps
        // that to "void".
        CancelStateAnalytics cancelState = new CancelStateAnalytics(isCancelled());
        params.put("action", String.valueOf(cancelState.format("")));
        // The stop flag starts true only when cancelled is exactly false, meaning a category was
        // highlighted. In that case onStop sends nothing, and the selection paths that call
        // trackAddAction send their own event.
        boolean shouldStopPropagation = cancelState.isResolved();

        params.put("view_type", String.valueOf(getViewType()));
        shouldStopPropagation = shouldStopPropagation || shouldStopPropagation;

        CurrentThreadModeAnalytics metathreadState = new CurrentThreadModeAnalytics(getContext());
        params.put("metathreads", String.valueOf(metathreadState.format("")));
        // When the thread-mode analytics report a missing profile, the event is suppressed.
        shouldStopPropagation = shouldStopPropagation || metathreadState.isProfileMissing();

        CategoryActionAnalytics categoryActionState = new CategoryActionAnalytics(getCurrentCategory());
        params.put("type", String.valueOf(categoryActionState.format("")));
        // isSent is false in every case, so this term leaves the flag unchanged.
        shouldStopPropagation = shouldStopPropagation || categoryActionState.isSent();
        // The event goes to the logger only for a context that is not an AnalyticsContext, and
        // only when no stop flag is set.
        if (!(c instanceof AnalyticsContext) && !shouldStopPropagation) {
            AnalyticsLoggers.getLogger(c).logEvent("AddCategoryAlert_Action", params);
        }
    }

    @Keep
    public Context getContext() {
        return context;
    }

    @Keep
    public Boolean isCancelled() {
        return cancelled;
    }

    @Analytics
    private void trackAddAction(String category) {
        Context c = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", String.valueOf("add"));
        boolean shouldStopPropagation = false;

        params.put("view_type", String.valueOf(getViewType()));

        CurrentThreadModeAnalytics metathreadState = new CurrentThreadModeAnalytics(getContext());
        params.put("metathreads", String.valueOf(metathreadState.format("")));
        shouldStopPropagation = shouldStopPropagation || metathreadState.isProfileMissing();

        CategoryActionAnalytics categoryActionState = new CategoryActionAnalytics(getCurrentCategory());
        params.put("type", String.valueOf(categoryActionState.format("")));
        shouldStopPropagation = shouldStopPropagation || categoryActionState.isSent();

        params.put("category", String.valueOf(category));
        shouldStopPropagation = shouldStopPropagation || shouldStopPropagation;
        if (!(c instanceof AnalyticsContext) && !shouldStopPropagation) {
            AnalyticsLoggers.getLogger(c).logEvent("AddCategoryAlert_Action", params);
        }
    }

    @Keep
    public Configuration.CategoryChangeBehavior.ViewType getViewType() {
        return viewType;
    }

    /**
     * Turns the presenter's three-state cancelled flag into the "action" value for onStop; the
     * argument to format is not used.
     */
    static class CancelStateAnalytics implements Formatter<String> {
        private Boolean cancelled;

        public CancelStateAnalytics(Boolean isCancelled) {
            this.cancelled = isCancelled;
        }

        @Override
        public  String format(String categoryType) {
            if (cancelled == null) {
                return "void";
            } else {
                return cancelled ? "cancel" : "ok";
            }
        }

        public boolean isResolved() {
            // True only for an explicit false, meaning a category was highlighted after onStart;
            // both null and true count as unresolved.
            return cancelled != null && !cancelled;
        }
    }
}
