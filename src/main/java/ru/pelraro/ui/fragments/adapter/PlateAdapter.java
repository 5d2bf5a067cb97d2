/*
 * Shows at most one plate as the single row of a RecyclerView and shows popup plates in a bottom
 * sheet, acting as the PlateView that a PlatePresenterImpl drives. The presenter calls showHeader
 * to set the row's view model, showPopup to open a sheet, and hidePlate to clear both. The adapter
 * reports back to the presenter: a hidden sheet counts as a skip, and a shown plate is reported
 * through requestMoreIfExpanded. The item count follows the single viewModel field, so every
 * change to that field is paired with notifyDataSetChanged.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.my.mail.R;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.logic.plates.PlateFactory;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.bottomsheet.BottomSheetDialog;
import ru.pelraro.ui.bottomsheet.CustomBottomSheetBehavior;
import ru.pelraro.ui.fragments.mailbox.MailsFragment;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.ui.presentation.PlatePresenter;
import ru.pelraro.ui.presentation.PlatePresenterImpl;
import ru.pelraro.util.assertion.AsserterFactory;
import ru.pelraro.util.assertion.Messages;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "PlateAdapter")
public class PlateAdapter extends RecyclerView.Adapter implements BannerSlotHost.OnShowListener, BannerSlotHost.OnStateChangeListener,
                                                                 BannerSlotHost.OnResultListener, PlatePresenter.PlateView {

    private final static Log log = Log.getLog(PlateAdapter.class);

    private final Context context;
    private final PlateViewHolderFactory viewHolderFactory;

    /**
     * Holds the most recently opened sheet so that hidePlate and the sheet's own state callback
     * can cancel it; each showPopup replaces it.
     */
    private BottomSheetDialog bottomSheet;
    private PlatePresenter presenter;
    /**
     * Starts true and only updateExpanded changes it; it decides whether a shown plate is reported
     * to the presenter.
     */
    private boolean expanded = true;
    private PlatePresenter.PlateViewModel viewModel;
    private PlatePresenter.PlateViewModel pendingViewModel;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PlateViewHolderFactory.PlateViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The presenter gets this adapter as its view. loadPlates runs last so that viewHolderFactory
     * exists before any plate can arrive. Pending plate actions run against the given activity
     * through PendingActionRunner.
     */
    public PlateAdapter(FragmentActivity activity) {
        context = activity;
        presenter = new PlatePresenterImpl(this, ConfigurationProvider.getProvider(activity), PlateFactory.from(activity),
                new PendingActionRunner(activity),
                new MailsFragment.PlatePermissionHandler(activity),
                activity);
        viewHolderFactory = new PlateViewHolderFactory(presenter);
        presenter.loadPlates();
    }

    @Override
    public void showHeader(PlatePresenter.PlateViewModel contentData) {
        viewModel = contentData;
        notifyDataSetChanged();
    }

    @Override
    public void showPopup(PlatePresenter.PlateViewModel plateViewModel) {
        pendingViewModel = plateViewModel;
        String badge = plateViewModel.getBadge();
        // An empty or null badge selects the theme without an image.
        int theme = TextUtils.isEmpty(badge) ? R.style.CustomBottomSheetDialogThemeNoImage : R.style.CustomBottomSheetDialogTheme;
        bottomSheet = new BottomSheetDialog(context, theme);

        BottomPlateAdapter adapter = new BottomPlateAdapter(presenter);
        // The popup's row comes from BottomPlateAdapter rather than viewHolderFactory, built with
        // the same presenter so that its buttons report to it.
        PlateBinder.PlateViewHolder holder = adapter.createViewHolder(null, context);
        adapter.bind(context, holder, plateViewModel);

        bottomSheet.setContentView(holder.getItemView());
        // However the sheet gets closed, this callback turns it into a skip for the presenter.
        attachBottomSheetCallback(bottomSheet.getBehavior());
        bottomSheet.show();
    }


    /**
     * Хендлим события шторки по стейтам
     *
     * @param behavior сам бехевиор
     */
    private void attachBottomSheetCallback(CustomBottomSheetBehavior<FrameLayout> behavior) {
        behavior.setStateCallback(new CustomBottomSheetBehavior.BottomSheetStateCallback() {
            @Override
            public void onStateChanged(@NonNull final View bottomSheet, int newState) {
                // 5 - шторка скрыта
                if (newState == 5) {
                    //отправляется если шторка закрыта любым из возможных способов
                    PlateAdapter.this.bottomSheet.cancel();
                    //нотифаем презентер о том, что плашка больше не нужна
                    presenter.onSkipClicked();
                }
            }

            @Override
            public void onSlide(@NonNull final View bottomSheet, final float slideOffset) {
                //игнорим
            }
        });
    }

    @Override
    public void hidePlate() {
        // The row is cleared first and then any open sheet is cancelled, so one call removes the
        // plate from both places it can appear.
        clearViewModel();
        cancelBottomSheet();
    }

    private void cancelBottomSheet() {
        if (bottomSheet != null) {
            bottomSheet.cancel();
        }
    }

    public PlateViewHolderFactory.PlateViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because there is only one kind of row.
        return viewHolderFactory.createHolder(parent, parent.getContext());
    }

    public void bindHolder(PlateViewHolderFactory.PlateViewHolder holder, int position) {
        // getItemCount is 0 while viewModel is null, so a bind in that state is reported under the
        // tag plates_binding instead of binding an empty plate.
        if (viewModel == null) {
            AsserterFactory.create(context, "plates_binding").report("Binding null plate", Messages.forApplication(context));
        } else {
            viewHolderFactory.bindPlate(context, holder, viewModel);
        }
    }

    @Override
    public int getItemCount() {
        return viewModel != null ? 1 : 0;
    }

    private void clearViewModel() {
        // The null check avoids a needless refresh when nothing is shown.
        if(viewModel != null) {
            viewModel = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public void requestMoreIfExpanded() {
        // The presenter hears that the plate was shown only while expanded is true.
        if(expanded) {
            presenter.onShown();
        }
    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {

    }

    @Override
    public void updateExpanded(int oldState, int newState) {
        // expanded becomes true only for state 0; oldState is not used.
        expanded = newState == 0;
    }

    /**
     * Bridges the presenter's plate callback to PlatePendingAction by running each action against
     * the activity given at construction.
     */
    private static class PendingActionRunner implements Plate.PlateCallback {

        private FragmentActivity activity;

        public PendingActionRunner(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPlateAction(Plate plate, PlatePendingAction action) {
            action.execute(activity, plate);
        }
    }
}
