/*
 * Offers a list of actions on an image and runs the chosen one against the target fragment.
 * onCreate fills an ordered ActionList of title and action pairs, onCreateDialog shows the titles
 * in that order, and ActionClickListener maps the clicked position back to the same list entry.
 * The target fragment must be an ImageFragment, because the listener casts it and each action
 * calls into it. Save and cloud save call the fragment directly, while save-as, share and open are
 * handed to the fragment's access provider as events.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.attachmentsgallery.AttachFragment;
import ru.pelraro.ui.attachmentsgallery.ImageFragment;
import ru.pelraro.uikit.dialog.AlertDialogBuilder;
import ru.pelraro.util.AppFileStore;

public class ImageActionsDialog extends BaseDialogFragment {

    private static final Transformer<ActionItem, String> titleTransformer =
            new TitleTransformer();
    private ActionList actionList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is rebuilt on every create, and its order defines both the shown titles and the
        // click positions: position 2, for example, runs share.
        actionList = new ActionList();
        actionList.actions.add(new ActionItem(getString(R.string.action_image_save), new SaveAttachAction()));
        actionList.actions.add(new ActionItem(getString(R.string.action_image_save_as), new SaveAsAttachAction()));
        actionList.actions.add(new ActionItem(getString(R.string.action_image_share), new ShareAttachAction()));
        actionList.actions.add(new ActionItem(getString(R.string.action_image_open), new OpenAttachAction()));
        addCloudSaveAction();
    }

    /**
     * The cloud entry is appended last, and only when both checks pass, so the positions of the
     * four fixed entries never shift.
     */
    private void addCloudSaveAction() {
        if (CommonDataManager.getInstance(getContext()).isFeatureEnabled(FeatureRule.CONTEXT_CLOUD_ATTACH, getContext())
                && isCloudSaveEnabled()) {
            actionList.actions.add(new ActionItem(getString(R.string.action_image_save_to_cloud), new SaveToCloudAction()));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getActivity());
        // Titles and actions share indices because getTitleArray keeps the list order.
        builder.setItems(actionList.getTitleArray(), new ActionClickListener());
        return builder.create().getDialog();
    }

    // Compares the build flavor with the one that offers cloud saving
    private static boolean isCloudSaveEnabled() {
        return "flavor_alpha".equals("flavor_beta");
    }

    private class ActionClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the position in the titles array, and so also the index into actions.
            ActionItem actionItem = actionList.actions.get(which);
            // Throws a ClassCastException if the target is not an ImageFragment; with no target
            // set, the action receives null and fails on first use.
            ImageFragment fragment = (ImageFragment) getTargetFragment();
            actionItem.action.perform(fragment);
        }
    }

    private interface ImageAction {
        void perform(ImageFragment imageFragment);
    }

    private final static class ActionList {

        private final List<ActionItem> actions = new ArrayList<>();

        private List<String> getTitles() {
            // Copies the collected titles into a new list in the same order as actions.
            return new ArrayList<>(CollectionUtils.collect(actions, titleTransformer));
        }

        private String[] getTitleArray() {
            List<String> titles = getTitles();
            // A presized array is filled and returned directly.
            return titles.toArray(new String[titles.size()]);
        }
    }

    private final static class ActionItem {

        private final String title;
        private final ImageAction action;

        private ActionItem(String title, ImageAction action) {
            this.title = title;
            this.action = action;
        }
    }

    private final static class SaveAttachAction implements ImageAction {
        @Override
        public void perform(@NonNull ImageFragment imageFragment) {
            // Saves straight into the app's download directory without asking for a location.
            imageFragment.saveAttachTo(AppFileStore.from(imageFragment.getContext()).getDownloadDirectory());
        }
    }

    private final static class SaveAsAttachAction implements ImageAction {

        @Override
        public void perform(@NonNull ImageFragment imageFragment) {
            // Hands a save-as event for this fragment to its access provider to execute.
            imageFragment.getAccessProvider().execute(new AttachFragment.SaveAsAttachEvent(imageFragment));
        }
    }

    private final static class ShareAttachAction implements ImageAction {

        @Override
        public void perform(@NonNull ImageFragment imageFragment) {
            imageFragment.getAccessProvider().execute(new AttachFragment.ShareAttachEvent(imageFragment));
        }
    }

    private final static class OpenAttachAction implements ImageAction {

        @Override
        public void perform(@NonNull ImageFragment imageFragment) {
            imageFragment.getAccessProvider().execute(new AttachFragment.OpenAttachEvent(imageFragment));
        }
    }

    private final static class SaveToCloudAction implements ImageAction {
        @Override
        public void perform(@NonNull ImageFragment imageFragment) {
            imageFragment.saveToCloud();
        }
    }

    /**
     * A raw Transformer that reads an ActionItem's title; because the type is raw, it can be
     * assigned to the typed titleTransformer field with only an unchecked conversion.
     */
    private static class TitleTransformer implements Transformer {

        @Override
        public Object transform(Object o) {
            return getTitle((ActionItem) o);
        }

        public String getTitle(ActionItem item) {
            return item.title;
        }
    }
}
