/*
 * Supplies the behavior shared by the meta thread list rows: it holds the bound MetaThread, turns
 * taps and long presses on the row into selection toggles or an open request, and reports attach
 * and detach to the MetaThreadActionListener. Subclasses fill four hooks: findViews and
 * initListeners run once from the constructor, and bind calls updateView and then either
 * bindSettings or showDefaultState. Selection lives in contentView's selected flag, and
 * notifySelectionChanged updates it, plays a sound and informs the MetaThreadSelectionListener.
 */
package ru.pelraro.ui.fragments.adapter.metathreads.holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.ui.fragments.adapter.ItemActionListener;
import ru.pelraro.ui.fragments.adapter.holder.BaseQuickActionHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.DrawableTinter;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadSelectionListener;
import ru.pelraro.util.sound.SoundPresets;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.utils.Locator;

public abstract class BaseMetaThreadHolder extends BaseQuickActionHolder implements ItemActionListener {

    // Icon per meta thread folder id
    protected static final LongSparseArray<Integer> folderIcons = new LongSparseArray<>(3);

    static {
        // Keys are compared with MetaThread.getFolderId() in the avatar holders; ids not listed
        // here get the default passed to get().
        folderIcons.put(500011L, R.drawable.ic_social_metathread);
        folderIcons.put(500012L, R.drawable.ic_sales_metathread);
        folderIcons.put(500013L, R.drawable.ic_mailings_metathread);
    }

    @NonNull
    private final MetaThreadActionListener threadActions;
    private final ConfigurationProvider configurationProvider;
    @NonNull
    private final MetaThreadSelectionListener selectionController;
    @NonNull
    private final Context context;
    private MetaThread metaThread;

    public BaseMetaThreadHolder(@NonNull ViewGroup parent, @NonNull Context context, @NonNull MetaThreadSelectionListener selectionController,
                                @NonNull MetaThreadActionListener threadActions) {
        super(parent);
        configurationProvider = Locator.from(context).locate(ConfigurationProvider.class);
        this.context = context;
        this.selectionController = selectionController;
        this.threadActions = threadActions;
        // Runs before any subclass constructor body, so overrides see only fields set by this
        // constructor and the super chain; subclass fields assigned after super(...) are still
        // null here.
        findViews();
        initListeners();
    }

    protected void initListeners() {
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean selected = !isSelected();
                notifySelectionChanged(selected, OnMailItemSelectedListener.SelectionChangedReason.LONG_ITEM_CLICK);
                return true;
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no selection active a tap opens the thread; once selection is active, every
                // tap toggles this row instead.
                if (selectionController.isSelectionActive()) {
                    boolean selected = !isSelected();
                    notifySelectionChanged(selected, OnMailItemSelectedListener.SelectionChangedReason.ITEM_CLICK);
                } else {
                    threadActions.onThreadOpened(metaThread);
                }
            }
        });
    }

    public void bind(@NonNull MetaThread metaThread) {
        this.metaThread = metaThread;
        // updateView must come first, because the avatar holders tint the drawable it installs; in
        // the reverse order they would tint the previous thread's icon.
        updateView();
        Configuration.IntPair settings = configurationProvider.getConfiguration().getMetaThreadColors(metaThread.getFolderId());
        // A null pair means no colors are configured for this folder, so showDefaultState clears
        // any tint left from an earlier bind of this holder.
        if (settings != null) {
            bindSettings(settings);
        } else {
            showDefaultState();
        }
    }

    public boolean isSelected() {
        // bind never changes this flag, so it keeps its earlier value until setSelected is called.
        return contentView.isSelected();
    }

    public void setSelected(boolean selected) {
        contentView.setSelected(selected);
    }

    protected void notifySelectionChanged(boolean selected,
                                          OnMailItemSelectedListener.SelectionChangedReason reason) {
        // The view changes first, then the select sound plays, then the controller is told;
        // subclass overrides of setSelected sync the icon or checkbox at this step.
        setSelected(selected);
        SoundService.fromContext(getContext()).play(SoundPresets.selectSound());
        getSelectionController().setThreadSelected(getMetaThread(), selected, reason);
    }

    @NonNull
    public MetaThread getMetaThread() {
        return metaThread;
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    @NonNull
    public MetaThreadSelectionListener getSelectionController() {
        return selectionController;
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        threadActions.onThreadShown(metaThread);
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
        threadActions.onThreadPinned(metaThread);
    }

    /**
     * The drawable must be a LayerDrawable with layers R.id.icon_bg and R.id.metathread_icon; the
     * primary color goes to the background layer and the secondary color to the icon layer.
     */
    protected static void bindLayerIcons(@NonNull DrawableTinter tinter, @NonNull Drawable d) {
        //noinspection ConstantConditions
        LayerDrawable drawable = (LayerDrawable) d;
        tinter.tintWithPrimary(drawable.findDrawableByLayerId(R.id.icon_bg))
                .tintWithSecondary(drawable.findDrawableByLayerId(R.id.metathread_icon));
    }

    /**
     * Reverses bindLayerIcons on the same two layers, with the same LayerDrawable requirement.
     */
    protected static void clearLayerIcons(@NonNull Drawable d) {
        //noinspection ConstantConditions
        LayerDrawable drawable = (LayerDrawable) d;
        DrawableTinter.clearTint(drawable.findDrawableByLayerId(R.id.icon_bg));
        DrawableTinter.clearTint(drawable.findDrawableByLayerId(R.id.metathread_icon));
    }

    protected abstract void findViews();

    protected abstract void updateView();

    protected abstract void bindSettings(@NonNull Configuration.IntPair settings);

    protected abstract void showDefaultState();
}
