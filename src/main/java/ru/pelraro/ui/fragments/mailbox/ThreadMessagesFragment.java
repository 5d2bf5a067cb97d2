/*
 * Shows the messages of one thread as an editable list. The thread travels as a Parcelable
 * argument from newInstance, and createFolder builds a FolderThreadController over it. The
 * controller's loaded pages arrive in ThreadItemsCallback and go into the mails adapter, and the
 * title comes from the thread's subject once the folder is loaded. Outside code can read the
 * loaded messages, ask whether loading or an operation is under way, and watch the adapter through
 * the observer methods; snackbars go into the coordinator layout.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.folders.BaseMailItemsController;
import ru.pelraro.logic.folders.FolderThreadController;
import ru.pelraro.ui.fragments.adapter.AbstractMailItemsAdapter;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The messages of one thread, as a list that can be edited like a folder's. The thread comes in
 * the "thread_representation" argument.
 */
@LogConfig(logLevel = Level.D, logTag = "ThreadMessagesFragment")
public class ThreadMessagesFragment extends MailsAbstractFragment implements FolderLoginListener {

    private static final Log LOG = Log.getLog(ThreadMessagesFragment.class);

    public static ThreadMessagesFragment newInstance(MailThreadRepresentation thread) {
        ThreadMessagesFragment fragment = new ThreadMessagesFragment();
        Bundle args = new Bundle();
        args.putParcelable("thread_representation", thread);
        fragment.setArguments(args);
        return fragment;
    }

    private MailThreadRepresentation getThread() {
        // Only a fragment made by newInstance has this argument.
        return getArguments().getParcelable("thread_representation");
    }

    @Override
    protected BaseMailItemsController<?, ?, ?> createFolder() {
        MailThreadRepresentation thread = getThread();
        LOG.d("createFolder for thread " + thread.getMailThreadId());
        // The activity is passed on as the controller's login listener only when it implements the
        // interface; otherwise the controller gets null.
        FolderLoginListener folderLoginListener = getActivity() instanceof FolderLoginListener
                ? (FolderLoginListener) getActivity() : null;
        FolderThreadController controller = new FolderThreadController(this, getRefreshLayout(), new ThreadItemsCallback(), this,
                new EditModeMailsRegularController(this), thread, folderLoginListener);
        // The rows' quick actions come from the factory and their taps come here, as in a folder's list.
        controller.getAdapter().setClickListenerFactory(getClickListenerFactory());
        ((AbstractMailItemsAdapter<?, ?>) controller.getAdapter()).setListener(this);
        return controller;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mails_list;
    }

    @Override
    public String formatCounter(int selectedPosition, int totalCount) {
        // Reuses the search results counter string, with the selected position and the total as
        // its two arguments, for example 3 and 12.
        return getString(R.string.search_results_counter, selectedPosition, totalCount);
    }

    /**
     * The title of the list is the subject of the thread.
     */
    @Override
    protected void onFolderLoaded(MailBoxFolder folder) {
        // The folder argument is not read; the subject stays the one that was passed to
        // newInstance.
        configureTitle(getThread().getSubject());
    }

    @Override
    protected boolean supportsEditMode() {
        return true;
    }

    /**
     * The messages of the thread loaded so far.
     */
    public List<MailMessage> createContentInfo() {
        return getMailsAdapter().collectByType(MailMessage.class);
    }

    public boolean isLoadingMessages() {
        // False when no refresh layout exists yet as well as when it is idle; the refresh spinner
        // is taken as the sign of loading.
        return getRefreshLayout() != null && getRefreshLayout().isRefreshing();
    }

    /**
     * An operation on the messages is still being applied.
     */
    public boolean isActionInProgress() {
        return hasPendingChanges();
    }

    /**
     * Pair each call with unregisterDataObserver on this fragment so that the adapter does not
     * keep the observer.
     */
    public void registerDataObserver(RecyclerView.AdapterDataObserver observer) {
        getMailsAdapter().registerAdapterDataObserver(observer);
    }

    public void unregisterDataObserver(RecyclerView.AdapterDataObserver observer) {
        getMailsAdapter().unregisterAdapterDataObserver(observer);
    }

    @Override
    public boolean showSnackbar(SnackbarMessage message) {
        // Unlike SnackbarProgressFragment, this makes a new SnackbarUpdater for each message;
        // false means there was no coordinator layout to show it in.
        View container = getCoordinatorLayout();
        if (container instanceof ViewGroup) {
            new SnackbarUpdater((ViewGroup) container, LayoutInflater.from(getContext()), getContext()).showMessage(message);
            return true;
        }
        return false;
    }

    /**
     * Puts each loaded page of the thread into the list.
     */
    private class ThreadItemsCallback implements BaseMailItemsController.ItemsCallback<ItemBatch<MailMessage>> {

        @Override
        public void onCountChanged(long count) {
            // The long count is narrowed to int for the counter.
            updateCounter((int) count);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onDataLoaded(ItemBatch<MailMessage> list) {
            ((BaseMailMessagesAdapter<MailMessage, ?>) getMailsAdapter()).setMailMessages(list.getItems());
            // Runs after the new messages are set, so the edit state matches them.
            refreshEditState();
        }

        @Override
        public void onAdapterChanged(TripleFlags triple) {
            // Any change to the adapter only redraws the decorations; the flags are not read.
            invalidateDecorations();
        }
    }
}
