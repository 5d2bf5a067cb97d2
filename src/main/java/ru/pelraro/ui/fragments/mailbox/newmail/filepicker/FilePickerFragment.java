/*
 * Builds the attach picker dialog and passes each presenter callback to its views: thumbnails go
 * to a horizontal list, selection totals go to the title and the attach button, and the permission
 * state goes to the thumbnail adapter. The presenter is made once in onCreate, with a navigator
 * bound to the target editor. The fragment also serves as the presenter's callbacks, its
 * permission source and its argument reader. The lifecycle drives the presenter: onStart opens the
 * picker and onStop confirms the selection. Arguments are read only through the FileItemInfo
 * accessors, so the fragment must be built by newInstance.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.BaseDialogFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxComponentsFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * The attach picker of the editor: the recent pictures to select and attach at once, and the
 * other ways to attach (file, camera, cloud, gallery, another app, money). The editor it is shown
 * for is its target and gets the result; the other ways are started from the editor too.
 */
@LogConfig(logLevel = Level.D, logTag = "FilePickerFragment")
public class FilePickerFragment extends BaseDialogFragment implements PickerResultListener,
        FilePickerView.FilePickerCallbacks, FilePickerView.PermissionListener, FilePickerView.FileItemInfo {

    private static final Log LOG = Log.getLog(FilePickerFragment.class);

    /**
     * Bundle keys written by newInstance and read back by the FileItemInfo accessors at the end of
     * the class.
     */
    private static final String ARG_LOGIN = "login";
    private static final String ARG_HAS_MONEY = "has_money";
    private static final String ARG_SCHEDULED = "scheduled";
    private static final String ARG_SEND_MESSAGE_TYPE = "send_message_type";

    /**
     * Made in onCreate, so it exists before onCreateView and the lifecycle callbacks use it; it
     * lives as long as this fragment instance.
     */
    private FilePickerView presenter;
    /**
     * These views are set in onCreateView, so the presenter callbacks that touch them need the
     * view to have been created.
     */
    private ThumbnailAdapter thumbnailAdapter;
    private TextView titleView;
    private View attachButton;

    /**
     * The money action is not offered when money is attached already or the letter is scheduled;
     * the login and the kind of letter go with the money form.
     */
    public static FilePickerFragment newInstance(String login, boolean hasMoney, boolean isScheduled, String sendMessageType) {
        Bundle args = new Bundle();
        args.putString(ARG_LOGIN, login);
        args.putBoolean(ARG_HAS_MONEY, hasMoney);
        args.putBoolean(ARG_SCHEDULED, isScheduled);
        args.putString(ARG_SEND_MESSAGE_TYPE, sendMessageType);
        FilePickerFragment fragment = new FilePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editor must be set as the target fragment before the dialog is created. It is cast
        // to MailboxBaseFragment and given to the navigator, which is how results and the other
        // ways to attach reach the editor.
        MailboxBaseFragment editor = (MailboxBaseFragment) getTargetFragment();
        // The same fragment is passed three times: as the selection callbacks, the permission
        // listener and the argument reader.
        presenter = Locator.from(getContext().getApplicationContext()).locate(MailboxComponentsFactory.class)
                .createFilePickerView(new NavigatorImpl(editor, this), this, this, this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog title matches the title inside the layout, which later changes to the
        // selection summary.
        dialog.setTitle(R.string.file_picker_title);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_picker_fragment, container, false);
        titleView = (TextView) view.findViewById(R.id.file_picker_title);
        titleView.setText(R.string.file_picker_title);
        attachButton = view.findViewById(R.id.file_picker_attach_button);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only tells the presenter to finish, and closing the dialog is left to
                // the presenter.
                presenter.finish();
            }
        });

        // The adapter gets the presenter, so thumbnail taps go back to it and return here as
        // onItemSelected or onItemDeselected.
        thumbnailAdapter = new ThumbnailAdapter(getContext(), presenter);
        RecyclerView thumbnails = (RecyclerView) view.findViewById(R.id.file_picker_thumbnails);
        thumbnails.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        thumbnails.setAdapter(thumbnailAdapter);

        RecyclerView actions = (RecyclerView) view.findViewById(R.id.file_picker_actions);
        actions.setLayoutManager(new LinearLayoutManager(getContext()));
        // The actions list gets this fragment as FileItemInfo, so it can read the money flag, the
        // scheduled flag, the login and the kind of letter from the arguments.
        actions.setAdapter(new ActionEnumAdapter(getContext(), presenter, this));
        // The saved selection is shown in the title, so it is restored once the views exist.
        presenter.onSaveState(savedInstanceState);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the picker is reopened each time the dialog comes back to
        // the front, and only then is the action bar updated.
        presenter.openPicker();
        presenter.updateActionBar();
    }

    @Override
    public void onStop() {
        // This runs before the base class stops, so the selection is confirmed while the fragment
        // is still started.
        presenter.confirmSelection();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // outState goes to the presenter after the base class has written its own state into it.
        presenter.onRestoreState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the permission names and their grant results reach the presenter; the request code
        // is not checked.
        presenter.onPermissionsResult(permissions, grantResults);
    }

    /**
     * Closes the picker, hands the picked files to the editor and then starts the way to attach
     * that was chosen, if any.
     */
    @Override
    public void deliverResult(@Nullable Intent data, @Nullable PickerCompletion pickerCompletion) {
        // Without data nothing is sent to the editor, but the dialog still closes and the
        // completion still runs.
        if (data != null) {
            sendResult(Activity.RESULT_OK, data);
        }
        // The state-loss variant lets the dialog close even after its state has been saved.
        dismissAllowingStateLoss();
        if (pickerCompletion != null) {
            // The completion runs after the dismiss, so a way to attach started from it opens once
            // the picker is already closed.
            pickerCompletion.onComplete();
        }
    }

    @Override
    public void onItemsLoaded(List<ThumbnailViewModel> data) {
        // The whole thumbnail list is replaced with what the presenter loaded.
        thumbnailAdapter.setThumbnails(data);
    }

    @Override
    public void onDataLoaded() {
        titleView.setText(R.string.file_picker_title);
        // Resets the title to its plain text and hides the attach button until a selection change
        // shows it again.
        attachButton.setVisibility(View.GONE);
    }

    @Override
    public void onSelectionChanged(SelectionSummary selectionSummary) {
        // For three picked items the title shows 3 and their total size in short form. The button
        // shows for any count above zero and hides at zero.
        titleView.setText(getString(R.string.file_picker_selected, selectionSummary.getTotalItems(),
                Formatter.formatShortFileSize(getContext(), selectionSummary.getTotalSize())));
        attachButton.setVisibility(selectionSummary.getTotalItems() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPermissionRequired(Permission permission) {
        // The title becomes the permission prompt until a load or a selection change writes it
        // again.
        titleView.setText(R.string.file_picker_permission_needed);
    }

    @Override
    public void onSelectionModeChanged(boolean permissionDenied) {
        // The adapter is told whether its thumbnails work without the permission, from the denied
        // flag.
        thumbnailAdapter.setPermissionDenied(permissionDenied);
    }

    @Override
    public void onItemSelected(int position) {
        // Positions are those of the thumbnail adapter.
        thumbnailAdapter.notifyItemChecked(position);
    }

    @Override
    public void onItemDeselected(int position) {
        thumbnailAdapter.notifyItemRemovedAt(position);
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return permission.shouldShowRationale(getActivity());
    }

    @Override
    public void onPermissionGranted(Permission permission) {
        permission.request(this, RequestCode.GET_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * Whether money is attached already.
     */
    @Override
    public boolean isDirectory() {
        // Needs the arguments set by newInstance; a missing key reads as false.
        return getArguments().getBoolean(ARG_HAS_MONEY);
    }

    /**
     * Whether the letter is scheduled.
     */
    @Override
    public boolean isImage() {
        return getArguments().getBoolean(ARG_SCHEDULED);
    }

    /**
     * The login of the letter's account.
     */
    @Override
    public String getName() {
        // This is null when newInstance got a null login.
        return getArguments().getString(ARG_LOGIN);
    }

    /**
     * The kind of letter written.
     */
    @Override
    public String getPath() {
        return getArguments().getString(ARG_SEND_MESSAGE_TYPE);
    }
}
