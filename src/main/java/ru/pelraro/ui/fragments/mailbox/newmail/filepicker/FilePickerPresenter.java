/*
 * Drives a media picker screen: it loads thumbnails, toggles their selection on taps, and hands
 * the chosen files back through the router. Three pieces of state move together. The thumbnails
 * list is null until it is loaded or after a media change. selectedItems holds the chosen items
 * keyed by id, and selectionInfo keeps totals for those same items. updateActionBar is the entry
 * point: it checks storage permission, then either loads thumbnails or re-shows the cached list,
 * and both paths finish in callbacks that reach the presenter through weak references. openPicker
 * attaches the presenter so that media changes reported by the listener reach onFinished.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.filemanager.SelectedFileInfo;
import ru.pelraro.filemanager.loaders.ThumbnailCallback;
import ru.pelraro.filemanager.loaders.ThumbnailLoader;
import ru.pelraro.filemanager.thumbsource.Thumbnail;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.logic.cmd.ResultListener;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.ThumbnailState;
import ru.pelraro.logic.content.ValueHandler;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class FilePickerPresenter implements FilePickerView, FilePickerCallback {

    private final Navigator router;
    private final ThumbnailSource thumbSource;
    private final CommonDataManager dataManager;
    private final ResultListener<FilePickerCallback> commandDispatcher;
    private final ThumbnailLoader thumbnailLoader;

    /**
     * Selected models keyed by id. The key set decides whether a tap selects or deselects, and
     * finish and onAttachRequested read only this map, not the list.
     */
    private HashMap<Long, ThumbnailViewModel> selectedItems = new HashMap<>();
    /**
     * Running totals for the selected items. Every add to or remove from selectedItems is paired
     * with itemSelected or itemDeselected here, and refreshSelection rebuilds this object from the
     * map.
     */
    private SelectionInfo selectionInfo = new SelectionInfo();
    private PermissionListener permissionChecker;
    private FilePickerCallbacks view;
    private FileItemInfo resultProvider;

    /**
     * Current list in adapter order, so adapter positions index it directly. Null means nothing is
     * loaded yet or a reload is pending.
     */
    @Nullable
    private ArrayList<ThumbnailViewModel> thumbnails;

    public FilePickerPresenter(Navigator router,
                               ThumbnailSource thumbSource,
                               CommonDataManager dataManager,
                               ResultListener<FilePickerCallback> commandDispatcher,
                               ThumbnailLoader thumbnailLoader,
                               FilePickerCallbacks view,
                               PermissionListener permissionChecker,
                               FileItemInfo resultProvider) {
        this.router = router;
        this.thumbSource = thumbSource;
        this.dataManager = dataManager;
        this.commandDispatcher = commandDispatcher;
        this.thumbnailLoader = thumbnailLoader;
        this.view = view;
        this.permissionChecker = permissionChecker;
        this.resultProvider = resultProvider;
    }

    @Override
    public void onItemCountChanged(int adapterPosition) {
        // A tap while the list is being reloaded after onFinished is ignored.
        if (thumbnails == null) {
            return;
        }
        // Throws IndexOutOfBoundsException if the position is outside the current list.
        ThumbnailViewModel model = thumbnails.get(adapterPosition);

        // Selection is keyed by id, so a model reloaded as a new object with the same id still
        // counts as selected.
        if (!selectedItems.containsKey(model.getId())) {
            selectionInfo.itemSelected(model);

            selectedItems.put(model.getId(), model);
            model.setSelected(true);
            view.onItemSelected(adapterPosition);

            // After a selection, a state command is run for this position. Any positions it
            // reports back are removed from the list through DeleteCallback and removeItems.
            ThumbnailState thumbnailState = ThumbnailState.create(thumbnails)
                    .setPositionWithNext(adapterPosition);
            dataManager.executeCommandWithCallback(thumbnailState, new DeleteCallback(this));
        } else {
            selectionInfo.itemDeselected(model);

            selectedItems.remove(model.getId());
            model.setSelected(false);
            view.onItemSelected(adapterPosition);
        }

        // An empty map shows the plain data state; otherwise the view shows the selection summary.
        updateSelectionView();
    }

    @Override
    public void onFinished() {
        // Dropping the list makes updateActionBar load fresh thumbnails instead of re-showing the
        // cached ones. The selection survives and is pruned in refreshSelection once the load
        // returns.
        this.thumbnails = null;

        updateActionBar();
    }

    @Override
    public <T extends View> void loadThumbnail(ThumbnailViewModel model, T target, int maxWidth, int maxHeight, ThumbnailCallback<T> callback) {
        thumbnailLoader.loadThumbnail(new ThumbnailSourceAdapter(model), target, maxWidth, maxHeight, callback, 0L);
    }

    /**
     * Runs after each fresh load. It rebuilds the totals from scratch, drops any selected item the
     * new list doesn't contain, then flags matching models and refreshes the selection view.
     * Example: with ids 5 and 9 selected and only the model for 5 still in the new list, 9 leaves
     * the map and the totals count one item.
     */
    private void refreshSelection() {
        selectionInfo = new SelectionInfo();
        Iterator<ThumbnailViewModel> iterator = selectedItems.values().iterator();
        while (iterator.hasNext()) {
            ThumbnailViewModel ivm = iterator.next();
            if (isInThumbnails(ivm)) {
                selectionInfo.itemSelected(ivm);
            } else {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the map's values.
                iterator.remove();
            }
        }

        markSelectedThumbnails();
        updateSelectionView();
    }

    /**
     * Only ever sets flags to true; it never clears one.
     */
    private void markSelectedThumbnails() {
        if (thumbnails != null) {
            for (ThumbnailViewModel model : thumbnails) {
                if (selectedItems.containsKey(model.getId())) {
                    model.setSelected(true);
                }
            }
        }
    }

    private void updateSelectionView() {
        if (selectedItems.isEmpty()) {
            view.onDataLoaded();
        } else {
            view.onSelectionChanged(selectionInfo);
        }
    }

    /**
     * requirePermissions throws AccessibilityException when write storage permission is missing.
     * In that case nothing loads and the view is told to switch its mode on. onPermissionsResult
     * calls this method again after a grant.
     */
    @Override
    public void updateActionBar() {
        try {
            dataManager.requirePermissions(new Permission[]{Permission.WRITE_EXTERNAL_STORAGE});

            // A cached list, for example one restored from the bundle, is shown at once. A state
            // command is then run over every position from 0 to the list size, and any positions
            // it returns are removed.
            if (thumbnails != null) {
                view.onItemsLoaded(thumbnails);

                ThumbnailState thumbnailState = ThumbnailState.create(thumbnails)
                        .setPosition(0).setSize(thumbnails.size());

                dataManager.executeCommandWithCallback(thumbnailState, new DeleteCallback(this));
            } else {
                // With no list yet, loading runs asynchronously with 20 as the first argument.
                // ThumbnailsLoadCallback stores the result and refreshes the selection.
                dataManager.loadThumbnails(20, thumbSource, new ThumbnailsLoadCallback(this));
            }

        } catch (AccessibilityException e) {
            view.onSelectionModeChanged(true);
        }

    }

    @Override
    public void onAttachRequested() {
        // Hands an id and path pair for each selected item to the router, without checking whether
        // the files still exist.
        ArrayList<SelectedFileInfo> selectedFileIinfos = collectSelectedFiles();
        router.onSerializableResult(selectedFileIinfos);
    }

    /**
     * Order follows the HashMap's iteration, so it is not the on-screen order.
     */
    private ArrayList<SelectedFileInfo> collectSelectedFiles() {
        ArrayList<SelectedFileInfo> selectedFileIinfos = new ArrayList<>();
        for (ThumbnailViewModel item : selectedItems.values()) {
            SelectedFileInfo selectedFileInfo = new SelectedFileInfo(item.getId(),
                    item.getUri().getPath());
            selectedFileIinfos.add(selectedFileInfo);
        }
        return selectedFileIinfos;
    }

    @Override
    public void showProgress() {
        router.onCancel();
    }

    @Override
    public void hideProgress() {
        router.showProgress();
    }

    @Override
    public void showEmpty() {
        router.showEmptyState();
    }

    @Override
    public void notifyDataChanged() {
        router.hideProgress();
    }

    /**
     * Reports the file described by resultProvider to the router and leaves the current selection
     * untouched.
     */
    @Override
    public void clearSelection() {
        router.onFileSelected(resultProvider.getName(), resultProvider.getPath());
    }

    /**
     * Relies on ThumbnailViewModel.equals through List.contains. It is a linear scan, so
     * refreshSelection costs the number of selected items times the number of listed ones.
     */
    private boolean isInThumbnails(ThumbnailViewModel vm) {
        return thumbnails != null && thumbnails.contains(vm);
    }

    /**
     * Returns the paths of selected files that still exist on disk as a HashSet, so duplicate
     * paths collapse. A file deleted since it was selected is left out, and an empty set is still
     * delivered.
     */
    @Override
    public void finish() {
        Intent data = new Intent();

        HashSet<String> fileSet = new HashSet<>();

        for (ThumbnailViewModel thumb : selectedItems.values()) {
            String path = thumb.getUri().getPath();
            File file = new File(path);
            if (file.exists()) {
                fileSet.add(path);
            }
        }

        // The receiver reads the set under "EXT_FILE_SET". HashSet is Serializable, so putExtra
        // stores it as a serializable extra.
        data.putExtra("EXT_FILE_SET", fileSet);
        router.onResult(data);
    }

    /**
     * Clears the selection and totals and delivers a null result, leaving the list as it is.
     */
    @Override
    public void showError() {
        selectedItems.clear();
        selectionInfo.reset();

        router.onResult(null);
    }

    @Override
    public void showPermissionRationale() {
        permissionChecker.onPermissionGranted(Permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Only a single-permission result is handled; any other length is ignored. A grant switches
     * the view mode off and retries loading. A denial asks the view for the permission again only
     * when permissionChecker.hasPermission returns true for it.
     */
    @Override
    public void onPermissionsResult(String[] permissions, int[] grantResults) {
        if (grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                view.onSelectionModeChanged(false);
                updateActionBar();
            } else if (permissionChecker.hasPermission(Permission.WRITE_EXTERNAL_STORAGE)) {
                view.onPermissionRequired(Permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Attaches this presenter so that media change events reach onFinished; confirmSelection
     * detaches it again.
     */
    @Override
    public void openPicker() {
        commandDispatcher.attach(this);
    }

    @Override
    public void confirmSelection() {
        commandDispatcher.detach(this);
    }

    /**
     * Writes the selection map, totals and list into the given bundle under the keys that
     * onSaveState reads back. A null list is stored as null.
     */
    @Override
    public void onRestoreState(Bundle outState) {
        outState.putSerializable("items", selectedItems);
        outState.putSerializable("select_info", selectionInfo);
        outState.putParcelableArrayList("thumbnails", thumbnails);
    }

    private void setThumbnails(ArrayList<ThumbnailViewModel> thumbnails) {
        this.thumbnails = thumbnails;
    }

    /**
     * Removes each reported position from the list, tells the view, and drops the removed model
     * from the selection and totals if it was selected. Walking backward keeps earlier positions
     * valid when they are ascending. Removing 2 then 5 in forward order would shift the item meant
     * by 5 down to 4.
     */
    private void removeItems(List<Integer> adapterPositions) {
        if (thumbnails != null && adapterPositions.size() > 0) {
            for (int i = adapterPositions.size() - 1; i >= 0; i--) {
                // Unboxing into an int makes the next call List.remove(int), which removes by
                // index rather than by value.
                int removedPosition = adapterPositions.get(i);
                ThumbnailViewModel removedModel = thumbnails.remove(removedPosition);
                view.onItemDeselected(removedPosition);

                if (selectedItems.containsKey(removedModel.getId())) {
                    selectedItems.remove(removedModel.getId());
                    selectionInfo.itemDeselected(removedModel);
                }
            }

            // Picks the view state from the totals rather than from the map.
            if (selectionInfo.getTotalItems() > 0) {
                view.onSelectionChanged(selectionInfo);
            } else {
                view.onDataLoaded();
            }
        }
    }

    /**
     * Reads back what onRestoreState wrote, and a null bundle leaves the defaults. The map cast is
     * unchecked. The view gets the selection summary even when it is empty.
     */
    @Override
    public void onSaveState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            selectedItems = (HashMap<Long, ThumbnailViewModel>) savedInstanceState.getSerializable("items");
            selectionInfo = (SelectionInfo) savedInstanceState.getSerializable("select_info");
            thumbnails = savedInstanceState.getParcelableArrayList("thumbnails");
            view.onSelectionChanged(selectionInfo);
        }
    }

    @Nullable
    private FilePickerCallbacks getView() {
        return view;
    }

    /**
     * Presents a view model as a Thumbnail for the loader. Display name, date taken and date
     * modified are fixed at null, 0 and 0.
     */
    private static class ThumbnailSourceAdapter implements Thumbnail {

        private ThumbnailViewModel thumbnail;

        public ThumbnailSourceAdapter(ThumbnailViewModel thumbnail) {
            this.thumbnail = thumbnail;
        }

        @Override
        public long getId() {
            return thumbnail.getId();
        }

        @Nullable
        @Override
        public Point getDimensions() {
            return thumbnail.getDimensions();
        }

        @Override
        public Uri getUri() {
            return thumbnail.getUri();
        }

        @Override
        public int getOrientation() {
            return thumbnail.getOrientation();
        }

        @Nullable
        @Override
        public ThumbnailKey getCacheKey() {
            // A negative timestamp means no key. ThumbnailsLoadCommand stores -1 when the source
            // thumbnail had no cache key, and here that becomes null again. A timestamp of 0 still
            // yields a key.
            final long timestamp = thumbnail.getTimestamp();
            if (timestamp >= 0) {
                return new ThumbnailKey() {
                    @Override
                    public long getKeyValue() {
                        return timestamp;
                    }
                };
            } else {
                return null;
            }
        }

        @Override
        public String getDisplayName() {
            return null;
        }

        @Override
        public long getDateTaken() {
            return 0;
        }

        @Override
        public long getDateModified() {
            return 0;
        }

    }

    /**
     * Holds the presenter weakly, so a pending command doesn't keep it alive. If the presenter is
     * collected before the results arrive, the positions are dropped.
     */
    private static class DeleteCallback extends ValueHandler {

        private WeakReference<FilePickerPresenter> presenterRef;

        @Override
        protected Object provideValue() {
            return createDeleteListener();
        }

        DeleteCallback(FilePickerPresenter presenterRef) {
            this.presenterRef = new WeakReference<>(presenterRef);
        }

        protected MailContentApi.IntegerListCallback createDeleteListener() {

            return new MailContentApi.IntegerListCallback() {
                @Override
                public void onCompleted(List<Integer> operand) {
                    FilePickerPresenter presenter = presenterRef.get();

                    if (presenter != null && presenter.getView() != null) {
                        presenter.removeItems(operand);
                    }
                }
            };
        }

    }

    /**
     * Uses the same weak-reference pattern as DeleteCallback, for the result of the thumbnail
     * load.
     */
    private static class ThumbnailsLoadCallback extends ValueHandler {

        private WeakReference<FilePickerPresenter> presenterRef;

        @Override
        protected Object provideValue() {
            return createLoadListener();
        }

        ThumbnailsLoadCallback(FilePickerPresenter presenterRef) {
            this.presenterRef = new WeakReference<>(presenterRef);
        }

        protected MailContentApi.ThumbnailCallback createLoadListener() {

            return new MailContentApi.ThumbnailCallback() {
                @Override
                public void onThumbnails(ArrayList<ThumbnailViewModel> operand) {
                    FilePickerPresenter presenter = presenterRef.get();

                    if (presenter != null && presenter.getView() != null) {
                        // The list must be stored before refreshSelection, which checks the
                        // selected items against it. The view then gets a read-only wrapper over
                        // the same list that removeItems later changes.
                        presenter.setThumbnails(operand);
                        presenter.refreshSelection();
                        presenter.getView().onItemsLoaded(Collections.unmodifiableList(operand));
                    }
                }
            };
        }

    }
}
