/*
 * Adds multi-selection to the gallery media fragment's RecyclerView. When the hosting BaseBrowser
 * enables multi-select, a RecyclerSelector maps item ids to adapter positions and reads each
 * thumbnail as a SelectedFileInfo. It records the choice in the fragment's shared selection and
 * then redraws the touched item.
 */
package ru.pelraro.ui.mediabrowser;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.filemanager.BaseBrowser;
import ru.pelraro.filemanager.GalleryMediaFragment;
import ru.pelraro.filemanager.SelectedFileInfo;
import ru.pelraro.ui.fragments.view.MultiSelectViewGroup;

public class MediaBrowserFragment extends GalleryMediaFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Both views come from the layout inflated by the parent fragment; the cast to BaseBrowser
        // requires the host activity to be one.
        MultiSelectViewGroup selectorGroup = (MultiSelectViewGroup) view.findViewById(R.id.selector);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // A null selector leaves the group without multi-selection.
        selectorGroup.setSelector(((BaseBrowser) getActivity()).isMultiSelectEnabled() ?
                new RecyclerSelector(recyclerView) : null);
        return view;
    }

    /**
     * Declared inner rather than static so it can reach the fragment's selection through
     * MediaBrowserFragment.this.
     */
    private class RecyclerSelector extends MultiSelectViewGroup.Selector<RecyclerView> {

        public RecyclerSelector(RecyclerView viewGroup) {
            super(viewGroup);
        }

        @Override
        public void select(long id) {
            updateSelection(id, true);
        }

        @Override
        public void deselect(long id) {
            updateSelection(id, false);
        }

        @Override
        public boolean isSelected(long id) {
            int position = positionForId(id);
            return MediaBrowserFragment.this.getSelection().isSelected(fileInfoAt(position));
        }

        /**
         * The selection is updated first, so the item redraw and the selection-changed notice that
         * follow both see the new state.
         */
        private void updateSelection(long id, boolean selection) {
            int position = positionForId(id);
            SelectedFileInfo fileInfo = fileInfoAt(position);
            MediaBrowserFragment.this.getSelection().setSelected(fileInfo, selection);
            getViewGroup().getAdapter().notifyItemChanged(position);
            MediaBrowserFragment.this.getSelection().onSelectionChanged();
        }

        /**
         * An id is either a stable adapter id, resolved through the view holder bound for it, or a
         * plain adapter position as produced by idForView. For example, without stable ids, id 7
         * is position 7.
         */
        private int positionForId(long id) {
            return getViewGroup().getAdapter().hasStableIds() ?
                    getViewGroup().findViewHolderForItemId(id).getAdapterPosition() : (int) id;
        }

        private SelectedFileInfo fileInfoAt(int position) {
            return SelectedFileInfo.fromThumbnail(
                    ((GalleryMediaFragment.ThumbnailAdapter) getViewGroup().getAdapter()).getThumbnail(position));
        }

        /**
         * Inverse of positionForId: gives the item id when ids are stable, otherwise the adapter
         * position widened to long.
         */
        @Override
        protected long idForView(View v) {
            int adapterPosition = getViewGroup().getChildViewHolder(v).getAdapterPosition();
            return getViewGroup().getAdapter().hasStableIds() ? getViewGroup().getAdapter().getItemId(adapterPosition) : adapterPosition;
        }
    }
}
