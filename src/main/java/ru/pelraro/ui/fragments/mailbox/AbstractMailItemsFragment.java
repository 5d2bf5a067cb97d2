/*
 * Drives a paged mail list for the reading screen: initEvent creates the subclass's MailItemsEvent
 * once and runs it through the access provider, and itemsListener is handed out as the event
 * source that receives its callbacks. Each result batch goes to handleItems, and onFinished tells
 * the pager's endless adapter whether to keep its loading page. When that page comes into view,
 * onShow asks the event for more, starting at the adapter's current item count. refresh reruns the
 * same event. Both onShow and refresh do nothing before initEvent.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.io.Serializable;

import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.event.ResultListener;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.PositionListener;
import ru.pelraro.ui.readmail.ReadActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ActivityLocator;

/**
 * Headless fragment behind the reading pager: loads the mail list that the pager pages through
 * into the adapter of the reading activity, and loads more when the pager reaches the last page.
 */
@LogConfig(logLevel = Level.D, logTag = "AbstractMailItemsFragment")
public abstract class AbstractMailItemsFragment<T extends VisitableEntity<?>, ID extends Serializable, R>
        extends TypedMailboxFragment<ResultListener<R>> implements PositionListener.ActionListener {

    private static final Log LOG = Log.getLog(AbstractMailItemsFragment.class);

    /**
     * Null until initEvent, and never replaced once set, so refresh and loadMore always act on the
     * first event created.
     */
    private MailItemsEvent<T, ID, R> event;

    private final ResultListener<R> itemsListener = new ResultListener<R>() {
        @Override
        public void onResult(R results, int cachedData) {
            // The cached-data count is ignored: every batch, cached or fresh, goes to the subclass
            // the same way.
            handleItems(results);
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onCompletedWithId(long id) {
        }

        @Override
        public void onRefreshResult(RefreshResult refreshResult) {
            LOG.d("onRefreshResult " + refreshResult);
        }

        @Override
        public void onError(TripleFlags errorParam) {
        }

        @Override
        public void onFinished(boolean next) {
            // The pager keeps its loading page only while the list has more to load.
            if (getAdapterHolder().getPagerAdapter() != null) {
                getAdapterHolder().getPagerAdapter().getEndlessAdapter().setKeepOnAppending(next);
            }
        }

        @Override
        public void onProgress(boolean isShow) {
        }
    };

    @Override
    public ResultListener<R> getEventSource() {
        // The same listener instance serves every callback of the event this fragment runs.
        return itemsListener;
    }

    /**
     * Starts loading the list; called by the reading activity once its pager adapter is set.
     */
    public void initEvent() {
        // Repeated calls start no second load and create no second event.
        if (event == null) {
            event = createEvent();
            getAccessProvider().execute(event);
        }
    }

    public void refresh() {
        if (event != null) {
            event.refresh();
        }
    }

    @Override
    public void onShow() {
        // The loading page of the pager came into view: the next page of the list is loaded. Not
        // once the fragment left its reader: the reader's destroy resets the pager, which repopulates.
        if (event != null && isAdded()) {
            // The item count serves as the offset: with 40 letters already in the adapter, loading
            // resumes at item 40.
            event.loadMore(getAdapter().getItemCount());
        }
    }

    @Override
    public void onHide() {
    }

    protected ReadActivity getAdapterHolder() {
        // The host is looked up on every call rather than kept, so the pager adapter is always
        // read from the current ReadActivity.
        return ActivityLocator.locate(getActivity(), ReadActivity.class);
    }

    public abstract BaseMailMessagesAdapter getAdapter();

    protected abstract void handleItems(R items);

    protected abstract MailItemsEvent<T, ID, R> createEvent();
}
