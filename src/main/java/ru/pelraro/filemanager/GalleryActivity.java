/*
 * Hosts the gallery grid and owns the selection. onCreate builds the data source, restores the
 * chosen files from the saved state or the starting intent, and adds the fragment on first
 * creation only. The fragment reads getDataSource and changes the live set returned by
 * getSelectedFiles. finishWithSelection turns that set into paths and ends the screen.
 */
package ru.pelraro.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

/**
 * Shows the device's images in a grid through the fragment that createFragment gives, with
 * thumbnails kept in the data source that createDataSource gives. Files chosen before come in as
 * "EXT_SELECTED_ITEMS" (a collection of SelectedFileInfo); the chosen paths go back as the set
 * "EXT_FILE_SET".
 */
public abstract class GalleryActivity extends AppCompatActivity implements BaseBrowser {

    private static final int CONTAINER_ID = android.R.id.content;
    /**
     * SelectedFileInfo objects with equal ids count as one entry, so toggling the same image twice
     * leaves it out.
     */
    private final HashSet<SelectedFileInfo> selection = new HashSet<>();
    private GalleryDataSource dataSource;

    protected abstract GalleryDataSource createDataSource();

    protected abstract GalleryMediaFragment createFragment();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made first so the fragment finds it through getDataSource when it loads thumbnails.
        dataSource = createDataSource();
        Serializable selected = savedInstanceState != null
                ? savedInstanceState.getSerializable("EXT_SELECTED_ITEMS")
                : getIntent().getSerializableExtra("EXT_SELECTED_ITEMS");
        // Anything that is not a collection, including a missing extra, leaves the selection
        // empty.
        if (selected instanceof Collection) {
            selection.addAll((Collection<SelectedFileInfo>) selected);
        }
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second grid.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, createFragment()).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A copy goes into the bundle, not the live set.
        outState.putSerializable("EXT_SELECTED_ITEMS", new HashSet<>(selection));
    }

    @Override
    public boolean isMultiSelectEnabled() {
        return true;
    }

    public GalleryDataSource getDataSource() {
        return dataSource;
    }

    HashSet<SelectedFileInfo> getSelectedFiles() {
        return selection;
    }

    /**
     * Ends the screen with the paths of the chosen files.
     */
    public void finishWithSelection() {
        HashSet<String> paths = new HashSet<>();
        for (SelectedFileInfo info : selection) {
            paths.add(info.getPath());
        }
        // Several chosen files with one path give one entry; an empty selection ends as cancelled.
        setResult(paths.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().putExtra("EXT_FILE_SET", paths));
        finish();
    }
}
